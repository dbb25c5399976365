// Stand-in for the Intercom SDK's conversation models: a message part, a reply option and a data attribute.
package io.intercom.android.sdk.models

data class Part(val id: String)

data class ReplyOption(val text: String)

data class Attribute(val identifier: String, val value: String?)
