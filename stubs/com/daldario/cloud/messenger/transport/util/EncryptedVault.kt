// Stand-in for the transport library's default vault (the maker's library is not available). It
// keeps the session values in the app's private SharedPreferences.
package com.daldario.cloud.messenger.transport.util

import android.content.Context

class EncryptedVault(keys: Keys = Keys("messenger_vault", "token", "auth_refresh_token", "was_authenticated", "custom_attributes")) :
    Vault(keys) {

    private val preferences
        get() = checkNotNull(context) { "EncryptedVault.setContext was not called" }
            .getSharedPreferences(keys.vaultKey, Context.MODE_PRIVATE)

    override fun store(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun fetch(key: String): String? = preferences.getString(key, null)

    override fun remove(key: String) = preferences.edit().remove(key).apply()

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun setContext(context: Context) {
            this.context = context.applicationContext ?: context
        }
    }
}
