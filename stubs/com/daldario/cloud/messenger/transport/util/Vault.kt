// Stand-in for the transport library's token store (the maker's library is not available).
package com.daldario.cloud.messenger.transport.util

abstract class Vault(val keys: Keys) {
    abstract fun store(key: String, value: String)
    abstract fun fetch(key: String): String?
    abstract fun remove(key: String)

    data class Keys(
        val vaultKey: String,
        val tokenKey: String,
        val authRefreshTokenKey: String,
        val wasAuthenticated: String,
        val customAttributesKey: String,
    )
}
