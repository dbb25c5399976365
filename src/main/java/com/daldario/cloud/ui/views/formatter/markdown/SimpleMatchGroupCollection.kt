/*
 * Wraps a list of groups as a MatchGroupCollection whose size and iteration follow the list. get
 * returns null, not an exception, for an index outside the list.
 */
package com.daldario.cloud.ui.views.formatter.markdown

/**
 * A [MatchGroupCollection] over groups found without a regex.
 */
internal class SimpleMatchGroupCollection(private val groups: List<MatchGroup?>) :
    MatchGroupCollection, AbstractCollection<MatchGroup?>() {

    override val size: Int
        get() = groups.size

    override fun iterator(): Iterator<MatchGroup?> = groups.iterator()

    override fun get(index: Int): MatchGroup? = groups.getOrNull(index)
}
