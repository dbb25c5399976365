// Stand-in for the Intercom SDK's block models: a GIF block's size, address and attribution, and a ticket type.
package io.intercom.android.sdk.blocks.lib.models

data class Block(val width: Int, val height: Int, val url: String, val attribution: String)

data class TicketType(val id: Int, val name: String)
