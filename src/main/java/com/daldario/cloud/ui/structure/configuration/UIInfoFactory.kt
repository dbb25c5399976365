/*
 * Implementers override info() to supply their own layout.
 */
package com.daldario.cloud.ui.structure.configuration

/**
 * Gives the layout a provider inflates and the id of its active view; by default no layout (0).
 */
interface UIInfoFactory {
    fun info(): ViewInfo = ViewInfo(0)
}
