// Stand-in for androidx.recyclerview's RecyclerView: it creates and binds a holder for every item of its adapter,
// keeps unused holders per view type for reuse, and lets its LayoutManager place the measured children.
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

open class RecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  ViewGroup(context, attrs, defStyleAttr) {

  private val holders = ArrayList<ViewHolder>()
  /**
   * Unbounded per view type here; RecyclerView's pool keeps at most five holders of a type by
   * default.
   */
  private val pool = HashMap<Int, ArrayDeque<ViewHolder>>()
  private var placed: List<Rect> = emptyList()

  var adapter: Adapter<*>? = null
    set(value) {
      field?.host = null
      recycleAll()
      pool.clear()
      field = value
      value?.host = this
      populate()
    }

  var layoutManager: LayoutManager? = null
    set(value) {
      field = value
      populate()
    }

  fun scrollToPosition(position: Int) {
    // Before the first measure this does nothing here; LinearLayoutManager keeps the position and
    // scrolls to it at the next layout.
    val rect = placed.getOrNull(position) ?: return
    // As a linear layout manager does: the least scroll that shows the item whole.
    if (layoutManager?.vertical != false) scrollTo(0, visibleStart(rect.top, rect.bottom, scrollY, height))
    else scrollTo(visibleStart(rect.left, rect.right, scrollX, width), 0)
  }

  private fun visibleStart(start: Int, end: Int, current: Int, size: Int) = when {
    start < current -> start
    end > current + size -> end - size
    else -> current
  }

  /** Puts every holder back in the pool and builds the children again from the adapter. */
  internal fun populate() {
    recycleAll()
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as Adapter<ViewHolder>? ?: return
    if (layoutManager == null) return
    for (position in 0 until adapter.itemCount) {
      val type = adapter.getItemViewType(position)
      val holder = pool[type]?.removeFirstOrNull() ?: adapter.onCreateViewHolder(this, type).also { it.itemViewType = type }
      holder.adapterPosition = position
      adapter.onBindViewHolder(holder, position)
      holders += holder
      addView(holder.itemView)
    }
  }

  private fun recycleAll() {
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as Adapter<ViewHolder>?
    holders.forEach { holder ->
      removeView(holder.itemView)
      adapter?.onViewDetachedFromWindow(holder)
      adapter?.onViewRecycled(holder)
      holder.adapterPosition = NO_POSITION
      pool.getOrPut(holder.itemViewType) { ArrayDeque() } += holder
    }
    holders.clear()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val manager = layoutManager ?: return setMeasuredDimension(suggestedMinimumWidth, suggestedMinimumHeight)
    val unbounded = { spec: Int -> MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.UNSPECIFIED) }
    val childWidthSpec = if (manager.vertical) widthMeasureSpec else unbounded(widthMeasureSpec)
    val childHeightSpec = if (manager.vertical) unbounded(heightMeasureSpec) else heightMeasureSpec
    val children = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
    children.forEach { measureChildWithMargins(it, childWidthSpec, 0, childHeightSpec, 0) }
    val space = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
    placed = manager.arrange(children, if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else space)
    val contentWidth = placed.maxOfOrNull { it.right } ?: 0
    val contentHeight = placed.maxOfOrNull { it.bottom } ?: 0
    setMeasuredDimension(
      resolveSize(maxOf(contentWidth + paddingLeft + paddingRight, suggestedMinimumWidth), widthMeasureSpec),
      resolveSize(maxOf(contentHeight + paddingTop + paddingBottom, suggestedMinimumHeight), heightMeasureSpec)
    )
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val children = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
    placed = layoutManager?.arrange(children, r - l - paddingLeft - paddingRight) ?: return
    children.forEachIndexed { i, child ->
      placed[i].let { child.layout(it.left + paddingLeft, it.top + paddingTop, it.right + paddingLeft, it.bottom + paddingTop) }
    }
  }

  override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is MarginLayoutParams

  override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

  override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = MarginLayoutParams(context, attrs)

  override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
    if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)

  abstract class Adapter<VH : ViewHolder> {
    // One host only: a second RecyclerView takes over the notify calls, whereas RecyclerView's
    // adapter informs every view it is attached to.
    internal var host: RecyclerView? = null

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindViewHolder(holder: VH, position: Int)

    abstract fun getItemCount(): Int

    /** Read as a property by Kotlin callers, as the Java original allows. */
    val itemCount: Int
      @JvmName("itemCount") get() = getItemCount()

    open fun getItemViewType(position: Int): Int = 0

    open fun getItemId(position: Int): Long = NO_ID

    open fun onViewRecycled(holder: VH) {}

    open fun onViewDetachedFromWindow(holder: VH) {}

    fun notifyDataSetChanged() = changed()

    // Each notify call rebinds every item here; RecyclerView updates only the positions named.
    fun notifyItemInserted(position: Int) = changed()

    fun notifyItemRemoved(position: Int) = changed()

    fun notifyItemRangeChanged(positionStart: Int, itemCount: Int) = changed()

    private fun changed() {
      host?.run { populate(); requestLayout() }
    }
  }

  abstract class ViewHolder(@JvmField val itemView: View) {
    var adapterPosition: Int = NO_POSITION
      internal set
    internal var itemViewType = 0
  }

  /** Places the measured children; positions are relative to the padded content area. */
  abstract class LayoutManager {
    internal open val vertical = true

    internal abstract fun arrange(children: List<View>, width: Int): List<Rect>
  }

  companion object {
    const val NO_POSITION = -1
    const val NO_ID = -1L
  }
}
