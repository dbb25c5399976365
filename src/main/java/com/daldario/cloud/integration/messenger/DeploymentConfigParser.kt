/*
 * Adapts the deployment config conversion to the Parser interface.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.core.model.Parser
import com.daldario.cloud.integration.messenger.DefaultMessengerLoadStrategy.Companion.toMessengerConfig
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig

/**
 * Turns a deployment config into messenger settings.
 */
class DeploymentConfigParser : Parser<DeploymentConfig, MessengerSettings> {
    /**
     * The return type narrows Parser's O? to non-null, so callers of this class need no null
     * check.
     */
    override fun parse(input: DeploymentConfig): MessengerSettings = input.toMessengerConfig()
}
