/*
 * Gson fills this from a JSON object's "country" field, leaving null when absent.
 */
package co.calnovik.game.core.response

import com.google.gson.annotations.SerializedName

data class CountryResponse(
    @SerializedName("country") val country: String?
)
