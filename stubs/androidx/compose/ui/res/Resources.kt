// Stand-in for Jetpack Compose's ui resources: a painter of a drawable of the content's context.
package androidx.compose.ui.res

import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext

private class DrawablePainter(val drawable: Drawable) : Painter()

@Composable
fun painterResource(id: Int): Painter = DrawablePainter(LocalContext.current.getDrawable(id)!!)
