/*
 * Sends ad reports to the log endpoint through the shared FenteNex HTTP request manager. That
 * manager builds the AdLogService and executes the Observable returned by postLog. ReportCallback
 * only logs success or failure, so callers get no result back.
 */
package co.fentenex.plankton.admob.report

import co.calnovik.game.core.FenteNex
import co.calnovik.game.core.callback.RxCallback
import co.calnovik.game.core.helper.LogHelper

object NetworkHelper{
    private const val TAG = "NetworkHelper"
    /**
     * Created once, when NetworkHelper is first used.
     */
    private val service = FenteNex.getFenteNexManager().httpRequestManager.create(AdLogService::class.java)

    fun sendReport(reportItem: AdReportItem){
        val rxObservable = service.postLog(reportItem)
        FenteNex.getFenteNexManager().httpRequestManager.executeRequest(rxObservable, ReportCallback())
    }

    class ReportCallback: RxCallback<Unit> {
        override fun onSuccess(response: Unit?) {
            LogHelper.d(TAG, "report was successful")
        }

        override fun onFailure(throwable: Throwable) {
            LogHelper.e(TAG, "report onFailure: ${throwable.localizedMessage}")
        }
    }
}
