package com.daldario.cloud.integration.core

import com.daldario.cloud.core.utils.getAs

/**
 * Contains session related information
 */
@Deprecated(message = "Will be removed in a future release")
open class SessionInfo(var id: String = "") {
    val extraData: MutableMap<String, Any?> = mutableMapOf()
    internal val configurations: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Function to get extra data
     *
     * @param T type of data to be retrieved
     * @param dataKey key for which the data is to be found
     * @return the data for dataKey
     */
    fun <T> getExtraData(dataKey: String): T {
        // A missing key passes null to getAs.
        return extraData[dataKey].getAs()
    }

    fun <T> getConfiguration(key: String): T {
        return configurations[key].getAs()
    }

    /**
     * Adds extra data to session information
     *
     * @param data key to value pair to be added
     */
    fun addExtraData(vararg data: Pair<String, Any?>) {
        this.extraData.putAll(data)
    }

    fun addConfigurations(vararg data: Pair<String, Any?>): SessionInfo {
        // Later pairs replace earlier ones with the same key, and existing entries are
        // overwritten.
        configurations.putAll(mapOf(*data))
        return this
    }

    fun removeConfiguration(key: String) {
        configurations.remove(key)
    }

    fun removeExtraData(dataKey: String) {
        extraData.remove(dataKey)
    }

    /**
     * Updates this SessionInfo with data from info
     *
     * @param info SessionInfo containing new data
     */
    fun update(info: SessionInfo) {
        // Skipped when info equals this; keys from info overwrite, and keys found only here stay.
        if (this != info) {
            extraData.putAll(info.extraData)
            configurations.putAll(info.configurations)
        }
    }

    fun override(info: SessionInfo) {
        // Unlike update, this drops keys absent from info; id is left unchanged in both.
        if (this != info) {
            extraData.clear()
            extraData.putAll(info.extraData)
            configurations.clear()
            configurations.putAll(info.configurations)
        }
    }

    override fun toString(): String {
        return "SessionInfo: [id:" + id + "], [extraData:" + extraData.map {
            "[${it.key}, ${it.value}]" } + "]"
    }
}
