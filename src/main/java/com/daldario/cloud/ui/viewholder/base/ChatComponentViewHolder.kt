/*
 * The base row type of the chat list; its bind and clear do nothing until a subclass overrides
 * them.
 */
package com.daldario.cloud.ui.viewholder.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the chat list; [clear] makes it ready for reuse.
 */
open class ChatComponentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind() {}
    open fun clear() {}
}
