package com.daldario.cloud.ui.utils

/**
 * Wrapper class for custom [RecordDataStorage] implementations.
 * [action] identifies the executed action on the dataset. [value] refers to dataset element value.
 * [value] type may vary depending on the [action] value, depends on specific List and Map implementations
 */
@Deprecated("Will be removed in a future release")
open class ActionRecord<Val> (private val record: Pair<String, Val>){
     val action: String
          get() = record.first
     val value: Val
          get() = record.second

     /**
      * component1 and component2 let a record be destructured as (action, value), in the same
      * order as the Pair it wraps.
      */
     operator fun component1(): String {
          return action
     }

     operator fun component2(): Val {
          return value
     }

     /**
      * The trailing newline makes several printed records come out one per line.
      */
     override fun toString(): String {
          return "Recorded action: $action, value: $value\n"
     }
}
