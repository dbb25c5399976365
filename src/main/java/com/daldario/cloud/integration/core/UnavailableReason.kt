package com.daldario.cloud.integration.core

/**
 * Why a chat is not available: its deployment is disabled, or its configuration failed to load.
 */
enum class UnavailableReason { Disabled, Error }
