// Stand-in for Jetpack Compose's ui text: styled strings and text styles as plain values.
package androidx.compose.ui.text

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

data class SpanStyle(
  val color: Color? = null,
  val background: Color? = null,
  val fontFamily: FontFamily? = null,
  val platformStyle: PlatformSpanStyle? = null,
  val fontWeight: FontWeight? = null,
  val fontStyle: androidx.compose.ui.text.font.FontStyle? = null,
  val textDecoration: androidx.compose.ui.text.style.TextDecoration? = null
)

/**
 * Holds no settings here, unlike Compose's ParagraphStyle with its alignment and line height.
 */
class ParagraphStyle

class PlatformSpanStyle

data class TextStyle(
  val color: Color? = null,
  val fontSize: TextUnit? = null,
  val fontWeight: FontWeight? = null,
  val letterSpacing: TextUnit? = null,
  val lineHeight: TextUnit? = null
)

class TextLinkStyles(val style: SpanStyle? = null)

fun interface LinkInteractionListener {
  fun onClick(link: LinkAnnotation)
}

sealed class LinkAnnotation {
  abstract val styles: TextLinkStyles?
  abstract val linkInteractionListener: LinkInteractionListener?

  class Url(
    val url: String,
    override val styles: TextLinkStyles? = null,
    override val linkInteractionListener: LinkInteractionListener? = null
  ) : LinkAnnotation()
}

/** Text with styles and links over ranges of it. */
class AnnotatedString(
  val text: String,
  val spanStyles: List<Range<SpanStyle>> = emptyList(),
  val paragraphStyles: List<Range<ParagraphStyle>> = emptyList(),
  val links: List<Range<LinkAnnotation>> = emptyList()
) {
  /**
   * No check here that start is at most end, which Compose's Range requires.
   */
  data class Range<T>(val item: T, val start: Int, val end: Int)

  class Builder {
    private val text = StringBuilder()
    private val spanStyles = ArrayList<Range<SpanStyle>>()
    private val paragraphStyles = ArrayList<Range<ParagraphStyle>>()
    private val links = ArrayList<Range<LinkAnnotation>>()

    fun append(text: String) {
      this.text.append(text)
    }

    fun addStyle(style: SpanStyle, start: Int, end: Int) {
      spanStyles += Range(style, start, end)
    }

    fun addStyle(style: ParagraphStyle, start: Int, end: Int) {
      paragraphStyles += Range(style, start, end)
    }

    fun addLink(url: LinkAnnotation.Url, start: Int, end: Int) {
      links += Range(url, start, end)
    }

    fun toAnnotatedString(): AnnotatedString = AnnotatedString(text.toString(), spanStyles.toList(), paragraphStyles.toList(), links.toList())
  }
}
