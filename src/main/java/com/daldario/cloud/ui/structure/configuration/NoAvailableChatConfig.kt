/*
 * Config type for the no-available-chat view, adding nothing to CustomViewConfig.
 */
package com.daldario.cloud.ui.structure.configuration

@Deprecated("Will be removed in future release")
class NoAvailableChatConfig : CustomViewConfig()
