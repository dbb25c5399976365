/*
 * Builds and drives a chat bar: a horizontal row holding an agent label with an avatar drawable,
 * an optional transcript button and an end-chat area. All of these views are created in init, so
 * the lateinit views exist before any other call. Callers style the row through configAgentCmp and
 * configEndCmp, then push content through updateData. updateData refreshes the agent label, hands
 * the data to EndChatView and wires the transcript button. Each unit keeps a ChatbarUnitConfig
 * that records its applied settings so later updates can reapply them, and end-chat styling is
 * deferred as a closure run on each EndChatView.update.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.core.utils.visibility
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.components.ChatbarComponent
import com.daldario.cloud.ui.components.ChatbarData
import com.daldario.cloud.ui.components.ChatbarUnitConfig
import com.daldario.cloud.ui.utils.placeDrawable
import com.daldario.cloud.ui.utils.setStyleConfig

@Deprecated("Will be removed in a future release")
class ChatbarViewImp(val context: Context) : ChatbarComponent.ChatbarViewProvider {

    /**
     * Set by the first updateData and merged into afterwards, while the views themselves are
     * refreshed from the incoming data only.
     */
    private var cmpData: ChatbarData? = null
    private lateinit var agentCmp: TextView
    private lateinit var transcriptCmp: AppCompatImageButton
    private lateinit var chatBarContainer: LinearLayout
    private lateinit var endChatCmp: EndChatView
    /**
     * Last-resort avatar, used when neither the data nor the agent config supplies a drawable.
     */
    private var avatarPlaceHolder: Drawable? = ContextCompat.getDrawable(context, R.drawable.agent)
    override var positionInChat: Int = -1

    /**
     * Running record of the settings applied to each unit; onConfigChanged copies non-null update
     * fields into these so they can be reapplied later.
     */
    private var agentCmpConfig: ChatbarUnitConfig = ChatbarUnitConfig()
    private var endChatCmpConfig: ChatbarUnitConfig = ChatbarUnitConfig()


    /**
     * Replaces any earlier pending closure, so only the latest config counts; it is applied on the
     * next and every later EndChatView.update, not immediately.
     */
    override fun configEndCmp(config: ChatbarUnitConfig) {
        endChatCmp.applyConfig = {
            onConfigChanged(endChatCmp.endView, endChatCmpConfig, config)
        }
    }

    override fun configAgentCmp(config: ChatbarUnitConfig) {
        onConfigChanged(agentCmp, agentCmpConfig, config)
    }

    /**
     * Copies each non-null field of update into config and applies it to cmpView. While the view
     * has no text, the text style is only stored, and padding is applied only when it is 0;
     * updateAgent reapplies the stored config once text is set.
     */
    private fun onConfigChanged(
        cmpView: TextView,
        config: ChatbarUnitConfig,
        update: ChatbarUnitConfig
    ) {

        update.gravity?.let {
            config.gravity = it
            cmpView.gravity = it
            (cmpView.layoutParams as? LinearLayout.LayoutParams)?.let { params -> params.gravity = it }
        }

        val currentDrawableConfig = config.drawableConfig
        val updateDrawableConfig = update.drawableConfig

        val hasText = cmpView.text.isNotEmpty()

        update.textStyle?.also {
            config.textStyle = it
            if (hasText)
                cmpView.setStyleConfig(it)
        }

        updateDrawableConfig.compoundDrawablesPadding?.let {
            currentDrawableConfig.compoundDrawablesPadding = it
            if (hasText || it == 0)
                cmpView.compoundDrawablePadding = it
        }



        // Drawable and location are re-placed only when either differs. A null update field keeps
        // the stored value, so a location-only change redraws the old drawable. When updateAgent
        // passes the same config as both arguments, this branch is skipped.
        if (updateDrawableConfig.drawable != currentDrawableConfig.drawable ||
            updateDrawableConfig.drawableLocation != currentDrawableConfig.drawableLocation
        ) {
            updateDrawableConfig.drawable?.also {
                currentDrawableConfig.drawable = it
            }

            updateDrawableConfig.drawableLocation?.also {
                currentDrawableConfig.drawableLocation = it
            }

            // Nothing is drawn until both a drawable and a location are known.
            currentDrawableConfig.drawableLocation?.let { loc ->
                currentDrawableConfig.drawable?.let { drawable ->
                    updateCmpDrawable(cmpView, drawable, location = loc)
                }
            }
        }

    }

    /**
     * A null elevation is written as 0f.
     */
    override var cmpElevation: Float?
        get() = ViewCompat.getElevation(chatBarContainer)
        set(value) {
            ViewCompat.setElevation(chatBarContainer, value ?: 0f)
        }

    override fun updateData(chatBarData: ChatbarData) {
        cmpData?.merge(chatBarData) ?: kotlin.run {
            cmpData = chatBarData
        }
        updateAgent(chatBarData)
        endChatCmp.update(chatBarData)
        // The transcript button is touched only when the data brings a callback: it shows if
        // userTranscriptImage is already set, otherwise it is hidden and unwired. Data without a
        // callback leaves the button as it was.
        chatBarData.onUserTranscript?.also { onUserTranscript ->
            userTranscriptImage?.also {
                transcriptCmp.setImageDrawable(it)
                transcriptCmp.visibility = View.VISIBLE
                transcriptCmp.setOnClickListener {
                    onUserTranscript()
                }
            } ?: run {
                transcriptCmp.visibility = View.GONE
                transcriptCmp.setOnClickListener(null)
            }
        }

    }

    private fun updateAgent(chatBarData: ChatbarData) {
        chatBarData.agentText?.let { agentCmp.text = it }
        // Avatar priority is the data's drawable, then the configured one, then the placeholder;
        // the location falls back to 0.
        val dr = chatBarData.agentDrawable ?: agentCmpConfig.drawableConfig.drawable
        ?: avatarPlaceHolder

        dr?.let {
            updateCmpDrawable(
                agentCmp,
                drawable = it,
                location = agentCmpConfig.drawableConfig.drawableLocation ?: 0
            )
        }
        // Reapplies gravity, text style and padding now that text may be present; the drawable
        // branch does not run because nothing differs.
        onConfigChanged(agentCmp, agentCmpConfig, agentCmpConfig)
    }

    /**
     * Width and height default to the view's Int tag, giving a square AvatarSize or EndSize
     * drawable for the views built here, and otherwise to the drawable's intrinsic size.
     */
    private fun updateCmpDrawable(
        cmpView: TextView,
        drawable: Drawable,
        drWidth: Int = (cmpView.tag as? Int) ?: drawable.intrinsicWidth,
        drHeight: Int = (cmpView.tag as? Int) ?: drawable.intrinsicHeight,
        location: Int = 0
    ) {
        drawable.setBounds(0, 0, drWidth, drHeight)
        cmpView.placeDrawable(drawable, location)
    }

    override var userTranscriptImage: Drawable?
        get() = transcriptCmp.drawable
        set(value) {
            transcriptCmp.setImageDrawable(value)
        }

    override val view: View
        get() = chatBarContainer

    /**
     * Acts only when the container's params are FrameLayout.LayoutParams; createViews gives it
     * LinearLayout.LayoutParams, so until those are replaced this does nothing.
     */
    override fun layoutGravity(gravity: Int) {
        (chatBarContainer.layoutParams as? FrameLayout.LayoutParams)?.apply {
            this.gravity = gravity
        }
    }

    /**
     * Disabling also wipes the agent drawable and both texts, so content shows again only after a
     * fresh updateData.
     */
    override fun enable(enable: Boolean) {
        if (enable.not()) {
            agentCmp.setCompoundDrawables(null, null, null, null)
            agentCmp.text = ""
            endChatCmp.text = ""
        }
        chatBarContainer.visibility(enable)
    }

    /**
     * Only detaches click listeners; texts and drawables stay.
     */
    override fun clear() {
        endChatCmp.clear()
        transcriptCmp.setOnClickListener(null)
    }

    override fun pause() {
        Log.i(TAG, "activating pause")
    }

    override fun setBackground(background: Drawable?) {
        chatBarContainer.background = background
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        chatBarContainer.setPadding(left.getPx(), top.getPx(), right.getPx(), bottom.getPx())
    }

    override fun gravity(gravity: Int) {
        chatBarContainer.gravity = gravity
    }

    /**
     * Like layoutGravity, this applies only to FrameLayout.LayoutParams; each value goes through
     * getPx first.
     */
    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (chatBarContainer.layoutParams as? FrameLayout.LayoutParams).apply {
            this?.rightMargin = right.getPx()
            this?.bottomMargin = bottom.getPx()
            this?.leftMargin = left.getPx()
            this?.topMargin = top.getPx()
        }
    }

    companion object {
        const val TAG = "Chatbar"
        private val AvatarSize = 35.getPx()
        private val EndSize = 25.getPx()
    }

    /**
     * Runs after the property initializers above, so context and the placeholder are ready; every
     * lateinit view is assigned here.
     */
    init {
        createViews()
    }

    private fun createViews() {

        endChatCmp = EndChatView(context)

        agentCmp = AppCompatTextView(context).apply {
            // Zero width with weight 0.7, against the container's weightSum of 1 and EndChatView's
            // 0.3, splits the leftover width about 70/30 after the transcript button. The end
            // margin of 8 is raw pixels.
            val agentParam = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    weight = 0.7f
                    MarginLayoutParamsCompat.setMarginEnd(this, 8)
                }
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = agentParam
            isClickable = false
            // Read by updateCmpDrawable as the avatar's width and height.
            tag = AvatarSize
        }

        transcriptCmp = AppCompatImageButton(context).apply {
            val transcriptParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                MarginLayoutParamsCompat.setMarginEnd(this, 8)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            layoutParams = transcriptParams
            contentDescription = context.getString(R.string.open_email_transcript_form_cd)
            background = ContextCompat.getDrawable(context, android.R.color.transparent)
            // Stays hidden until updateData sees both a transcript callback and an image.
            visibility = View.GONE
        }

        chatBarContainer = LinearLayout(context).apply {
            val chatBarParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            weightSum = 1f
            layoutParams = chatBarParams
            addView(agentCmp)
            addView(transcriptCmp)
            addView(endChatCmp)
            isClickable = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

    }

    /**
     * Frame taking the remaining 30% of weighted width, right-aligned. Its inner label is the view
     * that configEndCmp styles, while the frame itself receives the end-chat click.
     */
    inner class EndChatView(context: Context) : FrameLayout(context) {
        lateinit var endView: TextView
        var text: CharSequence
            get() = endView.text
            set(value) {
                endView.text = value
            }
        /**
         * Pending end-chat styling set by configEndCmp; it defaults to doing nothing.
         */
        var applyConfig: () -> Unit = {}


        init {
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    weight = 0.3f
                    gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                }

            endView = AppCompatTextView(context).apply {
                val endViewParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                }
                layoutParams = endViewParams

                gravity = Gravity.RIGHT
                // Read by updateCmpDrawable as the end drawable's size.
                tag = EndSize
            }
            addView(endView)
            isClickable = true
        }

        /*
        * Applies the end chat text (or a content description when there is none),
        * the pending configuration and the end chat click action.
        * */
        fun update(chatBarData: ChatbarData) {
            // A null or blank text leaves the previous label in place and only sets the content
            // description.
            chatBarData.endChatText?.let {
                it.takeIf { it.isNotBlank() }?.let {
                    text = it
                } ?: run {
                    endView.contentDescription = context.getString(R.string.end_chat_cd)
                }
            } ?: run {
                endView.contentDescription = context.getString(R.string.end_chat_cd)
            }

            applyConfig()

            // The click disables the frame before running the callback, so later taps are ignored
            // while it stays disabled. Data without a callback keeps the existing listener.
            chatBarData.onEndChat?.also {
                setOnClickListener { v ->
                    v.isEnabled = false
                    it()
                }
            }
        }

        fun clear() {
            setOnClickListener(null)
        }
    }
}
