/*
 * Navigation-library activity that records its class in the application's activity list when
 * created and removes it when destroyed. Its content is a splash layout built in code: a
 * horizontal LinearLayout with a two-color radial gradient background and one centered image. All
 * sizes are given in dp and converted to pixels with the display density.
 */
package com.velrelia.ride

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.reactnativenavigation.NavigationActivity

class MainActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mainApplication = application as MainApplication
        // Pairs with removeActivityFromStack in onDestroy, and the application keeps each class at
        // most once.
        mainApplication.addActivityToStack(this::class.java)

        val layout = createSplashLayout()
        layout.filterTouchesWhenObscured = true  // Ignore touches while obscured by another window
        setContentView(layout)
    }

    override fun onDestroy() {
        super.onDestroy()

        val mainApplication = application as MainApplication
        mainApplication.removeActivityFromStack(this::class.java)
    }

    fun createSplashLayout(): LinearLayout {
        val layout = LinearLayout(this)
        layout.gravity = Gravity.CENTER
        val background = GradientDrawable()
        background.colors = intArrayOf(
            resources.getColor(R.color.primary_light),
            resources.getColor(R.color.primary_dark)
        )
        background.gradientType = GradientDrawable.RADIAL_GRADIENT
        // GradientDrawable takes the radius in pixels, so 300 dp is converted first.
        background.gradientRadius = convertDpToPx(300).toFloat()
        layout.background = background
        val image = ImageView(this)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val margin = convertDpToPx(60)
        params.setMargins(margin, 0, margin, 0)
        image.layoutParams = params
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.image_splash))
        layout.addView(image)
        return layout
    }

    private fun convertDpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // Rounds to the nearest pixel, e.g. 60 dp at density 2.625 gives 157.5, which rounds to
        // 158.
        return Math.round(dp.toFloat() * density)
    }
    
}
