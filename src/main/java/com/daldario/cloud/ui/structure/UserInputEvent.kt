/*
 * UserEvent named "userTyping" that carries the user's input method and typing status, with the
 * status int deciding the boolean passed to UserEvent.
 */
package com.daldario.cloud.ui.structure

import androidx.annotation.IntDef
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.core.UserEvent

@Deprecated(message = "Will be removed in future release")
open class UserInputEvent(val input: InputMethod = InputMethod.None, @InputStatus val status: Int) :
        UserEvent("userTyping", status == InputInProgress || status == SourceChanged) {

    companion object {
        /**
         * InputInProgress and SourceChanged make the UserEvent flag true and InputStopped makes it
         * false, so status 2 gives true and status 1 gives false.
         */
        const val InputInProgress = 0
        const val InputStopped = 1
        const val SourceChanged = 2

        /**
         * Source-only IntDef, so lint checks that status arguments are one of these three
         * constants.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(InputInProgress, InputStopped, SourceChanged)
        annotation class InputStatus
    }

    /**
     * Recomputed from input on every read rather than stored.
     */
    val source get() = input.toInputSource()
}
