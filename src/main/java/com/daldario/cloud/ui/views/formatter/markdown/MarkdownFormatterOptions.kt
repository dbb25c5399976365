/*
 * Flags that switch highlight detection, delimiter deletion and code-block paragraph alignment.
 */
package com.daldario.cloud.ui.views.formatter.markdown

internal data class MarkdownFormatterOptions(
    val applyHighlight: Boolean = true,
    val removeDelimiters: Boolean = true,
    val codeBlockParagraphAlignment: Boolean = true,
)
