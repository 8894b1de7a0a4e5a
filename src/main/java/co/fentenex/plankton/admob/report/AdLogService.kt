/*
 * Declares a Retrofit POST that sends an AdReportItem as the request body and returns an RxJava
 * Observable of Unit.
 */
package co.fentenex.plankton.admob.report

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface AdLogService {
    @POST(AdLogEndpoint.endpointUrl)
    fun postLog(@Body data: AdReportItem): Observable<Unit>

    companion object AdLogEndpoint{
        private const val endpointUrl = "http://adlog.example:9141/api/ad/log/new"
    }
}
