package com.daldario.cloud.ui.views.formatter.markdown.span

/**
 * This span is just a flag so that the display composable is able to apply the style
 * and background color to code blocks.
 */
internal class ComposeMarkdownCodeBlockSpan
