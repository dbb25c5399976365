/*
 * Callback contract for NRConnection: getType chooses the decoding, then onResponse or onError
 * receives the outcome.
 */
package com.daldario.cloud.core.utils.network

import com.daldario.cloud.core.utils.NRError
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Callback of a data request. [getType] tells NRConnection what to decode the response into.
 */
interface OnDataResponse<T> {

    fun getType(): Type

    fun onResponse(response: Response<T>)

    fun onError(error: NRError)

    /**
     * Works out T from the subclass (e.g. `object : Defaults<Bitmap>()`), and hands an error to
     * onResponse as a Response that holds only the error.
     */
    open class Defaults<T> : OnDataResponse<T> {

        override fun getType(): Type {
            var cls: Class<*> = javaClass
            // Walks up to the direct subclass of Defaults, whose generic superclass holds T; e.g.
            // with class A : Defaults<String> and class B : A, the type comes from A and is
            // String.
            while (cls.superclass != Defaults::class.java) {
                cls = cls.superclass
            }
            return (cls.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        }

        override fun onResponse(response: Response<T>) {
        }

        override fun onError(error: NRError) {
            // This Response has a null requestId(); when NRConnection reports a failure, the
            // request id is in error.data.
            onResponse(Response(null, null, error))
        }
    }
}
