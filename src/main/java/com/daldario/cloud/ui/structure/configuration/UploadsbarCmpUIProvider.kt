/*
 * Supplies the uploads strip adapter: create asks overrideFactory for an instance and runs it
 * through the configure chain from UIProvider, with Unit as the data element type since no data is
 * passed to customize. baseConfig uses the constructor context for a background color and a
 * 12-size light text style, then sets padding, centered content, bottom layout gravity and
 * positionInChat, and hides notifications.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.views.UploadsCmpAdapter
import com.daldario.cloud.ui.views.UploadsStrip

/**
 * Customization object providing a [UploadsCmpAdapter].
 * @see UploadsStrip
 */
@Deprecated("Will be removed in future release")
class UploadsbarCmpUIProvider(context: Context) :
    UIProvider<UploadsbarCmpUIProvider.UploadFactory, UploadsCmpAdapter, Unit>() {

    interface UploadFactory {
        /**
         * This default delegates to Default, so an implementation that does not override create
         * still gets an UploadsStrip.
         */
        fun create(context: Context): UploadsCmpAdapter = Default().create(context)

        class Default : UploadFactory {
            override fun create(context: Context): UploadsCmpAdapter = UploadsStrip(context)
        }
    }

    override var overrideFactory: UploadFactory = UploadFactory.Default()

    init {
        baseConfig = { uploadsBar ->
            uploadsBar.setBackground(
                ColorDrawable(
                    ContextCompat.getColor(
                        context,
                        R.color.system_message_back
                    )
                )
            )

            uploadsBar.setTextStyle(
                StyleConfig(
                    12,
                    ContextCompat.getColor(context, R.color.colorTextLight)
                )
            )

            uploadsBar.setPadding(12, 0, 12, 0)
            uploadsBar.gravity(Gravity.CENTER)
            uploadsBar.layoutGravity(Gravity.BOTTOM)
            uploadsBar.positionInChat = 3
            uploadsBar.setShowNotifications(false)

            uploadsBar
        }
    }

    fun create(context: Context): UploadsCmpAdapter = configure(overrideFactory.create(context))

}
