package com.ixdatia.android.arch

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ixdatia.android.arch.ktx.ActivityViewModelFactory
import com.ixdatia.android.arch.ktx.FragmentViewModelFactory
import com.ixdatia.android.arch.vm.RxViewModel
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityViewModelFactoryTest {

    @Test
    fun factoryGivesTheActivitysViewModel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        val vm = ActivityViewModelFactory(activity, RxViewModel::class.java)()

        assertSame(ViewModelProviders.of(activity).get(RxViewModel::class.java), vm)
    }

    @Test
    fun factoryGivesTheFragmentsViewModel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()

        val vm = FragmentViewModelFactory(fragment, RxViewModel::class.java)()

        assertSame(ViewModelProviders.of(fragment).get(RxViewModel::class.java), vm)
    }
}
