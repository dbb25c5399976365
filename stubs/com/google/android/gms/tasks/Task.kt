// Stand-in for Google Play services' Task: a finished task that hands itself to each completion listener.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
  fun onComplete(task: Task<T>)
}

class Task<T>(private val value: T?, val exception: Exception? = null) {
  val isSuccessful: Boolean
    get() = exception == null

  val result: T
    @Suppress("UNCHECKED_CAST")
    get() = if (exception == null) value as T else throw RuntimeException(exception)

  fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
    // Calls the listener at once, unlike Play services, which posts it to the main thread.
    listener.onComplete(this)
    return this
  }
}
