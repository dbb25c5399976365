/*
 * Describes a messenger deployment's account and the sign-in result that goes with it. The copy
 * constructor takes session info from any AccountInfo. From a plain AccountInfo it leaves
 * deploymentId and domain empty, logging null, no custom attributes and no authentication info.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.SessionInfo

/**
 * A messenger deployment's account. domain points the transport at the service. Wrapping another
 * AccountInfo keeps its session info and, from a MessengerAccount, all its values.
 */
class MessengerAccount @JvmOverloads constructor(
    var deploymentId: String,
    var domain: String,
    var logging: Boolean? = null,
    info: SessionInfo = SessionInfo()
) : AccountInfo(info) {

    var customAttributes: Map<String, String> = emptyMap()

    var authenticationInfo: AuthenticationInfo? = null

    /**
     * Assignment shares the source's map and AuthenticationInfo with the copy rather than
     * duplicating them.
     */
    constructor(account: AccountInfo) : this(
        (account as? MessengerAccount)?.deploymentId ?: "",
        (account as? MessengerAccount)?.domain ?: "",
        (account as? MessengerAccount)?.logging,
        account.info
    ) {
        (account as? MessengerAccount)?.let {
            customAttributes = it.customAttributes
            authenticationInfo = it.authenticationInfo
        }
    }
}

/**
 * What the user's sign-in gave, to authorize an authenticated session.
 */
class AuthenticationInfo(val authCode: String, val redirectUri: String, val codeVerifier: String? = null)
