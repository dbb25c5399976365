// Stand-in for the PiA SDK's card types: the merchant, the card schemes, the registrations and
// callbacks the app implements or calls, and the payment screen's inputs.
package eu.nets.pia.card

import android.net.Uri
import android.os.Parcelable
import eu.nets.pia.PiaSDK

class MerchantDetails(val merchantID: String, val environment: PiaSDK.Environment, val isTest: Boolean)

@Suppress("EnumEntryName")
enum class CardScheme { visa, amex, masterCard, dinersClubInternational, dankort, jcb, maestro, sBusiness }

interface TransactionCallback {
  fun successWithTransactionIDAndRedirectURL(transactionId: String, redirectUrl: Uri)

  fun failureWithError(error: Parcelable)
}

interface CardPaymentRegistration {
  fun registerPayment(shouldStoreCard: Boolean, callbackWithTransaction: TransactionCallback)
}

interface CardTokenPaymentRegistration {
  fun registerPayment(callbackWithTransaction: TransactionCallback)
}

interface PaytrailPaymentRegistration {
  fun registerPayment(callbackWithTransaction: TransactionCallback)
}

class CardProcessActivityLauncherInput(val register: (TransactionCallback) -> Unit)

class PaytrailActivityLauncherInput(val register: (TransactionCallback) -> Unit)
