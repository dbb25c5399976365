/*
 * Base chat settings, which subclasses override with their own UI settings and feature checks.
 */
package com.daldario.cloud.integration.core.configuration

/**
 * Settings of a chat: whether it is enabled, its features, its UI settings and its branding texts.
 */
open class ChatSettings {
    /**
     * Off by default until a loaded configuration sets it.
     */
    var enabled: Boolean = false

    open val uiSettings: Any? = null

    /** Texts by key; a key may map to null when its translation is missing. */
    var branding: Map<String, String?>? = null

    /**
     * Whether the named feature is enabled; null when these settings know no such feature.
     */
    open fun isEnabled(feature: String): Boolean? = null

    /**
     * Falls past a missing or null entry to fallback, then to an empty string; e.g. a key mapped
     * to null with fallback "Hi" gives "Hi".
     */
    fun translate(key: String, fallback: String? = null): String = branding?.get(key) ?: fallback ?: ""
}
