// Stand-in for the Nets PiA payment SDK's entry points (a billing service, not served here): they open
// the stand-in payment screen or hand a wallet payment to the wallet app. No payment is ever taken: the
// screen answers unpaid and the wallet counts as missing unless a test's own call says otherwise.
package eu.nets.pia

import android.content.Intent
import android.os.Parcelable
import android.net.Uri
import android.util.Pair
import androidx.activity.result.ActivityResultLauncher
import eu.nets.pia.card.CardProcessActivityLauncherInput
import eu.nets.pia.card.PaytrailActivityLauncherInput
import eu.nets.pia.card.PaytrailPaymentRegistration
import eu.nets.pia.wallets.MobileWallet
import eu.nets.pia.wallets.MobileWalletError
import eu.nets.pia.wallets.PaymentProcess
import eu.nets.pia.wallets.WalletPaymentRegistration
import eu.nets.pia.wallets.WalletURLCallback

class PiaSDK {
  enum class Environment { TEST, PROD }

  companion object {
    /** Set only by a test: the payment screen then answers paid. */
    @JvmStatic
    var answersPaid = false

    /** Set only by a test: the MobilePay app then counts as installed. */
    @JvmStatic
    var mobilePayInstalled = false

    @JvmStatic
    fun startCardProcessActivity(
      launcher: ActivityResultLauncher<CardProcessActivityLauncherInput>,
      process: PaymentProcess.CardProcess,
      saveCard: Boolean
    ) {
      launcher.launch(CardProcessActivityLauncherInput { process.register(saveCard, it) })
    }

    /**
     * The merchant and its environment go unused here, unlike the PiA SDK, which pays through
     * them.
     */
    @JvmStatic
    fun startPaytrailPayment(
      launcher: ActivityResultLauncher<PaytrailActivityLauncherInput>,
      merchant: Pair<String, Environment>,
      registration: PaytrailPaymentRegistration
    ) {
      launcher.launch(PaytrailActivityLauncherInput { registration.registerPayment(it) })
    }

    /**
     * Asks the app to register the payment; the wallet URL it answers with opens the wallet app,
     * which returns through the app's own link. A failed registration is reported to the listener.
     */
    @JvmStatic
    fun initiateMobileWallet(process: PaymentProcess.MobilePay, registration: WalletPaymentRegistration): Boolean {
      registration.registerPayment(object : WalletURLCallback {
        override fun successWithWalletURL(walletURL: Uri) {
          process.activity.startActivity(Intent(Intent.ACTION_VIEW, walletURL))
        }

        override fun failureWithError(error: Parcelable) {
          process.listener.onMobileWalletAppSwitchFailure(MobileWallet.MOBILE_PAY, MobileWalletError.REGISTRATION_FAILED)
        }
      })
      return true
    }
  }
}
