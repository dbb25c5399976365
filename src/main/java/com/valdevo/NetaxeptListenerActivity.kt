/*
 * Routes Nets PIA card, Paytrail and mobile-wallet outcomes back to a caller through static
 * companion state. The init block gets three result launchers from NetaxeptJava, each given
 * transactionComplete, which forwards the ProcessResult to callback and finishes the activity.
 * onCreate runs a one-shot onCreated hook, then treats a VIEW intent with host piasdk as a wallet
 * return: it reports success and brings previousActivity back to the front. The three wallet
 * listener methods map outcomes to Success or Cancellation and finish, so callback,
 * previousActivity and redirectURL must be set before these events arrive.
 */
package com.valdevo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import eu.nets.pia.ProcessResult
import eu.nets.pia.card.CardProcessActivityLauncherInput
import eu.nets.pia.card.PaytrailActivityLauncherInput
import eu.nets.pia.wallets.MobileWallet
import eu.nets.pia.wallets.MobileWalletError
import eu.nets.pia.wallets.MobileWalletListener

private const val TAG = "NetaxeptListenerActivit"

class NetaxeptListenerActivity : AppCompatActivity(), MobileWalletListener {
  /**
   * Shared by all three launchers: report the result, then close this activity.
   */
  private val transactionComplete = { result: ProcessResult<*> ->
    callback?.invoke(result)
    finish()
  }

  /**
   * Runs on construction, so each new instance overwrites the static launchers.
   */
  init {
    cardActivityResultLauncher = NetaxeptJava.getCardActivityResultLauncher( this, transactionComplete)
    cardTokenActivityResultLauncher = NetaxeptJava.getCardTokenActivityResultLauncher( this, transactionComplete)
    paytrailActivityResultLauncher = NetaxeptJava.getPaytrailActivityResultLauncher( this, transactionComplete)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_netaxept_listener)

    onCreated?.let { it(this) }
    // Cleared after use so the hook fires only for the first instance created after it was set.
    onCreated = null

    if (this.intent.action == Intent.ACTION_VIEW) {
      val uri = this.intent.data

      if (uri != null && uri.host == "piasdk") {
        Log.i(TAG, "handle view intent: $uri")
        // Only the host is checked; the rest of the URI is logged but not inspected.
        callback?.invoke(ProcessResult.Success<String?>("WALLET"))

        previousActivity?.let {
          // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that class and removes
          // activities above it in the task.
          val intent = Intent(this, it::class.java)
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          this.startActivity(intent)
        }

        finish()
      }
    }
  }

  override fun onMobileWalletAppSwitchFailure(
    wallet: MobileWallet,
    error: MobileWalletError
  ) {
    // Only a NETWORK_ERROR tries redirectURL as a fallback; other errors go straight to
    // cancellation.
    if (error.toString() == "NETWORK_ERROR") {
      redirectURL?.let {
        if (it.isNotEmpty()) {
          try {
            Log.i(TAG, "Handle mobilepay redirect to $it")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
            // NEW_TASK lets the external handler for the URL open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
            finish()
            return
          } catch (e: ActivityNotFoundException) {
            // If no app handles the URL, control falls through to the cancellation below.
            Log.i(TAG, "onMobileWalletAppSwitchFailure: failed to launch redirectURL")
          }
        }
      }
    }

    callback?.invoke(ProcessResult.Cancellation<String?>("WALLET", "Wallet app switch failure"))
    finish()
  }

  override fun onMobileWalletRedirect(wallet: MobileWallet) {
    callback?.invoke(ProcessResult.Success<String?>("WALLET"))
    finish()
  }

  override fun onMobileWalletRedirectInterrupted(wallet: MobileWallet) {
    callback?.invoke(
      ProcessResult.Cancellation<String?>(
        "WALLET",
        "Wallet redirect interrupted"
      )
    )
    finish()
  }

  companion object {
    lateinit var cardActivityResultLauncher: ActivityResultLauncher<CardProcessActivityLauncherInput>

    lateinit var cardTokenActivityResultLauncher: ActivityResultLauncher<CardProcessActivityLauncherInput>

    lateinit var paytrailActivityResultLauncher: ActivityResultLauncher<PaytrailActivityLauncherInput>

    /**
     * Companion fields are static, so they outlive any single activity instance, including the
     * held previousActivity.
     */
    var callback: ((ProcessResult<out Any?>) -> Unit)? = null
    var previousActivity: Activity? = null
    var redirectURL: String? = null

    var onCreated: ((NetaxeptListenerActivity) -> Unit)? = null
  }
}
