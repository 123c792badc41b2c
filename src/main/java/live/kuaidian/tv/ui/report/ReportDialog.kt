/*
 * Shows a bottom sheet that lists report reasons in one horizontal row and, when one is tapped,
 * opens ReportFragment with that reason added to the request parameters. newInstance serializes
 * the params and the reason keys into the fragment arguments. onViewCreated parses them back into
 * requestParams before it builds the list, and the click handler in ReasonViewHolder reads that
 * field. If the arguments are missing or cannot be parsed, the dialog dismisses itself instead of
 * showing.
 */
package live.kuaidian.tv.ui.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

class ReportDialog : BottomSheetDialogFragment() {

  companion object {
    fun newInstance(
      requestParams: JsonRequestParams,
      reportTypes: Array<String>
    ): ReportDialog {
      val dialog = ReportDialog()
      val bundle = Bundle()
      // An empty array is not stored, so onViewCreated finds no array and dismisses the dialog.
      if (reportTypes.isNotEmpty()) {
        bundle.putStringArray("bundle_int_array", reportTypes)
      }
      bundle.putString("bundle_json", JSON.toJSONString(requestParams))

      dialog.arguments = bundle
      return dialog
    }
  }

  /**
   * Set in onViewCreated and read by each row's click handler; rows are created only after it has
   * been set.
   */
  private lateinit var requestParams: JsonRequestParams

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.dialog_report, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val args = arguments ?: run {
      dismissAllowingStateLoss()
      return
    }
    // A missing JSON string or a missing reason array throws inside the try, which logs it and
    // dismisses; the return leaves onViewCreated before the RecyclerView is touched.
    val reportTypes = args.let {
      try {
        requestParams =
          JSON.parseObject(it.getString("bundle_json"), JsonRequestParams::class.java)
            ?: throw NullPointerException("JSONObject 解析出错")
        return@let it.getStringArray("bundle_int_array")
          ?: throw NullPointerException("JSONObject 解析出错")
      } catch (e: Exception) {
        e.printStackTrace()
        dismissAllowingStateLoss()
        return
      }
    }
    // The list scrolls sideways, and SpaceItemDecoration is given the v1_space_20 dimension
    // converted to pixels.
    val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
    val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = ReasonAdapter(reportTypes)
    recyclerView.addItemDecoration(
      SpaceItemDecoration(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_20))
    )
  }


  private inner class ReasonAdapter(reportTypes: Array<String>) : TrackedListAdapter<String, RecyclerView.ViewHolder>() {


    /**
     * Replaces any existing items with the reasons in their given order; an empty array leaves the
     * list as it was.
     */
    init {
      if (reportTypes.isNotEmpty()) {
        items.clear()
        items.addAll(reportTypes.asList())
      }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // The cast holds because onCreateViewHolder creates only ReasonViewHolder.
      val reportHolder = holder as ReasonViewHolder
      reportHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_dialog_report, parent, false)
      return ReasonViewHolder(view)
    }

    override fun getItemCount(): Int {
      return items.size
    }
  }

  private inner class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById<TextView>(R.id.text_view)!!
    private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image_view)!!

    /**
     * Maps a reason key to its icon and label; an unknown or null key keeps both at 0, so the
     * label is empty, and a tap still forwards the key unchanged.
     */
    fun bind(reason: String?) {
      var image = 0
      var title = 0
      when (reason) {
        "advertisement" -> {
          image = R.drawable.ic_report_ad
          title = R.string.report_reason_advertisement
        }
        "mismatch_content" -> {
          image = R.drawable.ic_report_not_match
          title = R.string.report_reason_mismatch
        }
        "plagiarism" -> {
          image = R.drawable.ic_report_plagiarism
          title = R.string.report_reason_plagiarism
        }
        "violence" -> {
          image = R.drawable.ic_report_violence
          title = R.string.report_reason_violence
        }
        "warfare" -> {
          image = R.drawable.ic_report_fight
          title = R.string.report_reason_warfare
        }
        "porn" -> {
          image = R.drawable.ic_report_pornography
          title = R.string.report_reason_porn
        }
        "sensitive" -> {
          image = R.drawable.ic_report_sensitive
          title = R.string.report_reason_sensitive
        }
        "flooding" -> {
          image = R.drawable.ic_report_scraper
          title = R.string.report_reason_flooding
        }
        "others" -> {
          image = R.drawable.ic_report_other
          title = R.string.report_reason_others
        }
      }
      imageView.setImageResource(image)
      textView.text =
        if (title != 0) App.context.getString(title) else ""
      itemView.setOnClickListener {
        // withReason writes "reason" into the shared requestParams object and returns that same
        // object, which ReportFragment receives; the dialog then closes.
        ReportFragment.start(requireActivity(), ReportRequests.withReason(requestParams, reason))
        dismissAllowingStateLoss()
      }
    }
  }
}
