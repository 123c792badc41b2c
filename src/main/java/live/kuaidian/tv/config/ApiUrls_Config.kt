/*
 * Holds the app's endpoint settings: a mutable API domain, fixed analytics, tracker and web
 * addresses, and page URLs built once when the object is first used. The init block resolves the
 * domain before building any URL, so every ApiUrls helper call runs after apiDomain has its value
 * for this run. resolveApiDomain reads ConstantRepository, so the first access can trigger a
 * config read from disk.
 */
package live.kuaidian.tv.config

import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.network.api.url.ApiUrls

object ApiUrls_Config {
    @JvmField var apiDomain: String = "api.streaming.example"

    val SA_SERVER_URL: String = "https://sa.streaming.example/sa?project=app"
    val UNICORN_SERVER_URL: String = "https://tracker.streaming.example/app/a"

    val WEB_DOMAIN: String = "www.streaming.example"

    val URL_LEGAL_EULA: String
    val URL_LEGAL_PRIVACY: String
    val URL_LEGAL_COPY_RIGHT: String
    val URL_LEGAL_SELF_REGULATION_CONVENTION: String
    val URL_FEEDBACK: String
    val URL_CONTACT: String
    val URL_LEGAL_PRIVACY_FOR_MINORS: String
    val URL_BOOST_LEADERBOARD: String
    val URL_BOOST_BATTERY: String
    val URL_ACCOUNT_SUICIDE: String
    val URL_TV_BATTERY: String

    init {
        resolveApiDomain()

        URL_LEGAL_EULA = ApiUrls.getBaseUrl("/legal/eula")
        URL_LEGAL_PRIVACY = ApiUrls.getBaseUrl("/legal/privacy")
        URL_LEGAL_COPY_RIGHT = ApiUrls.getBaseUrl("/legal/copyright")
        URL_LEGAL_SELF_REGULATION_CONVENTION =
            ApiUrls.getBaseUrl("/legal/self_regulation_convention")
        URL_FEEDBACK = ApiUrls.getBaseUrl("/about/feedback")
        URL_CONTACT = ApiUrls.getBaseUrl("/about/contact")
        URL_LEGAL_PRIVACY_FOR_MINORS = ApiUrls.getBaseUrl("/legal/privacy_for_minors")
        URL_BOOST_LEADERBOARD = ApiUrls.getBaseUrl("/collection_roles/boost_leaderboard")
        URL_BOOST_BATTERY = ApiUrls.getBaseUrl("/collection_roles/boost")
        // These two go through ApiUrls.buildUrl, while the entries above use getBaseUrl, so they
        // come from a different ApiUrls helper.
        URL_ACCOUNT_SUICIDE = ApiUrls.buildUrl("/v1/user/suicide")
        URL_TV_BATTERY = ApiUrls.buildUrl("/v1/user/credits/tv_battery/index")
    }

    // A stored "debug_domain" override is only honoured when the nerds_info feature is on
    fun resolveApiDomain(): String {
        val domain = if (ConstantRepository.hasNerdsInfo) {
            MmkvStore.getString("debug_domain") ?: "api.streaming.example"
        } else {
            "api.streaming.example"
        }
        apiDomain = domain
        return domain
    }
}
