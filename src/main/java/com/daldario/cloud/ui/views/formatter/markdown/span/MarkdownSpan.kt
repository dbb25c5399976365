package com.daldario.cloud.ui.views.formatter.markdown.span

/**
 * Each span produces its Compose counterpart when spanned text is converted for a composable.
 */
internal interface MarkdownSpan {

    /**
     * Return the Jetpack Compose equivalent annotation to the underlying span implementation.
     */
    fun toComposeAnnotation(): Any
}
