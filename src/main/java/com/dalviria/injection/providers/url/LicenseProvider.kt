/*
 * Builds a registration URL by adding a fixed registration path and a query map to the raw URL,
 * then decoding the whole result. The map carries the target path, referral code, application id,
 * token, device id, affdata and a fixed redirect.
 */
package com.dalviria.injection.providers.url

import android.app.Activity
import android.net.Uri

import com.dalviria.injection.core.data.AppConfiguration

import io.reactivex.Observable

import java.net.URLDecoder

class LicenseProvider(appConfiguration: AppConfiguration, activity: Activity) : BaseUrlCleanProvider(appConfiguration, activity) {

    override fun buildValidUrl(rawUrl: String): Observable<String> =
            Observable.just(rawUrl).map { url ->
                URLDecoder.decode(Uri.parse(url).buildUpon().apply {
                    appendPath(VULKAN_UA_PATH)
                    for ((key, value) in buildParamMap()) {
                        appendQueryParameter(key, value)
                    }
                }.build().toString(), "UTF-8")
            }

    override fun buildParamMap(): Map<String, String> {
        val paramsMap: MutableMap<String, String> = mutableMapOf()
        val salt = appConfiguration.salt
        // A null or empty salt falls back to the root path.
        if (salt?.isNotEmpty() == true) {
            paramsMap[VULKAN_UA_PATH_PARAM] = "/autologin/${appConfiguration.salt}"
        } else paramsMap[VULKAN_UA_PATH_PARAM] = "/"
        paramsMap["ref_code"] = appConfiguration.ref ?: ""
        paramsMap["app_name"] = appConfiguration.applicationId
        paramsMap["app_token"] = appConfiguration.fireBaseToken ?: ""
        paramsMap["device_id"] = DeviceProvider.getId(activity)
        paramsMap.putAll(buildAffdataParams())
        // Set after the affdata merge, so this redirect replaces any redirect key that affdata
        // supplied.
        paramsMap["redirect"] = "#!/auth/register"
        return paramsMap
    }


    companion object {
        private const val VULKAN_UA_PATH_PARAM = "_target_path"
        private const val VULKAN_UA_PATH = "api/mobile-push-notification/register"
    }
}
