package com.daldario.cloud.integration.core

import androidx.annotation.StringDef
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event

/**
 * Facility to create an UserEvent
 *
 * @param action user action to be indicated by this event
 * @param scope scope of this event
 * @param data extra data, if any
 */
open class UserEvent @Deprecated(message = "Will be removed in a future release") @JvmOverloads constructor(val action: String,
                     scope: StatementScope = StatementScope.UnknownScope,
                     data: Any? = null,
                     postEvent: (() -> Unit)? = null)
    : Event("user_action", scope, data, postEvent) {

    /**
     * Same as the primary constructor with UnknownScope; every UserEvent uses the Event name
     * user_action, so only action tells them apart.
     */
    constructor(action: String, data: Any? = null, postEvent: (() -> Unit)? = null) : this(action, StatementScope.UnknownScope, data, postEvent)

    companion object {

        // Kept only in source: lint checks that values passed where it is applied are one of these
        // constants; nothing survives at runtime.
        @Retention(AnnotationRetention.SOURCE)
        @StringDef(value = [
            ActionLink,
            ActionPhone,
            ActionFileOpen,
            ActionFeedback,
            ActionArticle,
            ActionAttachmentDownload,
            ActionOptionSelection,
            ActionLinkedArticle,
            ActionFileAttach,
            ActionFileDetach,
            ActionFileUpload,
            ActionUserTyping,
            QuickOptionSelection,
            CardReplySelection

        ])
        // Applies only to parameters and constructors, not to properties or fields.
        @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CONSTRUCTOR)
        annotation class Actions

        /** Action indicating a link in content was clicked */
        const val ActionLink = "link_clicked"

        /** Action indicating a phone number in content was clicked */
        const val ActionPhone = "phone_number_clicked"

        /** Action indicating an attachment was opened */
        const val ActionFileOpen = "attachment_open"

        // Action indicating the user is typing; its value is camelCase, unlike the snake_case
        // values around it.
        const val ActionUserTyping = "userTyping"

        /** Action indicating a link in content with feedback was clicked */
        const val ActionFeedback = "feedback"

        /** Action indicating an knowledge article in content was clicked */
        const val ActionArticle = "open_article"

        /** Action indicating an attached document was downloaded */
        const val ActionAttachmentDownload = "attachment_download"

        /** Action indicating a flow event for option selection */
        const val ActionOptionSelection = "option_selection"

        /** Action indicating a knowledge article was linked to conversation */
        const val ActionLinkedArticle = "linked_article"

        /** Action indicating an attachment is selected to be sent */
        const val ActionFileAttach = "file_attach"

        /** Action indicating an attachment is detached to not be sent anymore */
        const val ActionFileDetach = "file_detach"

        /** Action indicating an attachment is selected to be sent */
        const val ActionFileUpload = "file_upload"

        /** Action indicating a quick reply has been selected to be sent */
        const val QuickOptionSelection = "quick_option_selection"

        // Action indicating a card reply has been selected.
        const val CardReplySelection = "card_reply_selection"
    }
}
