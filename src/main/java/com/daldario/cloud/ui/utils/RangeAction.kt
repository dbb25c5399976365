package com.daldario.cloud.ui.utils

/**
 * Wrapper class for custom [RecordDataStorage]'s List implementations.
 * Returns Int Range in property [value], also allows convenient constructor with Int
 */
@Deprecated("Will be removed in a future release")
class RangeAction(record: Pair<String, IntRange>) : ActionRecord<IntRange>(record) {
  /**
   * A single index n becomes the range n..n, e.g. 5 gives 5..5.
   */
  constructor(command: String, value: Int) : this(command to value.rangeTo(value))
}
