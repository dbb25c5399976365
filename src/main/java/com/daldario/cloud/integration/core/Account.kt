package com.daldario.cloud.integration.core

/**
 * An account with nothing but session info.
 */
class Account : AccountInfo()
