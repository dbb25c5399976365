/*
 * Lets any element with files be treated the same way by asking only for its list of downloadable
 * files.
 */
package com.daldario.cloud.ui.structure.elements;

import com.daldario.cloud.integration.messenger.attachment.DownloadableFile;
import java.util.List;

/**
 * An element that carries attached files. Declared in Java, so Kotlin implementers override
 * getAttachments() and Kotlin readers read it as the property attachments.
 */
public interface AttachmentElementModel {
  List<DownloadableFile> getAttachments();
}
