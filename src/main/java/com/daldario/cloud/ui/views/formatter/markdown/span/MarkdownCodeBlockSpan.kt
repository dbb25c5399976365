package com.daldario.cloud.ui.views.formatter.markdown.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan

import com.daldario.cloud.core.utils.getPx

import kotlin.math.max

/**
 * This span class provides the code block formatting and styling (monospace text with a
 * rounded border around the block). It uses a leading margin span and several canvas
 * drawing function calls: the text laid out by the view is made transparent and the
 * monospace text is drawn again while drawing the line background.
 */
internal class MarkdownCodeBlockSpan : MetricAffectingSpan(), LineBackgroundSpan, LeadingMarginSpan, MarkdownSpan {

    // Size of padding inside box.
    private val padding = 8.getPx()

    // Width of box border line stroke.
    private val lineWidth = 1.getPx().toFloat()

    // Corner radius
    private val cornerRadius = 3.getPx().toFloat()

    /**
     * This rect is shared across drawBackground calls for one block. It is started on the block's
     * first line, widened on each line and drawn on the last.
     */
    private var borderRect = RectF()

    /**
     * The margin is the same on every line: twice the padding, which leaves room left of the text
     * for the border and the inner gap.
     */
    override fun getLeadingMargin(first: Boolean) = padding * 2

    @Suppress("LongParameterList")
    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int
    ) {
        val lineText = text.subSequence(start, end).toString()
        // A copy is used so the monospace typeface, and later the stroke style, do not leak into
        // the paint the view uses for the rest of the line.
        val backgroundPaint = Paint(paint)
        backgroundPaint.applyMonospaceFontFamily()

        val textLeft = left.toFloat() + padding
        val textTop = top.toFloat() + (padding * 1.5f)
        // The laid-out glyphs are transparent (see updateDrawState), so this call draws the
        // visible text.
        canvas.drawText(lineText, textLeft, textTop, backgroundPaint)

        val textWidth = backgroundPaint.measureText(lineText)

        val borderPaint = Paint(paint)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = lineWidth

        val nonConstText = SpannableString.valueOf(text)

        // The border is inset by half the stroke, because the stroke is centred on the edge and
        // would otherwise be clipped on the left.
        val borderLeft = left.toFloat() + (lineWidth / 2)
        val borderTop = top.toFloat() - padding

        // Keep track of right-most width.
        if (nonConstText.getSpanStart(this) == start) {
            // Start new rect.
            borderRect = RectF(borderLeft, borderTop, -1f, -1f)
        }

        // The right edge comes from the measured text width, not from right, so the box hugs the
        // widest line rather than the full view width.
        val borderRight = textWidth + (padding * 2) - (lineWidth / 2)
        borderRect.right = max(borderRect.right, borderRight)

        // Check if this is the last line of the code block, and if so, draw the
        // border.
        if ((nonConstText.length == end && nonConstText.getSpanEnd(this) == end)
            || (nonConstText.length > end && nonConstText.getSpanEnd(this) + 1 == end)
        ) {

            // The box extends one padding below the last line, and the border is drawn only once
            // per block.
            borderRect.bottom = bottom.toFloat() + padding
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint)
        }
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        // Call this function for height metric changes.
        textPaint.applyMonospaceFontFamily()
    }

    override fun updateDrawState(textPaint: TextPaint?) {
        // Call this function for anything not related to height metric changes.
        textPaint?.color = Color.argb(0, 0, 0, 0)
        // Link colour is cleared too, so links inside code are not drawn twice.
        textPaint?.linkColor = Color.argb(0, 0, 0, 0)
    }

    override fun toComposeAnnotation(): Any = ComposeMarkdownCodeBlockSpan()

    private fun Paint.applyMonospaceFontFamily() {
        // Keep existing bold/italic, faking what the monospace typeface lacks.
        val oldStyle = this.typeface?.style ?: Typeface.NORMAL
        val typeface = Typeface.create("monospace", oldStyle)
        // These are the style bits that were asked for but not supplied by the monospace typeface.
        // Example: BOLD|ITALIC is requested and the typeface gives BOLD, so fakeStyle is ITALIC
        // and only the skew is applied.
        val fakeStyle = oldStyle and typeface.style.inv()

        if ((fakeStyle and Typeface.BOLD) != 0) {
            this.isFakeBoldText = true
        }

        if ((fakeStyle and Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, in place of a real italic.
            this.textSkewX = -0.25f
        }

        this.typeface = typeface
    }

    /**
     * The margin width comes from getLeadingMargin and the border is drawn in drawBackground, so
     * nothing is drawn here.
     */
    override fun drawLeadingMargin(
        c: Canvas?,
        p: Paint?,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?
    ) {
        // Intentionally empty.
    }
}
