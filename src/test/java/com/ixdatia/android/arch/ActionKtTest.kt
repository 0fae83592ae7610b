package com.ixdatia.android.arch

import com.ixdatia.android.arch.action.Action
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.android.arch.action.Loading
import com.ixdatia.android.arch.action.Success
import com.ixdatia.android.arch.ktx.executeAsAction
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ActionKtTest {

    @Test
    fun requestRunsAsActionFromLoadingToSuccess() {
        val seen = ArrayList<Action<*, *>>()

        Single.just("datas").executeAsAction({ seen.add(it) }, index = 2, payload = "page-1", name = "load")

        assertEquals(2, seen.size)
        assertTrue(seen[0].state is Loading)
        val done = seen[1]
        assertTrue(done.state is Success)
        assertEquals("datas", done.value)
        assertEquals("page-1", done.state())
        assertEquals(2, done.index)
    }

    @Test
    fun failureIsDispatchedAndHolderCancelsRunningActions() {
        val seen = ArrayList<Action<*, *>>()
        val holder = ActionHolder()
        val pending = PublishSubject.create<String>()

        Single.error<String>(IllegalStateException("down")).executeAsAction({ seen.add(it) }, name = "bad", holder = holder)
        pending.executeAsAction({ seen.add(it) }, name = "slow", holder = holder)
        holder.cancelAll()

        assertEquals("down", (seen[1].state as Fail<*>).error.message)
        assertNull(holder.findAction("slow"))
        assertTrue(!pending.hasObservers())
    }
}
