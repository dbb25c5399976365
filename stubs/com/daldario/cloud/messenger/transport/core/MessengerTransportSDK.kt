// Stand-in for the transport library's entry points (the maker's library is not available): the
// configuration, the deployment-config fetch and the messaging client, all aimed at the service
// that the account's domain names.
package com.daldario.cloud.messenger.transport.core

import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.daldario.cloud.messenger.transport.util.EncryptedVault
import com.daldario.cloud.messenger.transport.util.Vault
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

enum class ApplicationType { MESSENGER_SDK }

data class Configuration(
    val deploymentId: String,
    val domain: String,
    val application: String,
    val logging: Boolean,
    val reconnectionTimeoutInSeconds: Long,
) {
    /** The service's address; a server on this machine speaks plain HTTP. */
    val serviceUrl: String
        get() = (if (domain.startsWith("localhost") || domain.startsWith("127.")) "http://" else "https://") + domain

    val deploymentUrl: String get() = "$serviceUrl/api/$deploymentId"
}

object InternalConfigurationFactory {
    fun create(
        deploymentId: String,
        domain: String,
        application: ApplicationType,
        applicationVersion: String,
        logging: Boolean,
        reconnectionTimeoutInSeconds: Long,
        useAutoCountryIndicator: Boolean = false,
    ) = Configuration(deploymentId, domain, "${application.name}/$applicationVersion", logging, reconnectionTimeoutInSeconds)
}

class MessengerTransportSDK(val configuration: Configuration, val vault: Vault = EncryptedVault()) {

    /** Fetches the deployment's configuration; throws when the service can't give it. */
    suspend fun fetchDeploymentConfig(): DeploymentConfig = withContext(Dispatchers.IO) {
        val connection = URL("${configuration.deploymentUrl}/config.json").openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != 200) throw IOException("Deployment config: HTTP ${connection.responseCode}")
            Gson().fromJson(connection.inputStream.reader().readText(), DeploymentConfig::class.java)
        } finally {
            connection.disconnect()
        }
    }

    fun createMessagingClient(): MessagingClient = MessagingClientImpl(configuration, vault)
}
