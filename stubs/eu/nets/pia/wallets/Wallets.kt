// Stand-in for the PiA SDK's payment processes and the mobile wallet's types.
package eu.nets.pia.wallets

import android.app.Activity
import android.net.Uri
import android.os.Parcelable
import android.util.Pair
import eu.nets.pia.PiaSDK
import eu.nets.pia.card.CardPaymentRegistration
import eu.nets.pia.card.CardScheme
import eu.nets.pia.card.CardTokenPaymentRegistration
import eu.nets.pia.card.TransactionCallback

abstract class PaymentProcess {
  /** A payment by card, new or saved, registered when the payment screen opens. */
  abstract class CardProcess : PaymentProcess() {
    abstract fun register(saveCard: Boolean, callback: TransactionCallback)
  }

  class MobilePay(val isTest: Boolean, val activity: Activity, val listener: MobileWalletListener) : PaymentProcess()

  companion object {
    /**
     * The merchant, card schemes and amount go unused here, unlike the PiA SDK, whose screen shows
     * the amount and takes only those schemes.
     */
    @JvmStatic
    fun cardPayment(
      merchant: Pair<String, PiaSDK.Environment>,
      supportedSchemes: Set<CardScheme>,
      amount: Pair<Int, String>,
      registration: CardPaymentRegistration
    ): CardProcess = object : CardProcess() {
      override fun register(saveCard: Boolean, callback: TransactionCallback) = registration.registerPayment(saveCard, callback)
    }

    /**
     * Only the registration is used; the token, expiry, display and prompt go unused, unlike the
     * PiA SDK, whose screen shows the saved card with them.
     */
    @JvmStatic
    fun cardTokenPayment(
      merchant: Pair<String, PiaSDK.Environment>,
      tokenId: String,
      expiryDate: String,
      cardDisplay: CardDisplay,
      prompt: TokenizedCardPrompt,
      registration: CardTokenPaymentRegistration
    ): CardProcess = object : CardProcess() {
      override fun register(saveCard: Boolean, callback: TransactionCallback) = registration.registerPayment(callback)
    }

    /** Null when the MobilePay app is not installed. */
    @JvmStatic
    fun <T> mobilePay(isTest: Boolean, activity: T): MobilePay? where T : Activity, T : MobileWalletListener =
      if (PiaSDK.mobilePayInstalled) MobilePay(isTest, activity, activity) else null
  }
}

class CardDisplay private constructor(val scheme: CardScheme) {
  companion object {
    @JvmStatic
    fun card(scheme: CardScheme) = CardDisplay(scheme)
  }
}

class TokenizedCardPrompt private constructor(val amount: Pair<Int, String>, val cvcRequired: Boolean) {
  companion object {
    @JvmStatic
    fun forAmount(amount: Pair<Int, String>, cvcRequired: Boolean) = TokenizedCardPrompt(amount, cvcRequired)
  }
}

interface WalletPaymentRegistration {
  fun registerPayment(callbackWithWalletURL: WalletURLCallback)
}

interface WalletURLCallback {
  fun successWithWalletURL(walletURL: Uri)

  fun failureWithError(error: Parcelable)
}

enum class MobileWallet { MOBILE_PAY }

enum class MobileWalletError { NETWORK_ERROR, REGISTRATION_FAILED }

interface MobileWalletListener {
  fun onMobileWalletAppSwitchFailure(wallet: MobileWallet, error: MobileWalletError)

  fun onMobileWalletRedirect(wallet: MobileWallet)

  fun onMobileWalletRedirectInterrupted(wallet: MobileWallet)
}
