/*
 * The request body for one ad report: which unit, its format and its mediation network.
 */
package co.fentenex.plankton.admob.report

data class AdReportItem(
    val unitId: String,
    val format: String,
    val mediationNetwork: String
)
