// Stand-in for Jetpack Compose's material3: the theme, Button and ModalBottomSheet run their content at once;
// nothing is drawn. The buttons composed are kept in ComposedButtons by the text they show, so a test or a run can tap them.
package androidx.compose.material3

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle

@RequiresOptIn
annotation class ExperimentalMaterial3Api

class ColorScheme

class Shapes

class Typography {
  val bodyLarge = TextStyle()
  val bodyMedium = TextStyle()
  val bodySmall = TextStyle()
}

object MaterialTheme {
  val typography: Typography
    @Composable get() = Typography()
}

@Composable
fun MaterialTheme(colorScheme: ColorScheme = ColorScheme(), shapes: Shapes = Shapes(), content: @Composable () -> Unit) {
  content()
}

class ButtonColors(val containerColor: Color)

class ButtonElevation

object ButtonDefaults {
  fun buttonColors(containerColor: Color): ButtonColors = ButtonColors(containerColor)
}

@Composable
fun Button(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  shape: Shape,
  colors: ButtonColors,
  elevation: ButtonElevation?,
  content: @Composable RowScope.() -> Unit
) {
  // A nested Button resets current to null when it returns, so later Text in the outer button
  // registers nothing.
  ComposedButtons.current = onClick
  try {
    object : RowScope {}.content()
  } finally {
    ComposedButtons.current = null
  }
}

/** The buttons composed, by the text they show; the latest composition of a text wins. */
object ComposedButtons {
  internal var current: (() -> Unit)? = null
  private val byText = LinkedHashMap<String, () -> Unit>()

  internal fun shows(text: String) {
    current?.let { byText[text] = it }
  }

  val texts: Set<String> get() = byText.keys

  /** Clicks the button that shows [text]; false if none does. */
  fun tap(text: String): Boolean = byText[text]?.let { it(); true } ?: false
}

/** Hidden until a ModalBottomSheet shows it. */
class SheetState {
  var isVisible: Boolean = false
    private set

  suspend fun show() {
    isVisible = true
  }

  suspend fun hide() {
    isVisible = false
  }

  internal fun shown() {
    isVisible = true
  }
}

@Composable
fun rememberModalBottomSheetState(skipPartiallyExpanded: Boolean = false): SheetState = SheetState()

@Composable
fun ModalBottomSheet(
  onDismissRequest: () -> Unit,
  modifier: Modifier = Modifier,
  sheetState: SheetState,
  shape: Shape,
  dragHandle: @Composable (() -> Unit)?,
  content: @Composable ColumnScope.() -> Unit
) {
  // onDismissRequest is never called here; androidx calls it when the user dismisses the sheet.
  sheetState.shown()
  object : ColumnScope {}.content()
}

fun lightColorScheme(): ColorScheme = ColorScheme()

fun darkColorScheme(): ColorScheme = ColorScheme()

/** Nothing is drawn: the text is only composed. */
@Composable
fun Text(
  text: String,
  modifier: Modifier = Modifier,
  textAlign: androidx.compose.ui.text.style.TextAlign? = null,
  overflow: androidx.compose.ui.text.style.TextOverflow = androidx.compose.ui.text.style.TextOverflow.Clip,
  softWrap: Boolean = true,
  maxLines: Int = Int.MAX_VALUE,
  style: TextStyle = TextStyle()
) = ComposedButtons.shows(text)

/**
 * Records nothing, so a Button labelled with an AnnotatedString cannot be reached through
 * ComposedButtons.
 */
@Composable
fun Text(
  text: androidx.compose.ui.text.AnnotatedString,
  modifier: Modifier = Modifier,
  textAlign: androidx.compose.ui.text.style.TextAlign? = null,
  overflow: androidx.compose.ui.text.style.TextOverflow = androidx.compose.ui.text.style.TextOverflow.Clip,
  softWrap: Boolean = true,
  maxLines: Int = Int.MAX_VALUE,
  style: TextStyle = TextStyle()
) {}
