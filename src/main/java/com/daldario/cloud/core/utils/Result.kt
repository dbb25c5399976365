/*
 * Aliases kotlin.Result so SDK code can name it from this package.
 */
package com.daldario.cloud.core.utils

typealias Result<T> = kotlin.Result<T>
