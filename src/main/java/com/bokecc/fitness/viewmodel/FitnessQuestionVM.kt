/*
 * Declares an empty view model that adds nothing to RxViewModel.
 */
package com.bokecc.fitness.viewmodel

import com.ixdatia.android.arch.vm.RxViewModel

class FitnessQuestionVM: RxViewModel()
