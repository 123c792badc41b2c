/*
 * Shows a three-column grid of report reasons and opens the report screen with the reason the user
 * picks. onViewCreated reads request parameters from a JSON argument and reason codes from a
 * string-array argument, and goes back if either cannot be read. Otherwise it hands the codes to
 * ReportAdapter, and each ReportViewHolder turns its code into an icon and a title. A click starts
 * ReportFragment with the stored parameters plus that reason. It also sets cleanMode on the
 * StoryDetailViewModel it shares with the parent fragment.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON

import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ReportListBinding
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.report.ReportFragment
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class StoryPlayReportPanel : BaseFragment(R.layout.fragment_story_play_report_panel) {

  private val viewBinding by viewBinding(ReportListBinding::bind)
  /**
   * Set only in onViewCreated and read by onReportClick, so report clicks rely on the parse having
   * succeeded.
   */
  private lateinit var requestParams: JsonRequestParams
  /**
   * Scoped to the parent fragment, so state written here is seen by the parent and sibling
   * fragments using the same model.
   */
  private val viewModel by viewModels<StoryDetailViewModel>({ requireParentFragment() })
  private val reportAdapter = ReportAdapter()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    var reports: Array<String>? = null
    try {
      // A missing or malformed JSON string throws here and is handled by the catch below.
      requestParams = JSON.parseObject(requireArguments().getString("bundle_json"), JsonRequestParams::class.java)
      reports = requireArguments().getStringArray("bundle_int_array")

      if (reports == null) {
        throw NullPointerException("JSONObject 解析出错")
      }

      if (requestParams == null) {
        throw NullPointerException("JSONObject 解析出错")
      }
    } catch (e: Exception) {
      // Any failure logs, goes back and returns before the list is set up, so no adapter or insets
      // listener is attached.
      e.printStackTrace()
      requireActivity().onBackPressed()
      return
    }
    // Re-applies padding on every insets dispatch, using the values DetailDecor derives from the
    // root and the insets.
    ViewAnimations.setInsetsListener(viewBinding.root, fun(reportViewRoot: View, insets: WindowInsetsCompat) {
      val insetsPadding = DetailDecor.getPaddingInsets(reportViewRoot, insets)
      reportViewRoot.setPadding(insetsPadding.left, insetsPadding.top, insetsPadding.right, insetsPadding.bottom)
    })
    viewBinding.root.run {
      background = DetailDecor.defaultBackground
      // A tap on the root itself, outside any item, closes the panel.
      setOnClickListener { onBackClick(it) }
    }
    viewBinding.reportRecyclerView.run {
      itemAnimator = ChapterItemAnimator()
      // The span count of 3 must match the 3 passed to the spacing decoration, or the gaps will
      // not line up with the columns.
      layoutManager = GridLayoutManager(context, 3)
      adapter = reportAdapter
      addItemDecoration(
          GridSpacingDecoration.SpacingDecorationBuilder()
              .custom(3,
                  ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_30),
                  ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_20)).decoration)
    }

    // An empty array leaves the adapter with no items and shows an empty grid.
    if (reports != null && reports.isNotEmpty()) {
      reportAdapter.setItems(reports.toList())
    }
    viewModel.cleanMode.value = true
  }

  @Suppress("UNUSED_PARAMETER")
  private fun onBackClick(v: View) {
    requireActivity().onBackPressed()
  }

  private inner class ReportAdapter : TrackedListAdapter<String, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val inflate = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_dialog_report, parent, false)
      return ReportViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // The cast holds because onCreateViewHolder only ever creates ReportViewHolder.
      val holder = holder as ReportViewHolder
      holder.bind(items[position])
    }

    override fun getItemCount() = items.size
  }

  private inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val icon: ImageView = itemView.findViewById<ImageView>(R.id.image_view)!!
    private val title: TextView = itemView.findViewById<TextView>(R.id.text_view)!!
    fun bind(reason: String?) {
      // Each known code maps to an icon and string pair. Any other code, or null, gives 0 to 0.
      val (iconId, titleId) = when (reason) {
        "others" -> R.drawable.ic_report_other to R.string.report_reason_others
        "mismatch_content" -> R.drawable.ic_report_not_match to R.string.report_reason_mismatch
        "plagiarism" -> R.drawable.ic_report_plagiarism to R.string.report_reason_plagiarism
        "advertisement" -> R.drawable.ic_report_ad to R.string.report_reason_advertisement
        "porn" -> R.drawable.ic_report_pornography to R.string.report_reason_porn
        "sensitive" -> R.drawable.ic_report_sensitive to R.string.report_reason_sensitive
        "warfare" -> R.drawable.ic_report_fight to R.string.report_reason_warfare
        "violence" -> R.drawable.ic_report_violence to R.string.report_reason_violence
        "flooding" -> R.drawable.ic_report_scraper to R.string.report_reason_flooding
        else -> 0 to 0
      }
      // A resource id of 0 leaves the icon without an image.
      icon.setImageResource(iconId)
      // An unknown reason shows an empty title rather than looking up id 0.
      title.text = if (titleId != 0) App.context.getString(titleId) else ""
      itemView.setOnClickListener { onReportClick(it, reason) }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onReportClick(v: View, reason: String?) {
      // Starts the report screen first, then goes back, so this panel closes once the report
      // screen has opened.
      ReportFragment.start(requireActivity(), ReportRequests.withReason(requestParams, reason))
      requireActivity().onBackPressed()
    }
  }

  companion object
}
