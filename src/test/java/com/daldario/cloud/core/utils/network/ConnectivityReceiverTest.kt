/*
 * Registers a ConnectivityReceiver against Robolectric's shadow ConnectivityManager, then drives
 * every callback it added through one network becoming available and then lost. The listener must
 * see true then false, and unregistering must leave no callbacks behind.
 */
package com.daldario.cloud.core.utils.network

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class ConnectivityReceiverTest {

    @Test
    fun reportsConnectionChangesWhileRegistered() {
        val context = RuntimeEnvironment.getApplication()
        val manager = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val changes = mutableListOf<Boolean>()
        val receiver = ConnectivityReceiver()

        receiver.register(context, object : ConnectivityReceiver.ConnectivityListener {
            override fun connectionChanged(isConnected: Boolean) {
                changes.add(isConnected)
            }
        })
        val network = ShadowNetwork.newInstance(1)
        // Every registered callback gets both events. If the receiver had added more than one
        // callback, the list would hold duplicates, so the exact assertion also implies one
        // reporting callback.
        manager.networkCallbacks.forEach {
            it.onAvailable(network)
            it.onLost(network)
        }
        assertEquals(listOf(true, false), changes)

        receiver.unregister(context)
        assertTrue(manager.networkCallbacks.isEmpty())
    }
}
