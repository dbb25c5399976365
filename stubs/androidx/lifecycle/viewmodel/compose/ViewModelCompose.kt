// Stand-in for androidx.lifecycle's viewmodel-compose: the owner's view model of a class.
package androidx.lifecycle.viewmodel.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The owner has no default here; Compose takes LocalViewModelStoreOwner when none is given.
 */
@Composable
inline fun <reified VM : ViewModel> viewModel(viewModelStoreOwner: ViewModelStoreOwner, factory: ViewModelProvider.Factory? = null): VM =
  (if (factory == null) ViewModelProvider(viewModelStoreOwner) else ViewModelProvider(viewModelStoreOwner, factory)).get(VM::class.java)
