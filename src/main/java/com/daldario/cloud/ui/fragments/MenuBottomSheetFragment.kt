/*
 * Builder collects items, and build hands a copy of them to the fragment. onCreateView turns each
 * item into a row inside a vertical LinearLayout, which it returns as the view. Items whose id has
 * no row layout are left out.
 */
package com.daldario.cloud.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDialogFragment
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.databinding.MenuItemAttachFileBinding
import com.daldario.cloud.ui.databinding.MenuItemAttachMediaBinding
import com.daldario.cloud.ui.databinding.MenuItemAttachPhotoBinding
import com.daldario.cloud.ui.databinding.MenuItemAttachVideoBinding

/**
 * A menu sheet listing the items added through [Builder], each as its attach row layout (chosen by
 * the item's id), with its title and icon. A click runs the item's action and closes the menu.
 */
class MenuBottomSheetFragment internal constructor(private val items: List<Item>) : AppCompatDialogFragment() {

    internal class Item(val id: Int, val title: String, val icon: Int, val onClick: () -> Unit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val menu = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        items.forEach { item ->
            val (row, title, icon) = inflateRow(inflater, menu, item.id) ?: return@forEach
            title.text = item.title
            icon.setImageResource(item.icon)
            row.setOnClickListener {
                item.onClick()
                dismiss()
            }
            // Rows keep the list order, since each is appended as its item is visited.
            menu.addView(row)
        }
        return menu
    }

    private fun inflateRow(inflater: LayoutInflater, parent: ViewGroup, id: Int): Triple<View, TextView, ImageView>? =
        when (id) {
            // Rows are inflated without attaching, so the menu's layout params apply, and the loop
            // adds them itself. Each binding yields the row root, its title view and its icon.
            R.id.attach_file -> MenuItemAttachFileBinding.inflate(inflater, parent, false).run { Triple(root, attachFile, icon) }
            R.id.attach_media -> MenuItemAttachMediaBinding.inflate(inflater, parent, false).run { Triple(root, attachMedia, icon) }
            R.id.attach_photo -> MenuItemAttachPhotoBinding.inflate(inflater, parent, false).run { Triple(root, attachPhoto, icon) }
            R.id.attach_video -> MenuItemAttachVideoBinding.inflate(inflater, parent, false).run { Triple(root, attachVideo, icon) }
            else -> null
        }

    class Builder {
        private val items = mutableListOf<Item>()

        /**
         * Returns the same builder for chaining; items appear in the order they were added.
         */
        fun addItem(id: Int, title: String, @DrawableRes icon: Int, onClick: () -> Unit): Builder = apply {
            items.add(Item(id, title, icon, onClick))
        }

        /**
         * Copies the list, so items added after build do not change the built menu.
         */
        fun build(): AppCompatDialogFragment = MenuBottomSheetFragment(items.toList())
    }
}
