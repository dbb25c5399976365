package com.daldario.cloud.ui.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.core.utils.weakRef
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.core.IncomingElementEvent
import com.daldario.cloud.ui.structure.configuration.QuickReplyUIProvider
import com.daldario.cloud.ui.views.OptionActionListener
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatter
import com.google.android.material.card.MaterialCardView

import java.lang.ref.WeakReference

/**
 * Adapter class used for displaying bot responses in the form of pick list options. Uses [OptionItemViewHolder]s to show the options.
 *
 * @param quickOptions The initial options to be shown to the customer.
 * @param chatStatement The chat statement containing the bot response options.
 * @param quickOptionUIProvider the quickOptionUIProvider to get the options UI configuration
 * @param eventListener the listener which is operates the platform internal service events.
 * @param markdownEnabled flag to indicate if markdown is enabled at the app level
 */
@Deprecated(
    message = "Will be removed in a future release"
)
class QuickOptionsAdapter(
    private var quickOptions: List<QuickOption>?,
    private var chatStatement: ChatStatement,
    private val quickOptionUIProvider: QuickReplyUIProvider,
    private val eventListener: EventListener,
    private val markdownEnabled: Boolean
) : RecyclerView.Adapter<OptionItemViewHolder>() {

    /**
     * Listeners are held weakly so registering does not keep the caller alive. Collected ones
     * yield null from get() and are skipped.
     */
    private var actionListeners: ArrayList<WeakReference<OptionActionListener>>? = null

    val optionActionListener: OptionActionListener = object : OptionActionListener {
        override fun onSelected(option: QuickOption, position: Int) {
            // Every item is rebound before the selection event and the outside listeners are
            // notified.
            notifyDataSetChanged()
            eventListener.handleEvent(
                "user_action",
                IncomingElementEvent(
                    chatStatement,
                    "quick_option_selection",
                    option
                )
            )
            actionListeners?.forEach {
                it.get()?.onSelected(option, position)
            }
        }
    }

    /**
     * Creates the view holders, which display bot responses in the form of pick list options.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewProviderFactory = quickOptionUIProvider.overrideFactory
        val view = inflater.inflate(
            viewProviderFactory.info().layoutRes,
            parent, false
        )
        // viewType is the option's channel type from getItemViewType, so it becomes the holder's
        // channel type.
        return OptionItemViewHolder(
            view,
            viewProviderFactory.info().innerActiveViewId,
            viewType,
            if (markdownEnabled) MarkdownFormatter() else null,
            viewProviderFactory::generateDefaultChannelImage
        ).also {
            // All holders share this single listener, which forwards selections to the event
            // listener and the registered listeners.
            it.listener = optionActionListener
        }
    }

    /**
     * Bind an option selected listener to the adapter. This is needed when you want to notify your activity/fragment of the
     * quick option selection.
     *
     * @param listener - the implementer of the [OptionActionListener] interface.
     */
    fun addOptionSelectedListener(listener: OptionActionListener) {
        (this.actionListeners ?: ArrayList<WeakReference<OptionActionListener>>().also {
            // The listener list is created lazily on the first registration.
            this.actionListeners = it
        }).add(weakRef(listener))
    }

    /**
     * Binds a bot response to a view holder. The bot response's quick options are contained in a chat statement.
     *
     * @param holder        the view holder to bind the bot response to.
     * @param position      the position of the bot response.
     */
    override fun onBindViewHolder(
        holder: OptionItemViewHolder,
        position: Int
    ) {
        // An out-of-range position is only logged. The card style and margin are still applied to
        // the holder.
        quickOptions?.also { options ->
            if (position in 0 until options.size)
                holder.bind(options[position], getItemViewType(position))
            else Log.e(
                TAG_QuickOptionsAdapter,
                "onBindViewHolder: position is outOfRange ($position/${options.size})"
            )
            // The first item uses startMargin and every later item uses optionsMargin.
            setCardView(holder)
            (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.also { params ->
                params.leftMargin =
                    if (position == 0) quickOptionUIProvider.startMargin else quickOptionUIProvider.optionsMargin
            }
        } ?: Log.e(TAG_QuickOptionsAdapter, "onBindViewHolder: quickOptions list is null")
    }

    private fun setCardView(holder: OptionItemViewHolder) {
        // The stroke is an even blend of black at 25% alpha and the configured colour. With white,
        // 0x3F000000 and 0xFFFFFFFF blend to 0x9F7F7F7F. This assumes the item root is a
        // MaterialCardView, and the cast throws otherwise.
        quickOptionUIProvider.optionsStyleConfig.color?.also { color ->
            // alpha: 63 / 255 = 0.25
            val colorWithAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 63)
            val strokeColor =
                ColorUtils.blendARGB(colorWithAlpha, color, 0.5f)
            (holder.itemView as MaterialCardView).setStrokeColor(strokeColor)
        }
        // TextView.textSize is set in sp.
        quickOptionUIProvider.optionsStyleConfig.size?.also { size ->
            holder.textView.textSize = size.toFloat()
        }
    }

    /**
     * Returns the size of the quick options list.
     */
    override fun getItemCount(): Int = quickOptions?.takeIf { it.isNotEmpty() }?.size ?: 0

    /**
     * Returns the channel type of the option at [position], or 0 if it has none.
     */
    override fun getItemViewType(position: Int): Int {
        // With a null list the view type is 0, meaning no channel.
        val quickOption = quickOptions?.get(position)
        return quickOption?.NRchannel?.channelType ?: 0
    }

    /**
     * Set list of new items to the Adapter.
     */
    fun setItems(
        quickOptions: List<QuickOption>?,
        chatStatement: ChatStatement? = null
    ) {
        // A null list is stored as empty, so later calls see zero items instead of null.
        this.quickOptions = quickOptions ?: arrayListOf()
        // A null statement keeps the current one for selection events.
        if (chatStatement != null) {
            this.chatStatement = chatStatement
        }
        notifyDataSetChanged()
    }

    fun clear() {
        // A fresh ChatStatement replaces the old one, and the list is told it is empty now.
        this.quickOptions = arrayListOf()
        this.chatStatement = ChatStatement()
        notifyDataSetChanged()
    }

    companion object {

        const val TAG_QuickOptionsAdapter = "QuickOptionsAdapter"
    }
}
