package com.daldario.cloud.ui.views.chatelement

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Holds its own ViewModelStore, to be used for the scope of a view holder's items.
 */
internal class ViewHolderViewModelStoreOwner : ViewModelStoreOwner {
    /**
     * Each instance has its own store, so view models are not shared between holders.
     */
    private val _viewModelStore = ViewModelStore()
    override fun getViewModelStore(): ViewModelStore = _viewModelStore
}
