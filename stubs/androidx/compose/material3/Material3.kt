// Stand-in for Jetpack Compose's material3: the theme, Button and ModalBottomSheet run their content at once;
// nothing is drawn.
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
  object : RowScope {}.content()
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
) {}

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
