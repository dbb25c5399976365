// Stand-in for Jetpack Compose's ui platform: ComposeView runs its content at once with the view's context handed
// down; the locals read the context, its configuration and density.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density

open class ComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  FrameLayout(context, attrs, defStyleAttr) {

  fun setContent(content: @Composable () -> Unit) {
    LocalContext.provide(context) { LocalView.provide(this, content) }
  }

  /**
   * The strategy is ignored in this stub; in Compose it decides when the view's composition is
   * disposed.
   */
  fun setViewCompositionStrategy(strategy: ViewCompositionStrategy) {}
}

interface ViewCompositionStrategy {
  object DisposeOnViewTreeLifecycleDestroyed : ViewCompositionStrategy
}

val LocalContext = ProvidableCompositionLocal<Context> { error("CompositionLocal LocalContext not present") }

internal val LocalView = ProvidableCompositionLocal<View> { error("CompositionLocal LocalView not present") }

val LocalConfiguration = ProvidableCompositionLocal<Configuration> { LocalContext.current.resources.configuration }

val LocalDensity = ProvidableCompositionLocal<Density> { Density(LocalContext.current.resources.displayMetrics.density) }

interface SoftwareKeyboardController {
  fun show()

  fun hide()
}

/** Shows and hides the input method for the view that runs the content. */
object LocalSoftwareKeyboardController {
  val current: SoftwareKeyboardController?
    @Composable get() {
      val view = LocalView.current
      val inputMethods = view.context.getSystemService(InputMethodManager::class.java) ?: return null
      return object : SoftwareKeyboardController {
        override fun show() {
          inputMethods.showSoftInput(view, 0)
        }

        override fun hide() {
          inputMethods.hideSoftInputFromWindow(view.windowToken, 0)
        }
      }
    }
}

/**
 * Returns the modifier unchanged here; Compose adds a semantics tag that tests can find nodes by.
 */
fun Modifier.testTag(tag: String): Modifier = this
