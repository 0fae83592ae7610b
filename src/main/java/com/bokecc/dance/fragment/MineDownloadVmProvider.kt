/*
 * Factory that returns the MineDownloadVM scoped to the given fragment, so repeated calls get the
 * same instance.
 */
package com.bokecc.dance.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bokecc.features.download.MineDownloadVM

class MineDownloadVmProvider(private val fragment: Fragment) : () -> MineDownloadVM {

    override fun invoke(): MineDownloadVM {
        return ViewModelProviders.of(fragment).get(MineDownloadVM::class.java)
    }

}
