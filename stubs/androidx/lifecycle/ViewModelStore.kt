// Stand-in for androidx.lifecycle's ViewModelStore: the view models of one owner, by key.
package androidx.lifecycle

open class ViewModelStore {
  private val map = HashMap<String, ViewModel>()

  internal fun put(key: String, viewModel: ViewModel) {
    map.put(key, viewModel)?.clear()
  }

  internal operator fun get(key: String): ViewModel? = map[key]

  fun clear() {
    map.values.forEach { it.clear() }
    map.clear()
  }
}
