/*
 * Forwards the platform's network-available and network-lost callbacks to a single listener as
 * true or false. register stores the listener and registers one shared callback only on the first
 * call. Later calls just swap the listener until unregister clears the flag. On API level N and
 * above the callback follows the default network. Below that level it follows any network that
 * matches the request from networkRequestProvider. The ConnectivityManager lookup, SDK level and
 * request can all be passed in through the constructor.
 */
package com.daldario.cloud.core.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * Listener for network connectivity changes
 */
class ConnectivityReceiver(
    private val connectivityManagerProvider: (Context) -> ConnectivityManager = {
        it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    },
    private val sdkVersion: Int = Build.VERSION.SDK_INT,
    private val networkRequestProvider: () -> NetworkRequest = {
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
    },
) {


    interface ConnectivityListener {
        fun connectionChanged(isConnected: Boolean)
    }

    // Read on each callback, so replacing it takes effect for the next connectivity change.
    private var listener: ConnectivityListener? = null

    // The platform takes a callback once until it is unregistered.
    private var isRegistered = false

    // The same instance is used for registering and unregistering, which is what lets the platform
    // match the two calls.
    private val networkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            listener?.connectionChanged(true)
        }

        override fun onLost(network: Network) {
            listener?.connectionChanged(false)
        }

    }


    /**
     * Registers [listener] for connectivity changes, using
     * [ConnectivityManager.registerDefaultNetworkCallback] where available.
     */
    fun register(context: Context, listener: ConnectivityListener) {
        // Calling register again replaces the previous listener; the callback stays registered.
        this.listener = listener
        // Returning here avoids registering the same callback a second time.
        if (isRegistered) return
        isRegistered = true
        val connectivityManager = connectivityManagerProvider(context)
        if (sdkVersion >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityManager.registerNetworkCallback(networkRequestProvider(), networkCallback)
        }
    }

    // The listener is kept after this call, so a later register must pass a listener again.
    fun unregister(context: Context) {
        isRegistered = false
        val connectivityManager = connectivityManagerProvider(context)
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * [ConnectivityManager.getActiveNetworkInfo] is deprecated
     */
    fun hasNetworkConnection(context: Context): Boolean {
        // If there is no active network the safe call yields null, and the method returns false.
        return connectivityManagerProvider(context).activeNetworkInfo?.isConnected == true
    }
}
