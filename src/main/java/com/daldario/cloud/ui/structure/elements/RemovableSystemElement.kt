/*
 * System element that starts out not removable and becomes removable when it is notified. Its
 * notification names live in the underlying RemovableSystemStatement, and the second constructor
 * builds that statement from the given names, content, scope and timestamp. On notification it
 * sets its flag, dispatches "removables_update" with its element id, and then unregisters itself
 * from the dispatcher.
 */
package com.daldario.cloud.ui.structure.elements

import android.util.Log
import com.daldario.cloud.core.model.RemovableSystemStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.DispatchContinuation
import com.daldario.cloud.core.utils.Notification
import com.daldario.cloud.core.utils.SystemUtil

@Deprecated(message = "Will be removed in future release")
open class RemovableSystemElement : NotifiableSystemElement {
    /**
     * Stays false until onNotify runs. isRemovable reports it.
     */
    private var canRemove:Boolean = false

    constructor(statement: RemovableSystemStatement) : super(RemovableSystemMessageElement, statement)
    constructor(removalNotifications: ArrayList<String>, content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp()) : super(RemovableSystemMessageElement, RemovableSystemStatement(removalNotifications, content, scope, timestamp))

    private val removableStatement:RemovableSystemStatement?
        get() = (chatStatement as? RemovableSystemStatement)


    /**
     * Reads an empty list when the statement is not a RemovableSystemStatement, and the setter
     * then does nothing.
     */
    private var removalNotifications:ArrayList<String>
        get() = removableStatement?.notifications?:ArrayList()
        set(value) {
            if(removableStatement != null) {
                removableStatement?.notifications = value
            }
        }


    override val isRemovable: Boolean get() = canRemove

    override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
        Log.d("removableSystem", "RemovableSystemElement:onNotify notified on [${notification.notification}]")
        // Set before dispatching, so a listener that checks isRemovable while handling
        // removables_update sees true.
        canRemove = true
        dispatcher.notify(Notification("removables_update", this.eId))
        dispatcher.unregister(this)
    }

    override fun notifications(): ArrayList<String> {
        return removalNotifications
    }

    override fun isStorageReady(): Boolean {
        return false
    }

}
