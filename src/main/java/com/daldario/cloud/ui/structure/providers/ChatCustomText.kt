/*
 * Holds a custom chat text key and a marker annotation for such keys.
 */
package com.daldario.cloud.ui.structure.providers

/**
 * Custom text used for Chat
 */
@Deprecated(message = "Will be removed in future release")
object ChatCustomText {
    /**
     * Kept only in source, so it never reaches bytecode or reflection.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
    annotation class CustomText

    @CustomText
    const val CustomNoAnswerText = "custom_no_answer_text"
}
