// Stand-in for the PiA SDK's payment outcome.
package eu.nets.pia

sealed class ProcessResult<T> {
  class Success<T>(val transactionID: T) : ProcessResult<T>()

  class Failure<T>(val processError: Any?) : ProcessResult<T>()

  class Cancellation<T>(val transactionID: T, val message: String?) : ProcessResult<T>()
}
