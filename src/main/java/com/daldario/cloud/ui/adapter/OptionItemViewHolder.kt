package com.daldario.cloud.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.ui.views.OptionActionListener
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatter

/**
 * Default class for construction of view holders used for displaying bot responses. Provides
 * functionality for fetching icon images from the internet if they are specified as URL in the bot
 * response, or setting up a default icon if not.
 *
 */
@Deprecated(
    message = "Will be removed in a future release"
)
class OptionItemViewHolder internal constructor(
    itemView: View,
    optionActionId: Int,
    private val markdownFormatter: MarkdownFormatter?
) :
    OptionBaseViewHolder(itemView) {
    private var option: QuickOption? = null
    internal val textView: TextView = itemView.requireViewById(optionActionId)
    internal var listener: OptionActionListener? = null
    private var optionChannelType: Int = 0
    private var getDrawableFun: (Context.(Int) -> Drawable?)? = null

    /**
     * Built with the primary constructor only, the channel type stays 0 and there is no drawable
     * function, so no icon is ever applied.
     */
    internal constructor(
        itemView: View,
        optionActionId: Int,
        optionChannelType: Int,
        markdownFormatter: MarkdownFormatter?,
        getDrawable: (Context.(Int) -> Drawable?)? = null
    ) : this(itemView, optionActionId, markdownFormatter) {
        this.getDrawableFun = getDrawable
        this.optionChannelType = optionChannelType
    }

    init {
        textView.setOnClickListener {
            // Clicks before the first bind are ignored, because option is still null.
            listener?.onSelected(option ?: return@setOnClickListener, adapterPosition)
        }
    }

    /**
     * Binds a bot response to this view holder.
     *
     * @param quickOption       the [QuickOption] to bind to this view holder.
     * @param optionChannelType the channel type of the option.
     */
    fun bind(quickOption: QuickOption, optionChannelType: Int) {
        this.option = quickOption
        // A null option text is shown as an empty string.
        val text = quickOption.text ?: ""

        // Markdown is applied in place on a SpannableStringBuilder. Without a formatter the plain
        // text is used.
        val messageCS = markdownFormatter?.run {
            val spannable = SpannableStringBuilder(text)
            applyFormat(spannable)
            spannable
        } ?: text

        textView.text = messageCS
        // Channel type 0 means the option has no channel, so no icon is fetched or set.
        if (optionChannelType != 0)
            applyOptionIcon(getDrawableFun, optionChannelType, quickOption.NRchannel.icon, textView)
    }

    override fun clear() {
        clear(textView)
    }
}
