package com.daldario.cloud.ui.structure.history

/**
 * The host's side of the chat history; it holds no member that the chat calls.
 */
interface HistoryLoader
