// Stand-in for the Intercom SDK's R: the ids of the SDK's strings that the conversation screen shows, pinned to
// the same numbers in src/main/res/values/public.xml.
@file:Suppress("ClassName")

package io.intercom.android.sdk

object R {
  object string {
    const val intercom_no_network_connection = 0x7f130700
    const val intercom_connected = 0x7f130701
    const val intercom_dismiss = 0x7f130702
  }
}
