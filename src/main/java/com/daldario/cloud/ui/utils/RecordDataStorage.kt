/*
 * A generic contract with one mutable, nullable field that holds the last ActionRecord.
 */
package com.daldario.cloud.ui.utils

/**
 * A data set that records its last change, so observers can tell what changed.
 */
interface RecordDataStorage<T> {
    var lastActionRecord: ActionRecord<T>?
}
