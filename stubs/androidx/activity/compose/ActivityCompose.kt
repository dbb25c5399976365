// Stand-in for androidx.activity's compose helpers: launchers and the back handler of the ComponentActivity that
// hosts the content.
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private fun Context.componentActivity(): ComponentActivity {
  var context: Context? = this
  while (context != null && context !is ComponentActivity) context = (context as? ContextWrapper)?.baseContext
  return context as? ComponentActivity ?: error("No ComponentActivity hosts this content")
}

class ManagedActivityResultLauncher<I, O> internal constructor(
  val contract: ActivityResultContract<I, O>,
  private val launcher: ActivityResultLauncher<I>
) : ActivityResultLauncher<I>() {
  override fun launch(input: I) = launcher.launch(input)
}

@Composable
fun <I, O> rememberLauncherForActivityResult(contract: ActivityResultContract<I, O>, onResult: (O) -> Unit): ManagedActivityResultLauncher<I, O> =
  ManagedActivityResultLauncher(contract, LocalContext.current.componentActivity().registerForActivityResult(contract, onResult))

/** While enabled, a back press on the host activity runs [onBack]. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
  // Unlike androidx, which adds a callback to the back dispatcher, this keeps one handler on the
  // activity: the latest call wins, and a disabled call clears it.
  LocalContext.current.componentActivity().backHandler = onBack.takeIf { enabled }
}
