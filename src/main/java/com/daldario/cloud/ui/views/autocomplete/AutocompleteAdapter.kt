/*
 * Feeds suggestion rows to the autocomplete popup and reaches that popup through reflection.
 * Suggestions arrive through update, the uiConfig's override factory builds and fills the rows,
 * and the filter passes every item through.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.content.Context
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * The suggestion rows of [CustomedAutocompleteTextView]. The provider already picked the
 * suggestions, so the filter keeps them all.
 */
internal class AutocompleteAdapter(context: Context, @LayoutRes val row: Int) : BaseAdapter(), Filterable {

    /**
     * Replacing uiConfig does not notify the list; the change takes effect on the next getView.
     */
    var uiConfig = CustomedAutocompleteUIConfig.SuggestionUIConfig(context)
    private var items: List<Spannable> = emptyList()

    fun update(suggestions: List<Spannable>) {
        items = suggestions
        notifyDataSetChanged()
    }

    fun clear() = update(emptyList())

    override fun getCount() = items.size

    override fun getItem(position: Int): Spannable = items[position]

    /**
     * Ids are positions, so they change when the list is replaced.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * A recycled row is reused, and both new and recycled rows are filled again for this position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView ?: uiConfig.overrideFactory.create(parent.context, parent)).also {
            uiConfig.overrideFactory.update(it, items[position], uiConfig.rowStyleConfig)
        }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            values = items
            count = items.size
        }

        // Only notifies the list; the items are never replaced by the results.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) = notifyDataSetChanged()
    }
}

/**
 * The popup window of an [AutoCompleteTextView], which the platform keeps private.
 */
internal fun internalPopup(view: AutoCompleteTextView): PopupWindow? = runCatching {
    // Reads the private mPopup field of AutoCompleteTextView, then the ListPopupWindow's own
    // mPopup. A missing field, denied access or a failed cast makes the result null.
    val listPopup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(view)
    ListPopupWindow::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(listPopup) as PopupWindow
}.getOrNull()
