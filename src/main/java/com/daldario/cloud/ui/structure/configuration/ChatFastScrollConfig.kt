/*
 * A mutable on/off flag with a message-count threshold that starts at 0.
 */
package com.daldario.cloud.ui.structure.configuration

/**
 * Whether the button that scrolls to the last message shows, and after how many messages.
 */
class ChatFastScrollConfig(var enabled: Boolean) {
    var delta: Int = 0
}
