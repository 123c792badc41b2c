/*
 * Shows a three-column grid of report reasons inside a story player, and turns a tapped reason
 * into a report request. In onViewCreated, the "bundle_json" argument is parsed into request
 * params and the "bundle_int_array" string array supplies the reason codes; if either step fails,
 * the panel backs out. The view model is shared with the parent fragment, and this panel sets its
 * cleanMode flag. Tapping a reason opens the report screen with the params plus that reason code
 * and then pops this panel. Tapping outside the items only pops it.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ReportBinding
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.ui.report.ReportFragment
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class GreenStoryPlayReportPanel : BaseFragment(R.layout.fragment_green_story_play_report_panel) {
    /**
     * Scoped to the parent fragment, so the cleanMode value written below is seen by the parent
     * and anything else sharing that owner.
     */
    private val viewModel by viewModels<StoryViewModel>(ownerProducer = { requireParentFragment() })

    /**
     * Assigned in onViewCreated before the adapter gets items, so every item click listener can
     * read it.
     */
    private lateinit var requestParams: JsonRequestParams

    private val viewBinding by viewBinding(ReportBinding::bind)
    private val adapter = ReportAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If parsing throws or either check fails, the panel prints the error, goes back and
        // returns before any view is set up.
        try {
            requestParams = JSON.parseObject(
                requireArguments().getString("bundle_json"),
                JsonRequestParams::class.java
            )
            // Only checked here; the array is read again when the adapter is filled below.
            checkNotNull(requireArguments().getStringArray("bundle_int_array")) { "JSONObject 解析出错" }
            checkNotNull(requestParams) { "JSONObject 解析出错" }
        } catch (e: Exception) {
            e.printStackTrace()
            requireActivity().onBackPressed()
            return
        }

        viewBinding.root.run {
            ViewAnimations.setInsetsListener(this, InsetsPaddingListener)
            background = DetailDecor.defaultBackground
            // The root covers the area around the grid, so a tap there dismisses the panel the
            // same way back does.
            setOnClickListener(::onBackClick)
        }

        viewBinding.reportRecyclerView.run {
            itemAnimator = ChapterItemAnimator()
            // The column count of 3 must match the 3 given to the spacing decoration below, or the
            // gaps are spread over the wrong number of columns.
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@GreenStoryPlayReportPanel.adapter

            addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder()
                    .custom(
                        3,
                        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_30),
                        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_20)
                    )
                    .decoration
            )
        }

        requireArguments().getStringArray("bundle_int_array")?.also {
            // An empty array leaves the adapter without items, so the panel shows an empty grid.
            if (it.isNotEmpty()) {
                adapter.items = it.toMutableList()
            }
        }

        viewModel.cleanMode.value = true
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private inner class ReportAdapter : TrackedListAdapter<String, RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_report, parent, false)
            return ReportViewHolder(rootView)
        }

        /**
         * Items are reason codes; any item that is not a String reaches bind as null and is shown
         * with no icon and no title.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ReportViewHolder).bind(items[position] as? String)
        }

        override fun getItemCount() = items.size

    }

    private inner class ReportViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.text_view)!!
        private val iconView = itemView.findViewById<ImageView>(R.id.image_view)!!

        /**
         * Maps a reason code such as "porn" to its icon and label string. Any other code, or null,
         * clears the icon with resource 0 and leaves the title empty, but the click still sends
         * that code.
         */
        fun bind(type: String?) {
            val text = when (type) {
                "violence" -> {
                    iconView.setImageResource(R.drawable.ic_report_violence)
                    R.string.report_reason_violence
                }
                "porn" -> {
                    iconView.setImageResource(R.drawable.ic_report_pornography)
                    R.string.report_reason_porn
                }
                "warfare" -> {
                    iconView.setImageResource(R.drawable.ic_report_fight)
                    R.string.report_reason_warfare
                }
                "advertisement" -> {
                    iconView.setImageResource(R.drawable.ic_report_ad)
                    R.string.report_reason_advertisement
                }
                "mismatch_content" -> {
                    iconView.setImageResource(R.drawable.ic_report_not_match)
                    R.string.report_reason_mismatch
                }
                "sensitive" -> {
                    iconView.setImageResource(R.drawable.ic_report_sensitive)
                    R.string.report_reason_sensitive
                }
                "flooding" -> {
                    iconView.setImageResource(R.drawable.ic_report_scraper)
                    R.string.report_reason_flooding
                }
                "plagiarism" -> {
                    iconView.setImageResource(R.drawable.ic_report_plagiarism)
                    R.string.report_reason_plagiarism
                }
                "others" -> {
                    iconView.setImageResource(R.drawable.ic_report_other)
                    R.string.report_reason_others
                }

                else -> {
                    iconView.setImageResource(0)
                    null
                }
            }
            // A null string resource becomes "", so an unknown code never leaves stale text from a
            // recycled holder.
            titleView.text = text?.let { App.context.getString(it) }.orEmpty()
            // The listener is set again on every bind, so a recycled holder always reports the
            // type it currently shows.
            itemView.setOnClickListener {
                ReportFragment.start(
                    requireActivity(),
                    ReportRequests.withReason(requestParams, type)
                )
                // Runs right after the report screen is started, so this panel is removed from the
                // back stack.
                requireActivity().onBackPressed()
            }
        }
    }

    companion object
}
