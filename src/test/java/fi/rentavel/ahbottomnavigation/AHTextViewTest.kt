/*
 * Sets blue, then red, green and null, and expects null to bring back blue: the colour saved by
 * the first setTextColor call, not the latest one.
 */
package fi.rentavel.ahbottomnavigation

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AHTextViewTest {
  @Test
  fun nullRestoresTheColourThatTheFirstCallSaved() {
    val view = AHTextView(RuntimeEnvironment.getApplication())
    view.setTextColor(Color.BLUE)
    val colors: List<Int?> = listOf(Color.RED, Color.GREEN, null)
    colors.forEach(view::setTextColor)

    assertEquals(Color.BLUE, view.currentTextColor)
  }
}
