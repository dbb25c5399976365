/*
 * Creates the queue component: create takes a QueueCmpAdapter from overrideFactory and passes it
 * through the inherited configure. The baseConfig set in init styles the adapter with the system
 * message background, light size-12 text, padding and a top position.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat

import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.views.QueueCmpAdapter
import com.daldario.cloud.ui.views.QueueViewImp

@Deprecated(message = "Will be removed in future release")
class QueueCmpUIProvider(context: Context) : UIProvider<QueueCmpUIProvider.QueueFactory, QueueCmpAdapter, Unit>() {

    override var overrideFactory : QueueFactory = QueueFactory.Default()

    init {
        // The lambda captures the constructor's context, so colors are looked up whenever
        // baseConfig runs, not when the provider is built.
        baseConfig = { adapter ->
            adapter.apply {
                setBackground(ColorDrawable(ContextCompat.getColor(context, R.color.system_message_back)))
                setTextStyle(
                    StyleConfig(
                        fontSize = 12,
                        color = ContextCompat.getColor(context, R.color.colorTextLight)
                    )
                )
                setPadding(12, 5, 12, 5)
                locateOnTop()
            }
        }
    }



    fun create (context: Context) = configure(overrideFactory.create(context))


    /**
     * Allows to override the queue component design.
     */
    interface QueueFactory {

        class Default : QueueFactory {

            override fun create(context: Context): QueueCmpAdapter {
                return QueueViewImp(context)
            }
        }

        // The interface default delegates to a new Default, whose override returns a QueueViewImp.
        // Because Default overrides create, this call does not recurse into itself.
        fun create(context: Context): QueueCmpAdapter = Default().create(context)
    }
}
