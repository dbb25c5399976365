// Stand-in for androidx.lifecycle's ViewModel: state kept in a ViewModelStore, told when the store is cleared.
package androidx.lifecycle

abstract class ViewModel {
  protected open fun onCleared() {}

  internal fun clear() = onCleared()
}
