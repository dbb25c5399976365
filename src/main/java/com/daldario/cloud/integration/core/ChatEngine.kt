/*
 * A generic contract for chat engines, typed by account and listener, where every operation has a
 * do-nothing or fixed default, so implementers override only what they need. DummyEngine shows the
 * minimum: supply a listener, an account and a configuration strategy.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.integration.core.configuration.ConfigurationLoadStrategy

interface ChatEngine<Acc: AccountInfo, LST: ChatListener> {
    val account: Acc
    /**
     * The default getter builds a new ChatState on every read, so changes made through it are not
     * kept.
     */
    val chatState: ChatState
        get() = ChatState()
    var chatListener: LST?
    var configurationLoadStrategy: ConfigurationLoadStrategy

    fun isActive(): Boolean = false

    fun prepare(accountInfo: Acc) {}
    fun create() {}
    fun start() {}

    fun postMessage(message: String): String = "DUMMY_ID"
    fun reconnect() {}
    fun disconnect() {}

    fun connectToClientFromBackground() {}
    fun end(forceClose: Boolean) {}
    fun destruct() {}
    fun postMessage(message: ChatStatement) {}

    class DummyEngine: ChatEngine<Account, ChatListener> {
        override var chatListener: ChatListener? = null
        override val account: Account = Account()
        override var configurationLoadStrategy: ConfigurationLoadStrategy = ConfigurationLoadStrategy.Default()
    }
}
