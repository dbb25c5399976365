// Stand-in for androidx.lifecycle's ViewModelProvider: gives the store's view model of a class, made by the factory
// the first time.
package androidx.lifecycle

open class ViewModelProvider(private val store: ViewModelStore, private val factory: Factory) {
  /**
   * Always NewInstanceFactory here; ViewModelProvider uses the owner's default factory when it has
   * one.
   */
  constructor(owner: ViewModelStoreOwner) : this(owner.viewModelStore, NewInstanceFactory())
  constructor(owner: ViewModelStoreOwner, factory: Factory) : this(owner.viewModelStore, factory)

  interface Factory {
    fun <T : ViewModel> create(modelClass: Class<T>): T
  }

  /** Makes a view model through its no-argument constructor. */
  open class NewInstanceFactory : Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()
  }

  operator fun <T : ViewModel> get(modelClass: Class<T>): T {
    val name = modelClass.canonicalName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
    val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$name"
    val existing = store[key]
    if (modelClass.isInstance(existing)) return modelClass.cast(existing)!!
    return factory.create(modelClass).also { store.put(key, it) }
  }
}
