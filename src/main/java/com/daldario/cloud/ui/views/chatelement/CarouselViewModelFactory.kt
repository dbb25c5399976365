/*
 * Builds CarouselViewModel instances with a DataManager, which defaults to DataManager.instance,
 * for the viewModel() lookups in CarouselViewHolder.
 */
package com.daldario.cloud.ui.views.chatelement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.daldario.cloud.core.utils.data.DataManager
import com.daldario.cloud.ui.viewholder.carousel.CarouselViewModel

internal class CarouselViewModelFactory (
    val dataManager: DataManager = DataManager.instance
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts CarouselViewModel or any supertype of it. Any other class
        // throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(CarouselViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CarouselViewModel(dataManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
