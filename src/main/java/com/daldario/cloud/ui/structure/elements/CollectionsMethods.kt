/*
 * Index-aware search helpers over chat element lists. Each find returns the matching position
 * paired with its element, or null when nothing matches, so callers can replace or remove that
 * element in place.
 */
package com.daldario.cloud.ui.structure.elements

fun List<ChatElement>.findIndexedLastElement(predicate: (ChatElement) -> Boolean): Pair<Int, ChatElement>? {
    return indexOfLast(predicate).let {
        if (it != -1) Pair(it, this[it])
        else null
    }
}

fun List<ChatElement>.findIndexedElement(predicate: (ChatElement) -> Boolean): Pair<Int, ChatElement>? {
    return indexOfFirst(predicate).let {
        if (it != -1) Pair(it, this[it])
        else null
    }
}

@Suppress("unused")
fun List<ChatElement>.findIndexedLastElement(id: String): Pair<Int, ChatElement>? = findIndexedLastElement {
    it.eId == id
}

fun List<ChatElement>.findAll(predicate: (ChatElement) -> Boolean): List<ChatElement> =
    filter(predicate)
