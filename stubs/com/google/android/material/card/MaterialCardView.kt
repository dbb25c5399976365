// Stand-in for Google Material's MaterialCardView: a FrameLayout card with a 1dp outline in its stroke colour.
package com.google.android.material.card

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

open class MaterialCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  FrameLayout(context, attrs, defStyleAttr) {

  private val strokePaint = Paint().apply {
    style = Paint.Style.STROKE
    // One dp wide from the start, unlike Material, whose stroke width defaults to zero, so a
    // colour alone draws no outline there.
    strokeWidth = resources.displayMetrics.density
    color = 0
  }

  fun setStrokeColor(color: Int) {
    strokePaint.color = color
    invalidate()
  }

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
    val inset = strokePaint.strokeWidth / 2
    canvas.drawRect(inset, inset, width - inset, height - inset, strokePaint)
  }
}
