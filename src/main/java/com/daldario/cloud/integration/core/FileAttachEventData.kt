/*
 * Pairs an attached file's Uri with a callback that is empty by default.
 */
package com.daldario.cloud.integration.core

import android.net.Uri

internal class FileAttachEventData(val uri: Uri, val onAttach: () -> Unit = {})
