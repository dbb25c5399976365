// Stand-in for the PiA SDK's payment screen (a billing service, not served here): it asks the app to
// register the payment, then finishes with what the app answers. It takes no payment, so a registered
// payment comes back cancelled (unpaid) unless a test has set PiaSDK.answersPaid.
package eu.nets.pia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import eu.nets.pia.card.TransactionCallback

class PaymentScreenActivity : Activity(), TransactionCallback {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    register?.invoke(this)
    register = null
  }

  override fun successWithTransactionIDAndRedirectURL(transactionId: String, redirectUrl: Uri) {
    setResult(if (PiaSDK.answersPaid) RESULT_OK else RESULT_CANCELED, Intent().putExtra(TRANSACTION_ID, transactionId))
    finish()
  }

  override fun failureWithError(error: Parcelable) {
    setResult(RESULT_CANCELED, Intent().putExtra(ERROR, error))
    finish()
  }

  companion object {
    private const val TRANSACTION_ID = "transactionId"
    private const val ERROR = "error"

    /** The registration of the payment that the next screen opens for. */
    private var register: ((TransactionCallback) -> Unit)? = null

    @JvmStatic
    fun intent(context: Context, register: (TransactionCallback) -> Unit): Intent {
      this.register = register
      return Intent(context, PaymentScreenActivity::class.java)
    }

    @JvmStatic
    fun result(resultCode: Int, data: Intent?): ProcessResult<String?> {
      @Suppress("DEPRECATION")
      val error = data?.getParcelableExtra<Parcelable>(ERROR)
      val transactionId = data?.getStringExtra(TRANSACTION_ID)
      return when {
        error != null -> ProcessResult.Failure(error)
        resultCode == RESULT_OK -> ProcessResult.Success(transactionId)
        else -> ProcessResult.Cancellation(transactionId, "Not paid")
      }
    }
  }
}
