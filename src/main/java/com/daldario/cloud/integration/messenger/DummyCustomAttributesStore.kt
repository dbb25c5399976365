/*
 * A custom-attributes store that keeps nothing: add ignores the map and always answers false.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.messenger.transport.core.CustomAttributesStore

/**
 * Keeps no attributes; the placeholder client's store.
 */
class DummyCustomAttributesStore : CustomAttributesStore {
    override fun add(customAttributes: Map<String, String>): Boolean = false
}
