/*
 * Deprecated FrameLayout that shows quick options in a RecyclerView laid out by a flexbox manager.
 * The adapter comes from setOptionsAdapter, which registers a selection listener that asks for a
 * new layout. setItems passes items on only once a QuickOptionsAdapter is attached, so items set
 * before that are dropped. clear scrolls to the top and then empties the list.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.ui.adapter.QuickOptionsAdapter
import com.daldario.cloud.ui.views.OptionActionListener
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

@Deprecated("Will be removed in a future release")
open class ChatElementOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ChatElementOptionsAdapter {

    protected var recyclerView: RecyclerView
    init {
        // Sets full-width, wrap-height, centered params only when no params are set yet.
        if (layoutParams == null) {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
        // Options wrap onto new lines and are packed toward the end edge, and each line's items
        // align to their end.
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.alignItems = AlignItems.FLEX_END
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_END
        recyclerView = RecyclerView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.END
            )
            // With splitting off, touches are not sent to two options at once, so a multi-touch
            // cannot select two options together.
            isMotionEventSplittingEnabled = false
            isLongClickable = false
        }
        recyclerView.layoutManager = flexboxLayoutManager
        addViews()
    }

    private fun addViews() {
        addView(recyclerView)
    }

    /**
     * A null list becomes an empty list, which is how clear empties the options.
     */
    override fun setItems(dataItems: List<QuickOption>?) {
        val adapter = recyclerView.adapter
        if (adapter is QuickOptionsAdapter) {
            adapter.setItems(dataItems ?: ArrayList())
        }
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        adapter.addOptionSelectedListener(onOptionSelection)
        recyclerView.adapter = adapter
    }

    /**
     * Requests a new layout on every selection. It is used only through setOptionsAdapter, after
     * construction has finished.
     */
    private val onOptionSelection = object : OptionActionListener {
        override fun onSelected(option: QuickOption, position: Int) {
            view.requestLayout()
        }
    }

    /**
     * Scrolls back to the first position before emptying, so the next items start at the top.
     */
    override fun clear() {
        recyclerView.scrollToPosition(0)
        setItems(null)
    }
}
