/*
 * Sends Retrofit requests and holds asynchronous ones back until the runtime info manager reports
 * initialization and TimeManager has a server time. Construction builds the OkHttp client and the
 * Retrofit instance, then starts the server-time fetch, which itself bypasses the hold. Waiting
 * Calls and Observables sit in two first-in-first-out queues. flushPending drains them once ready,
 * triggered by a successful time fetch or by onInitializeDone, whichever completes last. The
 * synchronous variants skip the queues entirely and turn a non-2xx response into a
 * RequestErrorException.
 */
package co.calnovik.game.core.manager

import android.util.Log
import co.calnovik.game.core.callback.AbrSimpleCallback
import co.calnovik.game.core.callback.RxCallback
import co.calnovik.game.core.api.SdkApi
import co.calnovik.game.core.exception.RequestErrorException
import co.calnovik.game.core.http.interceptor.ResponseInterceptor
import co.calnovik.game.core.http.interceptor.SigningInterceptor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.ArrayDeque
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpRequestManager(
    private val runtimeInfoManager: RuntimeInfoManager,
    notificationManager: NotificationManager
) {
    /**
     * Every request passes through logging, then signing, then response interceptors, in
     * that order.
     */
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit
    /**
     * Asynchronous requests waiting for readiness, kept in arrival order.
     */
    private val pendingCalls = ArrayDeque<RequestData<*>>()
    private val pendingObservables = ArrayDeque<RxRequestData<*>>()
    /**
     * True while a time fetch is in flight, so a second one is not started.
     */
    private var timeUpdating = false

    init {
        val interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(SigningInterceptor(runtimeInfoManager))
            .addInterceptor(ResponseInterceptor(runtimeInfoManager, notificationManager))
            .build()

        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(System.getProperty("co.fentenex.BASE_URL", "https://sdk.game-service.example"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Fetched right away so that queued requests can go out as soon as initialization also
        // finishes.
        updateServerTime()
    }

    @Throws(RequestErrorException::class)
    private fun <T> unwrapResponse(response: Response<T>): T {
        val body = response.body()
        // For a non-2xx status, Retrofit leaves body() null. A 500 therefore yields code 500 with
        // the message "body is null." in the thrown error.
        if (response.isSuccessful) {
            return body!!
        }

        val code = response.code()
        val message = body?.toString() ?: "body is null."
        val errorResponse = AbrSimpleCallback.makeErrorResponse(code, message)
        throw RequestErrorException("failed", errorResponse)
    }

    private fun <T> enqueueObservable(observable: Observable<T>, callback: RxCallback<in T>) {
        pendingObservables.addLast(RxRequestData(observable, callback))
    }

    // Requests are held back until the SDK is initialized and the server time is known
    private fun <T> submitObservable(
        observable: Observable<T>,
        callback: RxCallback<in T>,
        queueWhenNotReady: Boolean
    ) {
        // The time fetch passes false here, because queuing it would make it wait on the very
        // value it fetches.
        if (isReady || !queueWhenNotReady) {
            subscribeObservable(observable, callback)
        } else {
            // Called before enqueueing: with empty queues it returns at once, and with earlier
            // entries waiting it retries the time fetch.
            flushPending()
            enqueueObservable(observable, callback)
        }
    }

    private fun logDebug(message: String) {
        Log.d("RetrofitRequestManager", message)
    }

    private fun <T> enqueueCall(call: Call<T>, callback: Callback<T>) {
        pendingCalls.addLast(RequestData(call, callback))
    }

    private fun <T> submitCall(call: Call<T>, callback: Callback<T>, queueWhenNotReady: Boolean) {
        if (isReady || !queueWhenNotReady) {
            executeCall(call, callback)
        } else {
            flushPending()
            enqueueCall(call, callback)
        }
    }

    private val isReady: Boolean
        get() = runtimeInfoManager.isInitialized && TimeManager.getInstance().isServerTimeSet

    @Suppress("UNCHECKED_CAST")
    private fun flushPending() {
        if (pendingCalls.isEmpty() && pendingObservables.isEmpty()) {
            return
        }

        // Not ready yet: nudge the time fetch, which does nothing if one is running or the time is
        // known, and leave everything queued.
        if (!isReady) {
            updateServerTime()
            return
        }

        synchronized(this) {
            // Each queued entry pairs a request with a callback of the same type
            for (pendingCall in pendingCalls) {
                val request = pendingCall as RequestData<Any?>
                executeCall(request.call, request.callback)
                pendingCalls.pollFirst()
            }

            for (pendingObservable in pendingObservables) {
                val request = pendingObservable as RxRequestData<Any?>
                subscribeObservable(request.observable, request.callback)
                pendingObservables.pollFirst()
            }
        }
    }

    private fun <T> subscribeObservable(observable: Observable<T>, callback: RxCallback<in T>) {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> callback.onSuccess(response) },
                { t -> callback.onFailure(t) }
            )
    }

    private fun <T> executeCall(call: Call<T>, callback: Callback<T>) {
        call.enqueue(callback)
    }

    private fun updateServerTime() {
        if (timeUpdating || TimeManager.getInstance().isServerTimeSet) {
            return
        }

        timeUpdating = true
        submitObservable(
            retrofit.create(SdkApi::class.java).fetchServerTime(),
            object : RxCallback<Long> {
                override fun onSuccess(response: Long?) {
                    if (response == null) {
                        logDebug("Update time response body is null.")
                        return
                    }

                    try {
                        TimeManager.getInstance().setServerTime(response)
                        timeUpdating = false

                        logDebug("Update time is successful.")

                        // With the time now known, this sends the queued requests if
                        // initialization has also finished.
                        flushPending()
                    } catch (ex: Exception) {
                        logDebug("Update time exception: $ex")
                    }
                }

                override fun onFailure(t: Throwable) {
                    // Cleared so that the next flushPending call can start a new fetch.
                    timeUpdating = false
                    logDebug("Update time failure. throwable:$t")
                }
            },
            false
        )
    }

    fun <T> create(service: Class<T>?): T {
        // Returns a Retrofit proxy bound to this client, base URL, RxJava2 adapter and Gson
        // converter.
        return retrofit.create(service)!!
    }

    fun <T> executeRequest(observable: Observable<T>, callback: RxCallback<in T>) {
        submitObservable(observable, callback, true)
    }

    fun <T> executeRequest(call: Call<T>, callback: Callback<T>) {
        submitCall(call, callback, true)
    }

    @Throws(RequestErrorException::class)
    fun <T> executeRequestSync(observable: Observable<Response<T>>): T {
        // Blocks the calling thread until the first response arrives. Neither the readiness check
        // nor the queue applies here.
        return unwrapResponse(observable.blockingFirst())
    }

    @Throws(RequestErrorException::class, IOException::class)
    fun <T> executeRequestSync(call: Call<T>): T {
        return unwrapResponse(call.execute())
    }

    fun onInitializeDone() {
        logDebug("Successfully initialized.")
        // One of the two readiness triggers; the other is a successful time fetch.
        flushPending()
    }

    private data class RequestData<T>(val call: Call<T>, val callback: Callback<T>)

    private data class RxRequestData<T>(val observable: Observable<T>, val callback: RxCallback<in T>)
}
