/*
 * Receives the outcome of one RxJava request: a nullable value or the error.
 */
package co.calnovik.game.core.callback

interface RxCallback<T> {
    fun onSuccess(response: T?)

    fun onFailure(t: Throwable)
}
