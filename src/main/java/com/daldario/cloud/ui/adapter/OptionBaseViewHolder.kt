package com.daldario.cloud.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daldario.cloud.core.utils.data.DataManager
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.core.utils.network.HttpRequest
import com.daldario.cloud.core.utils.network.Response
import com.daldario.cloud.ui.utils.clearCompoundDrawables

/**
 * Base class for construction of view holders used for displaying bot responses. Provides
 * functionality for fetching icon images from the internet if they are specified as URL in the bot
 * response, or setting up a default icon if not.
 *
 */
@Deprecated(
    message = "Will be removed in a future release"
)
abstract class OptionBaseViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Cleans up the view holder for subsequent use (for a different option).
     */
    abstract fun clear()

    /**
     * The icon request of the option shown now. A download that ends after the holder moved on to
     * another option, or was cleared, is not applied.
     */
    private var iconRequest: HttpRequest? = null

    /**
     * Clears the long press event of [view].
     */

    private fun clearLongPress(view: View?) {
        if (view != null) {
            // Returning true consumes the long press, and the pressed state is reset so the view
            // does not stay highlighted.
            view.setOnLongClickListener {
                view.isPressed = false
                true
            }
        }
    }

    // check icon value
    protected fun applyOptionIcon(
        getDrawableFun: (Context.(Int) -> Drawable?)? = null,
        channelType: Int,
        iconUrl: String?,
        container: TextView
    ) {
        iconRequest = null
        if (iconUrl != null) {
            val imageRequest = HttpRequest(iconUrl, iconUrl, isCacheable = true).also { iconRequest = it }
            // Any data sets the downloaded bitmap. A null response or missing data falls back to
            // the default drawable, and only a reported error is logged.
            val httpResponseCallback = fun(response: Response<Bitmap>?) {
                if (iconRequest !== imageRequest) return
                response?.data?.let {
                    setOptionIcon(
                        BitmapDrawable(itemView.resources, it),
                        container
                    )
                } ?: run {
                    if (response?.error != null) {
                        Log.e("Channeling", "image download error")
                    }
                    val drawable = getDrawableFun?.invoke(itemView.context, channelType)

                    drawable?.let { setOptionIcon(drawable, container) }
                }
            }
            val call = DataManager.instance.downloadImage(imageRequest, httpResponseCallback)

            // A null call means the download was not started, so the default drawable is applied
            // straight away.
            if (call == null) {
                val drawable = getDrawableFun?.invoke(itemView.context, channelType)

                drawable?.let { setOptionIcon(drawable, container) }
            }
        } else {
            val drawable = getDrawableFun?.invoke(itemView.context, channelType)

            drawable?.let { setOptionIcon(drawable, container) }
        }
    }

    private fun setOptionIcon(
        drawable: Drawable,
        container: TextView
    ) {
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here. The icon
        // is always 30 by 30 after getPx conversion.
        drawable.setBounds(0, 0, getPx(30), getPx(30))
        container.setCompoundDrawables(drawable, null, null, null)
        itemView.requestLayout()
    }

    /**
     * Resets text and the compound icon so a recycled holder shows nothing from its previous
     * option.
     */
    protected fun clear(textView: TextView?) {
        iconRequest = null
        textView?.text = ""
        textView?.clearCompoundDrawables()
    }

    init {
        // From Android R onward, the first child of a ViewGroup item gets the long-press handler,
        // otherwise the item view itself does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) clearLongPress(
            (itemView as? ViewGroup)?.getChildAt(
                0
            ) ?: itemView
        )
    }
}
