/*
 * Lists the scopes that statements and events carry; UnknownScope is their default.
 */
package com.daldario.cloud.core.model

/**
 * Scope a statement or event belongs to. ChatElement packs the ordinal into one decimal digit, so
 * there are at most ten entries.
 */
enum class StatementScope {
    UnknownScope,
    AsyncScope,
    NanoBotScope,
    BoldScope
}
