/*
 * A mutable style holder whose three values all default to null; empty() returns a new instance on
 * each call.
 */
package com.daldario.cloud.ui.structure.configuration

import android.graphics.Typeface

/**
 * The text style a view applies: [size] in sp, [color] and [typeface]; what is null is left as is.
 */
class StyleConfig @JvmOverloads constructor(fontSize: Int? = null, var color: Int? = null, var typeface: Typeface? = null) {
    /**
     * The constructor's fontSize parameter is stored here as size.
     */
    var size: Int? = fontSize

    companion object {
        @JvmStatic
        fun empty() = StyleConfig()
    }
}
