/*
 * Declares the Retrofit endpoints the SDK calls: country lookup, play metainfo, new log upload and
 * server time. Only the time endpoint returns an RxJava Observable; the rest return Retrofit
 * Calls.
 */
package co.calnovik.game.core.api

import co.calnovik.game.core.request.MetaInfoRequest
import co.calnovik.game.core.response.CountryResponse
import co.calnovik.game.core.response.MetaInfoResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SdkApi {
    @GET("/api/country")
    fun fetchCountry(): Call<CountryResponse>

    @POST("/api/play/metainfo")
    fun postMetaInfo(@Body metaInfoRequest: MetaInfoRequest): Call<MetaInfoResponse>

    @POST("/api/play/log/new")
    fun postLog(@Body body: String): Call<ResponseBody>

    @GET("/open/time")
    fun fetchServerTime(): Observable<Long>
}
