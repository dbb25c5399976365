/*
 * Property delegates for values created on first read. MutableLazy, made by lazyM, can be
 * overwritten later, while NonnullLazy keeps calling a nullable initializer until it yields a
 * value.
 */
package com.daldario.cloud.core.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Like lazy, but the value may be replaced; a set before the first read skips the initializer.
 */
class MutableLazy<T>(private val initializer: () -> T) : ReadWriteProperty<Any?, T> {
    /**
     * A separate flag is used rather than a null check, so a null T from the initializer or a
     * setter is kept and the initializer never runs again.
     */
    private var initialized = false
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!initialized) setValue(thisRef, property, initializer())
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        initialized = true
    }
}

fun <T> lazyM(initializer: () -> T): MutableLazy<T> = MutableLazy(initializer)

/**
 * Like lazy, but runs the initializer again on each read until it gives a non-null value.
 */
class NonnullLazy<T>(private val initializer: () -> T?) : ReadOnlyProperty<Any?, T?> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? =
        value ?: initializer().also { value = it }
}
