// Stand-in for the Intercom SDK's ui helpers: the preview annotation and a reply suggestion.
package io.intercom.android.sdk.ui

@Target(AnnotationTarget.FUNCTION)
annotation class IntercomPreviews

data class ReplySuggestion(val text: String)
