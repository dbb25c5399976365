// Stand-in for androidx.activity's ComponentActivity: activity results carried by startActivityForResult and
// onActivityResult (permission requests by requestPermissions), and a back handler set from Compose's BackHandler.
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

open class ComponentActivity : Activity() {
  private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

  /** Set by BackHandler while enabled; a back press runs it instead of finishing. */
  internal var backHandler: (() -> Unit)? = null

  /**
   * Unlike androidx, which throws when an activity registers after it has started and first asks
   * the contract for a synchronous result, this stub registers at any time and always launches.
   */
  fun <I, O> registerForActivityResult(
    contract: ActivityResultContract<I, O>,
    callback: ActivityResultCallback<O>
  ): ActivityResultLauncher<I> {
    val requestCode = FIRST_REQUEST_CODE + resultCallbacks.size
    resultCallbacks[requestCode] = { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
    return object : ActivityResultLauncher<I>() {
      override fun launch(input: I) {
        val intent = contract.createIntent(this@ComponentActivity, input)
        if (intent.action == RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
          requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS)!!, requestCode)
        } else {
          startActivityForResult(intent, requestCode)
        }
      }
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    resultCallbacks[requestCode]?.invoke(resultCode, data) ?: super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    val data = Intent().putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
      .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
    resultCallbacks[requestCode]?.invoke(RESULT_OK, data) ?: super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    backHandler?.invoke() ?: super.onBackPressed()
  }

  private companion object {
    const val FIRST_REQUEST_CODE = 0xAC00
  }
}
