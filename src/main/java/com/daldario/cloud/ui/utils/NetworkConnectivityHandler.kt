package com.daldario.cloud.ui.utils

import android.content.Context
import android.util.Log
import com.daldario.cloud.core.utils.network.ConnectivityReceiver
import com.daldario.cloud.core.utils.network.ConnectivityReceiver.ConnectivityListener
import com.daldario.cloud.core.utils.weakRef
import java.lang.ref.WeakReference

/**
 * Abstraction for easy integration of [ConnectivityReceiver]
 *
 * [ConnectivityController] must notify the [NetworkConnectivityHandler] of component creation and destruction by
 * setting [ConnectivityController] to the object. When the object is ready to be set as the listener,
 * [setController] should be called.
 * When object is no longer needed [clear] method must be called. This will stop listening to system
 * broadcasts and release reference to [ConnectivityController].
 * Destroyed components must be set to null as connectionChanged will be called.
 */
@Deprecated("Will be removed in a future release")
internal class NetworkConnectivityHandler(controller: ConnectivityController? = null,
                              private val connectivityReceiver: ConnectivityReceiver = ConnectivityReceiver()) :
        ConnectivityListener {
  /**
   * Held weakly so the handler does not keep a destroyed controller alive.
   */
  private var controller: WeakReference<ConnectivityController>? = controller?.weakRef()
  var isConnected = false
    private set

  fun setController(controller: ConnectivityController?) {
    // Registering needs the controller's context, so a controller without one is stored but not
    // registered and isConnected keeps its last value.
    controller?.let {
      it.context?.let {
        context ->
        connectivityReceiver.register(context, this)
        // Seeded right away from the current network state.
        isConnected = connectivityReceiver.hasNetworkConnection(context)
      }
      this.controller = controller.weakRef()
    } ?: run { this.controller = null }
  }

  /**
   * The cached flag is updated even when the controller is gone, so isConnected stays current.
   */
  override fun connectionChanged(isConnected: Boolean) {
    this.isConnected = isConnected
    controller?.get()?.connectionChanged(isConnected)
  }

  fun clear() {
    // Unregistering needs the controller's context, so after the controller is collected only a
    // warning is logged.
    controller?.get()?.let {
      it.context?.let { context ->
        connectivityReceiver.unregister(context)
      } ?: Log.w("NetworkConnectivity", "clear: ConnectivityController holds no reference")
    } ?: Log.w("NetworkConnectivity", "clear: ConnectivityController holds no reference")
    // Only the referent is cleared; the field stays non-null but get() then returns null.
    controller?.clear()
  }

  interface ConnectivityController: ConnectivityListener {
    val context: Context?
  }
}
