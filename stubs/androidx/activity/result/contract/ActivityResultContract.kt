// Stand-in for androidx.activity.result.contract's ActivityResultContract: the intent to start for an
// input, and the output parsed from the activity's result.
package androidx.activity.result.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {
  abstract fun createIntent(context: Context, input: I): Intent

  abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
