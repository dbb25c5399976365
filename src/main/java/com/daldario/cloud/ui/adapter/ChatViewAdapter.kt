package com.daldario.cloud.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.CarouselElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.DatestampElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.DividedSystemMessageElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.IncomingElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.IncomingFileAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.IncomingImageAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.IncomingVideoAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingFileAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingImageAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingVideoAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.QuickRepliesElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.RemovableSystemMessageElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.SystemMessageElement
import com.daldario.cloud.ui.structure.elements.ElementControllerFactory
import com.daldario.cloud.ui.viewholder.DatestampHeaderViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatComponentViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * Adapter logic for [RecyclerView] to work with [ChatElement]s. One `ChatElement` results in one view.
 */
@Deprecated(message = "Will be removed in a future release")
open class ChatViewAdapter : RecyclerView.Adapter<ChatComponentViewHolder> {

    private val logTag = ChatViewAdapter::class.simpleName

    // index representing a loading element in the list
    internal val loadingElementType = 1111

    // raw list of chat elements to be handled by ViewHolders
    protected var chatElements: MutableList<ChatElement> = ArrayList()

    // tail of the chat element list for insertions (loading)
    private val insertionPos get() = chatElements.size

    // index where the loading indicator will be rendered
    private var loadingPosition = -1

    // indicator telling the [RecyclerView] to currently indicate loading operation
    var loading: Boolean = false
        private set

    // placeholder element held in the list while loading is shown
    private val loadingElement: ChatElement = object : ChatElement(loadingElementType, scope = StatementScope.UnknownScope) {
        // The loading placeholder is recognised by this eId when it is removed, so no real element
        // should carry the same eId.
        override var eId: String = loadingElementType.toString()
    }

    // produces the UI controllers used by the view holders of the elements
    protected var elementControllerFactory: ElementControllerFactory? = null

    /**
     * Copies the elements of [adapter] and uses [factory] for producing element controllers.
     */
    constructor(adapter: ChatViewAdapter, factory: ElementControllerFactory?) : super() {
        // Only the element list is copied; the loading flag and loadingPosition start at their
        // defaults, and the factory comes from the argument.
        chatElements.addAll(adapter.chatElements)
        elementControllerFactory = factory
    }

    /**
     * Preferred constructor with the element factory for future element's production
     */
    constructor(controllerFactory: ElementControllerFactory) : super() {
        elementControllerFactory = controllerFactory
    }

    /**
     * Clear animation after detaching the specified holder from the window.
     */
    override fun onViewDetachedFromWindow(holder: ChatComponentViewHolder) {
        holder.itemView.clearAnimation()
    }

    /**
     * Clear animation before recycling the specified holder.
     */
    override fun onViewRecycled(holder: ChatComponentViewHolder) {
        holder.itemView.clearAnimation()
        holder.clear()
    }

    /**
     * Translates [viewType] to [StatementScope]
     *
     * @param viewType to convert
     */
    private fun toScope(viewType: Int) = ChatElement.valueToScope(viewType)

    /**
     * Produces a [UIElementController] used for the specified [viewType]
     *
     * @param viewType used by the element to get the specific [UIElementController]
     */
    protected fun produceController(viewType: Int): UIElementController =
        elementControllerFactory!!.produceController(toScope(viewType))

    /**
     * Determine viewType from [ChatElementType]. Loading element is extra.
     *  @param viewType from the element created by the type
     */
    protected fun parseViewType(viewType: Int) = when (viewType) {
        // 1111 passes through unchanged; every other value is mapped by ChatElement.valueToType.
        loadingElementType -> loadingElementType
        else -> ChatElement.valueToType(viewType)
    }

    /**
     * Creates specific [ChatComponentViewHolder] for the specific type and Scope.
     * @param parent determine margins, layouts
     * @param viewType to decide the specific child of abstracted [ChatComponentViewHolder]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatComponentViewHolder  {
        val type = parseViewType(viewType)
        // The raw viewType, not the parsed type, is passed on, because the scope is read from it
        // through valueToScope.
        val serviceController = produceController(viewType)
        val valueUiProvider = serviceController.elementUIProvider
        return when (type) { // todo clean this up and make it some kind of id registry
            OutgoingElement, OutgoingImageAttachmentElement, OutgoingVideoAttachmentElement, OutgoingFileAttachmentElement // outgoing
            -> valueUiProvider.outgoingUIProvider.internal_getOutgoingViewHolder(parent.context, serviceController)
            RemovableSystemMessageElement, SystemMessageElement // system
            -> valueUiProvider.systemUIProvider.internal_getSystemViewHolder(parent.context, type, serviceController)
            DividedSystemMessageElement -> valueUiProvider.dividedSystemUIProvider.internal_getSystemViewHolder(parent.context, serviceController)
            CarouselElement // carousel
                -> valueUiProvider.incomingUIProvider.carouselUIProvider.getCarouselViewHolder(parent, serviceController)
            IncomingElement, IncomingImageAttachmentElement, IncomingVideoAttachmentElement, IncomingFileAttachmentElement // incoming
            -> valueUiProvider.incomingUIProvider.internal_getIncomingViewHolder(parent.context, serviceController)
            DatestampElement // date divider
            -> DatestampHeaderViewHolder(
                valueUiProvider.getDatestampUIProvider().overrideFactory.create(parent.context, parent),
                serviceController)
            QuickRepliesElement // quick reply
            -> valueUiProvider.incomingUIProvider.quickReplyUIProvider.internal_getQuickOptionsViewHolder(
                parent.context,
                serviceController
            )
            // Matches the value getItemViewType returns for the loading position.
            loadingElementType ->
                valueUiProvider.getProgressViewHolder(
                    inflate(
                        valueUiProvider.overrideFactory.waitingProgressInfo().layoutRes,
                        parent
                    )
                )
            else -> { // dummy possibility
                // An unknown type still gets a holder showing placeholder text, since
                // onCreateViewHolder must return a holder.
                Log.w("ChatRecycler", "onCreateViewHolder: Unknown chat element")
                ChatComponentViewHolder(TextView(parent.context).apply { text = "UNKNOWN_ELEMENT_MESSAGE" })
            }
        }
    }

    /**
     * Obtains specific view by inflating in a [LayoutInflater]
     *
     * @param layout to "send"
     * @param parent to extract a `LayoutInflater` from
     */
    protected fun inflate(@LayoutRes layout: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    /**
     * Method used for binding content to the provided [ChatComponentViewHolder] according to the given position.
     * Calls corresponding bind procedure in the [ChatElementViewHolder] specified.
     *
     * @param holder to be binded with a [ChatElement].
     * @param position in the element list to recover from.
     */
    override fun onBindViewHolder(holder: ChatComponentViewHolder, position: Int) {
        // Only element holders receive the element and the last removable position; other holders
        // bind with no data.
        when (holder) {
            is ChatElementViewHolder -> holder.bind(chatElements[position], position, getLastUnremovablePosition())
            else -> holder.bind()
        }
    }

    /**
     * Initial loading element update with custom position after filtering a list.
     *
     * @param position where the loading indicator is rendered after filtering.
     */
    @JvmOverloads
    @Synchronized
    fun updateLoading(showLoading: Boolean, position: Int = insertionPos) { // add / remove animation
        val oldLoading = loading
        loading = showLoading
        // Only a false-to-true change inserts, so repeated calls with true never add a second
        // placeholder.
        if (showLoading && !oldLoading) {
            Log.d(logTag, "adding loadingElement to position $position, loading set to $showLoading")
            loadingPosition = position
            chatElements.add(position, loadingElement)
            notifyItemInserted(position)
        } else if (!showLoading && oldLoading && loadingPosition >= 0) {
            // Removal needs a recorded position, and the element there is taken out only if it
            // still has the placeholder eId.
            Log.v(logTag, "removing loadingElement from position $position, loading set to $showLoading")
            // remove loading element; animate removal
            loadingPosition.takeIf { chatElements[it].eId == loadingElementType.toString() }
                ?.let {
                    chatElements.removeAt(it)
                    notifyItemRemoved(loadingPosition)
                }
            // Reset in every case, so the next true call records a fresh position.
            loadingPosition = -1
        }
    }

    /**
     * Item ID taken from the hash of the element's eId, falling back to the position.
     */
    override fun getItemId(position: Int): Long {
        // Different eIds can share a hash, so ids are not guaranteed unique; an out-of-range
        // position falls back to the position itself.
        return chatElements.getOrNull(position)?.eId?.hashCode()?.toLong() // todo maybe eId should be Int
            ?: (position.toLong())
    }

    /**
     * Return viewtype value of the element at the specified [position].
     * Operates with loading element, when `loading` indicator is up.
     *
     * @param position where the element is located
     * @return the `value` corresponding to an [ChatElementViewHolder] thats constructible by this adapter
     */
    override fun getItemViewType(position: Int): Int =
        if (loading && position == loadingPosition) loadingElementType
        else chatElements[position].elementValue()

    /**
     * Number of elements to render, the loading placeholder included.
     */
    override fun getItemCount(): Int = chatElements.count()

    /**
     * Get position of the last element marked as removable.
     *
     * @return that position, or -1 if there is none
     */
    private fun getLastUnremovablePosition(): Int =
        if (itemCount == 0)
            -1
        else with (chatElements.listIterator(chatElements.size)) {
            // Walks backward from the end of the list.
            while (hasPrevious()) {
                // After previous(), nextIndex() is the index of the element just returned: with
                // size 3 and the last element removable, this returns 2.
                if (previous().isRemovable) return nextIndex()
            }
            -1
        }

    /**
     * refresh binding for recycler
     *
     * @param from position the refreshed range starts near
     */
    fun refresh(from: Int) {
        if (insertionPos > 0) {
            // The range starts two positions before from, clamped to 0: from 5 starts at 3, from 1
            // at 0. The second argument is an item count, here list size minus one.
            notifyItemRangeChanged((if (from > 1) from - 2 else 0), chatElements.count() - 1)
        }
    }

    /**
     * Replace the held elements with a new pack of elements
     *
     * @param elements new elements
     * @return number of held elements
     */
    open fun amend(elements: List<ChatElement>): Int {
        // Stores a copy, so later changes to the caller's list are not seen; nothing is notified
        // here, so the caller must signal the change.
        chatElements = ArrayList(elements)
        return chatElements.count()
    }

    companion object {

        /**
         * Returns the [elements] that the adapter doesn't hold yet.
         */
        infix fun ChatViewAdapter.diffFromElements(elements: List<ChatElement>): List<ChatElement> =
            mutableListOf<ChatElement>().also {
                it.addAll(elements)
                // removeAll drops every occurrence equal to any held element: elements [a, b, a]
                // against held [a] yields [b].
                it.removeAll(chatElements)
            }
    }
}
