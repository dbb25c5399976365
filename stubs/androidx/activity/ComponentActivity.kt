// Stand-in for androidx.activity's ComponentActivity: registerForActivityResult, carried by
// startActivityForResult and onActivityResult under a request code of its own per registration.
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

open class ComponentActivity : Activity() {
  private val resultHandlers = HashMap<Int, (Int, Intent?) -> Unit>()

  fun <I, O> registerForActivityResult(
    contract: ActivityResultContract<I, O>,
    callback: ActivityResultCallback<O>
  ): ActivityResultLauncher<I> {
    val requestCode = FIRST_REQUEST_CODE + resultHandlers.size
    resultHandlers[requestCode] = { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
    return object : ActivityResultLauncher<I>() {
      override fun launch(input: I) {
        startActivityForResult(contract.createIntent(this@ComponentActivity, input), requestCode)
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    resultHandlers[requestCode]?.invoke(resultCode, data)
  }

  private companion object {
    const val FIRST_REQUEST_CODE = 0x10000
  }
}
