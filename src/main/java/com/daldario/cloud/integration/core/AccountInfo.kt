package com.daldario.cloud.integration.core

/**
 * What a chat knows about the account it runs for; info carries its extra data.
 */
open class AccountInfo(val info: SessionInfo = SessionInfo())
