/*
 * Shared markdown formatter instance created with all three options set to false.
 */
package com.daldario.cloud.ui.views.formatter.markdown

internal object InputFieldMarkdownFormatter : MarkdownFormatter(
    MarkdownFormatterOptions(
        false,
        false,
        false
    )
)
