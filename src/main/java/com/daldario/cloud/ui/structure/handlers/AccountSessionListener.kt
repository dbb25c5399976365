package com.daldario.cloud.ui.structure.handlers

/**
 * The host's listener of an account's session, handed to the callbacks of "actionRequest" events.
 */
interface AccountSessionListener
