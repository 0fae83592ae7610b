package com.bokecc.basic.dialog.quitsurvey

import com.ixdatia.android.arch.vm.RxViewModel

/**
 * 退出问卷调查VM
 */
class QuitSurveyVM : RxViewModel()
