package com.daldario.cloud.integration.bot.annotations

/**
 * Describes what a feedback configuration field is used for. Kept at run time on the field, where
 * FeedbackConfiguration's log looks it up through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class FeedbackUse(val description: String)
