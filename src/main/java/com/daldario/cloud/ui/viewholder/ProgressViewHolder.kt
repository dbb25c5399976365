package com.daldario.cloud.ui.viewholder

import android.view.View
import com.daldario.cloud.ui.viewholder.base.ChatComponentViewHolder

/**
 * The "loading" row of the chat list; it shows its layout and binds no data.
 */
class ProgressViewHolder(view: View) : ChatComponentViewHolder(view)
