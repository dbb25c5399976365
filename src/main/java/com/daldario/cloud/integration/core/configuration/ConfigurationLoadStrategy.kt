/*
 * Abstracts how chat settings are fetched for an account, with results wrapped in Result.
 */
package com.daldario.cloud.integration.core.configuration

import com.daldario.cloud.integration.core.AccountInfo

/**
 * Loads the settings of an account's chat.
 */
interface ConfigurationLoadStrategy {
    suspend fun load(account: AccountInfo): Result<ChatSettings>

    /**
     * Loads nothing: every account gets default settings.
     */
    class Default : ConfigurationLoadStrategy {
        // Never fails, and the returned settings have enabled set to false.
        override suspend fun load(account: AccountInfo): Result<ChatSettings> = Result.success(ChatSettings())
    }
}
