/*
 * Rebuilds report request parameters from a Bundle and derives display data from them. toBundle
 * stores the params as JSON under "bundle_json", and the constructor parses that key back, so a
 * Bundle built by toBundle or by ReportDialog.newInstance can be read here. The reason and object
 * type are read from requestParams on every access, and both title and isTextRequired depend on
 * them.
 */
package live.kuaidian.tv.ui.report

import android.os.Bundle
import androidx.annotation.StringRes
import com.alibaba.fastjson.JSON
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.network.request.JsonRequestParams

class ReportArguments(bundle: Bundle?) {
  companion object {
    fun toBundle(requestParams: JsonRequestParams): Bundle {
      val bundle = Bundle()
      bundle.putString("bundle_json", JSON.toJSONString(requestParams))
      return bundle
    }
  }

  var text: String? = null
  val images: MutableList<String> = mutableListOf()
  lateinit var requestParams: JsonRequestParams

  /**
   * A null bundle leaves requestParams unset, so the check below throws and no instance is created
   * without parameters.
   */
  init {
    if (bundle != null) {
      requestParams =
        JSON.parseObject(bundle.getString("bundle_json"), JsonRequestParams::class.java)
    }
    if (!::requestParams.isInitialized) {
      throw IllegalArgumentException("JsonRequestParams IS Not Initialized")
    }
  }

  val reportType: String?
    get() = requestParams.getString("reason")

  val objectType: String?
    get() = requestParams.getJSONObject("object")?.getString("type")

  /**
   * Returns "" when no reason is set, and a reason outside the listed ones gets the generic report
   * string; for example "porn" gives report_reason_format filled with the report_reason_porn text.
   */
  val title: String
    get() {
      val reportType = reportType ?: return ""
      return when (reportType) {
        "mismatch_content" -> {
          formatTitle(R.string.report_reason_mismatch)
        }
        "plagiarism" -> {
          formatTitle(R.string.report_reason_plagiarism)
        }
        "violence" -> {
          formatTitle(R.string.report_reason_violence)
        }
        "warfare" -> {
          formatTitle(R.string.report_reason_warfare)
        }
        "porn" -> {
          formatTitle(R.string.report_reason_porn)
        }
        "sensitive" -> {
          formatTitle(R.string.report_reason_sensitive)
        }
        "advertisement" -> {
          formatTitle(R.string.report_reason_advertisement)
        }
        "flooding" -> {
          formatTitle(R.string.report_reason_flooding)
        }
        "others" -> {
          formatTitle(R.string.report_reason_others)
        }
        else -> formatTitle(R.string.report)
      }
    }

  private fun formatTitle(@StringRes stringRes: Int): String {
    return App.context.getString(
      R.string.report_reason_format, App.context.getString(stringRes)
    )
  }

  /**
   * Text is required only for "others" or "plagiarism", and only when the object also has a
   * non-empty type; reason "others" with no "object" entry returns false.
   */
  fun isTextRequired(): Boolean {
    val reportType = reportType
    val objectType = objectType
    if (reportType.isNullOrEmpty() || objectType.isNullOrEmpty()) return false
    return (reportType == "others" || reportType == "plagiarism")
  }

  fun getEditHint(): String {
    val objectType = objectType
    if (objectType.isNullOrEmpty()) return App.context.getString(R.string.report_reason_hint)
    return App.context.getString(R.string.report_reason_hint)
  }


}
