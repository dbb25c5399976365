// Stand-in for Jetpack Compose's material (M2): ModalBottomSheetLayout and Scaffold run their slots at once; a
// snackbar is shown by SnackbarHostState until dismissed or its duration ends, and SnackbarHost shows it as plain
// views (its message and action button) in the view that runs the content; nothing else is drawn.
package androidx.compose.material

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

@RequiresOptIn
annotation class ExperimentalMaterialApi

enum class ModalBottomSheetValue { Hidden, Expanded }

class ModalBottomSheetState(initialValue: ModalBottomSheetValue) {
  var currentValue: ModalBottomSheetValue = initialValue
    private set

  val isVisible: Boolean get() = currentValue != ModalBottomSheetValue.Hidden

  /**
   * Sets the value at once without suspending; androidx animates the sheet and returns once it
   * settles.
   */
  suspend fun show() {
    currentValue = ModalBottomSheetValue.Expanded
  }

  suspend fun hide() {
    currentValue = ModalBottomSheetValue.Hidden
  }
}

@Composable
fun rememberModalBottomSheetState(initialValue: ModalBottomSheetValue): ModalBottomSheetState = ModalBottomSheetState(initialValue)

@Composable
fun ModalBottomSheetLayout(
  sheetContent: @Composable ColumnScope.() -> Unit,
  modifier: Modifier = Modifier,
  sheetState: ModalBottomSheetState,
  content: @Composable () -> Unit
) {
  object : ColumnScope {}.sheetContent()
  content()
}

enum class SnackbarDuration(internal val millis: kotlin.Long) { Short(4_000), Long(10_000), Indefinite(kotlin.Long.MAX_VALUE) }

class SnackbarData internal constructor(
  val message: String,
  val actionLabel: String?,
  val duration: SnackbarDuration,
  private val continuation: CancellableContinuation<Unit>
) {
  fun dismiss() {
    if (continuation.isActive) continuation.resume(Unit)
  }
}

/** Shows one snackbar at a time; showSnackbar returns once it is dismissed or its duration has passed. */
class SnackbarHostState {
  private val mutex = Mutex()

  internal var onChange: (SnackbarData?) -> Unit = {}

  var currentSnackbarData: SnackbarData? = null
    private set(value) {
      field = value
      onChange(value)
    }

  /**
   * Returns Unit, not androidx's SnackbarResult, so a caller cannot tell whether the action was
   * tapped; the action button only dismisses.
   */
  suspend fun showSnackbar(message: String, actionLabel: String? = null, duration: SnackbarDuration = SnackbarDuration.Short) {
    mutex.withLock {
      try {
        withTimeoutOrNull(duration.millis) {
          suspendCancellableCoroutine<Unit> { currentSnackbarData = SnackbarData(message, actionLabel, duration, it) }
        }
      } finally {
        currentSnackbarData = null
      }
    }
  }
}

/** Shows the current snackbar of [hostState] while there is one: its message, and its action as a button that dismisses it. */
@Composable
fun SnackbarHost(hostState: SnackbarHostState) {
  val parent = LocalView.current as? ViewGroup ?: return
  val message = TextView(parent.context)
  val action = Button(parent.context).apply { setOnClickListener { hostState.currentSnackbarData?.dismiss() } }
  val snackbar = LinearLayout(parent.context).apply { addView(message); addView(action) }
  parent.addView(snackbar)
  hostState.onChange = { data ->
    snackbar.visibility = if (data == null) View.GONE else View.VISIBLE
    message.text = data?.message
    action.text = data?.actionLabel
    action.visibility = if (data?.actionLabel == null) View.GONE else View.VISIBLE
  }
  hostState.onChange(hostState.currentSnackbarData)
}

@Composable
fun Scaffold(
  modifier: Modifier = Modifier,
  topBar: @Composable () -> Unit = {},
  bottomBar: @Composable () -> Unit = {},
  snackbarHost: @Composable (SnackbarHostState) -> Unit = { SnackbarHost(it) },
  backgroundColor: Color,
  content: @Composable (PaddingValues) -> Unit
) {
  topBar()
  content(PaddingValues())
  bottomBar()
  // A new SnackbarHostState per call that no caller holds, so the default host never shows
  // anything; androidx passes scaffoldState.snackbarHostState, which this stub has no parameter
  // for.
  snackbarHost(remember { SnackbarHostState() })
}
