/*
 * Builds the default bubble in code as a horizontal row holding an avatar and a column. The column
 * holds the bubble, with the attachment container above the text, and under it a status bar with
 * the status and then the time. Style setters write straight to the child views. setDefaultStyle
 * must run before setTime, because the time is formatted with the stored TimestampStyle and stays
 * empty without it. The attachment view is inflated on demand and kept for reuse, and clear resets
 * the per-element content so the view can be bound to the next element.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.attachment.FileType
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.databinding.PreviewAttachmentBinding
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.utils.linkUrlAction
import com.daldario.cloud.ui.utils.setStyleConfig
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The default message bubble: an optional avatar beside a bubble that holds an attachment and the
 * text, with a status bar (status and time) under it.
 */
@Deprecated("Will be removed in a future release")
open class BubbleContentView(context: Context) : LinearLayout(context), BubbleContentAdapter {

    /**
     * Starts GONE; the avatar setter shows it only for a non-null drawable.
     */
    private val avatarView = ImageView(context).apply { visibility = GONE }
    private val column = LinearLayout(context).apply { orientation = VERTICAL }
    protected val bubble = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Stays GONE until showAttachmentView runs, and is hidden again by hideAttachmentView and
     * clear.
     */
    private val attachmentContainer = FrameLayout(context).apply { visibility = GONE }
    protected val textView = TextView(context)
    private val statusbar = LinearLayout(context)
    private val statusView = TextView(context)
    private val timeView = TextView(context)
    /**
     * The attachment view inflated last, kept so that showAttachmentView can reuse it when the
     * kind of file (video or not) matches; null until the first attachment.
     */
    private var attachmentView: PreviewAttachmentView? = null
    /**
     * Stored by setDefaultStyle and read by setTime for the date pattern and locale.
     */
    private var timestampStyle: TimestampStyle? = null

    init {
        orientation = HORIZONTAL
        bubble.addView(attachmentContainer)
        bubble.addView(textView)
        statusbar.addView(statusView)
        statusbar.addView(timeView)
        // The bubble wraps its content, so a short text gives a narrow bubble instead of one
        // stretched to the column's width, which a vertical LinearLayout would give by default.
        column.addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        column.addView(statusbar)
        addView(avatarView)
        addView(column)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override val uiContext: Context get() = context
    override val viewContext: Context get() = context
    override val view: View? get() = this

    override var uiBackground: Drawable?
        get() = bubble.background
        set(value) { bubble.background = value }

    override var avatar: Drawable?
        get() = avatarView.drawable
        set(value) {
            avatarView.setImageDrawable(value)
            avatarView.visibility = if (value == null) GONE else VISIBLE
        }

    /**
     * The colour is stored as well as pushed to the view, so an attachment view inflated later by
     * showAttachmentView gets the same colour.
     */
    override var progressBarColor: Int? = null
        set(value) {
            field = value
            attachmentView?.setProgressBarColor(value)
        }

    override var textStyle: StyleConfig? = null
        set(value) {
            field = value
            value?.let { textView.setStyleConfig(it) }
        }

    /**
     * Read at each setText, so a change takes effect from the next text onward.
     */
    override var adaptSelectableText: Boolean = false

    override fun setAccessibilityIds(textId: Int, timeId: Int) {
        textView.id = textId
        timeView.id = timeId
    }

    override fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) = bubble.setPadding(left, top, right, bottom)

    /**
     * Implemented as this view's own padding, so the spacing falls inside this view rather than in
     * its parent's layout.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)

    override fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) = textView.setPadding(left, top, right, bottom)

    /**
     * Both levels get the gravity: the row places the column, and the column places the bubble and
     * the status bar.
     */
    override fun setComponentAlignment(gravity: Int) {
        this.gravity = gravity
        column.gravity = gravity
    }

    override fun setStatusIconConfig(style: Int) = TextViewCompat.setTextAppearance(statusView, style)

    override fun setStatusbarComponentsAlignment(gravity: Int) {
        statusbar.gravity = gravity
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) = statusbar.setPadding(left, top, right, bottom)

    override fun enableStatusView(enable: Boolean) {
        statusView.visibility = if (enable) VISIBLE else GONE
    }

    override fun enableStatusbar(enable: Boolean) {
        statusbar.visibility = if (enable) VISIBLE else GONE
    }

    override fun setLinkTextColor(color: Int) = textView.setLinkTextColor(color)

    override fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        textView.setStyleConfig(styleConfig)
        this.timestampStyle = timestampStyle
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, timestampStyle.size.toFloat())
        timeView.setTextColor(timestampStyle.color)
        timestampStyle.typeface?.let { timeView.typeface = it }
    }

    override fun hideText() {
        textView.visibility = GONE
    }

    override fun setText(text: Spanned, onLinkPress: (String) -> Unit) {
        textView.visibility = VISIBLE
        textView.setTextIsSelectable(adaptSelectableText)
        textView.text = text
        // LinkMovementMethod, which makes links respond to taps, is installed only when
        // linkUrlAction, given onLinkPress, returns more than zero. With zero the movement method
        // is left as it was, and clear sets it back to null.
        if (text.linkUrlAction(onLinkPress) > 0) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun setStatus(status: Int, statusText: String?) {
        statusView.text = statusText ?: ""
    }

    override fun setBubbleContentDescription(
        element: ContentChatElement,
        content: String,
        statusDescription: String?,
        branding: Map<TranslationsKeys, String>?,
    ) {
        // Joins the non-null parts with ", ", and the time joins only when setTime has left some
        // text. For example, content "Hi", time "10:05" and no status give "Hi, 10:05".
        contentDescription = listOfNotNull(content, timeView.text?.toString()?.takeIf { it.isNotEmpty() }, statusDescription)
            .joinToString(", ")
    }

    override fun showAttachmentView(attachment: DownloadableFile): AttachmentAdapter {
        val isVideo = attachment.fileType == FileType.VIDEO
        val current = attachmentView
        // Reuses the held view only when one exists and whether it is a video view matches the new
        // file, so a video after an image, or the reverse, is inflated anew.
        val view = if (current != null && (current is VideoAttachmentView) == isVideo) {
            current
        } else {
            // Inflated with attachToRoot false and added by hand after removeAllViews, so the
            // container always holds just the one new view.
            val binding = PreviewAttachmentBinding.inflate(LayoutInflater.from(context), attachmentContainer, false)
            attachmentContainer.removeAllViews()
            attachmentContainer.addView(binding.root)
            (if (isVideo) VideoAttachmentView(binding) else PreviewAttachmentView(binding)).also {
                // The new view gets the current progressBarColor here, because the setter could
                // only reach a view that existed when it ran.
                it.setProgressBarColor(progressBarColor)
                attachmentView = it
            }
        }
        attachmentContainer.visibility = VISIBLE
        return view
    }

    override fun hideAttachmentView() {
        attachmentContainer.visibility = GONE
    }

    override fun setTime(time: Long) {
        val style = timestampStyle
        // With no TimestampStyle stored the time is empty. Otherwise a new SimpleDateFormat
        // formats the milliseconds with the style's pattern and locale in the default time zone.
        timeView.text = if (style != null) SimpleDateFormat(style.pattern, style.locale).format(Date(time)) else ""
    }

    /**
     * Resets text, link handling, selectability, status, time and the attachment. Styles, avatar
     * and padding stay as they are.
     */
    override fun clear() {
        textView.text = ""
        textView.movementMethod = null
        textView.setTextIsSelectable(false)
        statusView.text = ""
        timeView.text = ""
        // The attachment view is cleared but kept, so the next showAttachmentView can reuse it.
        attachmentView?.clear()
        hideAttachmentView()
    }
}
