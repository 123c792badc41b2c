/*
 * Binds the leaderboard views and leaves all logic to LeaderboardPresenterImpl. The presenter
 * calls back through the anonymous LeaderboardView to fill the tabs, set the list adapter, attach
 * scroll listeners and show the snapped collection's text. Tab clicks and the play button are
 * forwarded to the presenter. The presenter is created and starts loading in onViewCreated, and is
 * disposed in onDestroyView. start puts the board uuid into the fragment arguments, which
 * LeaderboardRepository receives.
 */
package live.kuaidian.tv.ui.leaderboard

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.view.recyclerview.g.PagingSnapHelper
import live.kuaidian.tv.view.tablayout.ClickRadiusTabLayout

/**
 * The collection leaderboards: one tab per board, the board's collections as a snapping row of
 * covers, and the snapped collection's name and description below with a button that opens it.
 * Opened from a home feed leaderboard section with that board preselected.
 */
class LeaderboardFragment : BaseFragment(R.layout.fragment_leaderboard) {

    /**
     * Set in onViewCreated before the presenter exists, because the presenter's callbacks read
     * these views.
     */
    private lateinit var presenter: LeaderboardContract.LeaderboardPresenter
    private lateinit var tabLayout: ClickRadiusTabLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var nameView: TextView
    private lateinit var descView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.close_view)!!.setOnClickListener { requireActivity().finish() }
        tabLayout = view.findViewById(R.id.tab_layout)!!
        recyclerView = view.findViewById(R.id.recycler_view)!!
        nameView = view.findViewById(R.id.name_view)!!
        descView = view.findViewById(R.id.desc_view)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // Makes scrolling in the horizontal row settle on one cover at a time.
        PagingSnapHelper().attachToRecyclerView(recyclerView)

        // Created after every view is bound, because the presenter may call back into
        // leaderboardView at once. arguments carries the bundle_uuid set by start.
        presenter = LeaderboardPresenterImpl(leaderboardView, LeaderboardRepository(arguments))
        tabLayout.setOnTabClickListener { presenter.selectLeaderBoard(it) }
        view.findViewById<View>(R.id.play_story_view)!!.setOnClickListener {
            // The presenter gets the list itself so it can find which collection is the current
            // one.
            presenter.clickCurrentCollectionItem(recyclerView)
        }
        presenter.loadData()
    }

    override fun onDestroyView() {
        // Disposed before super, so no presenter work reaches the views after they are destroyed.
        presenter.dispose()
        super.onDestroyView()
    }

    /**
     * Built with the fragment. It reads the lateinit views only when the presenter calls it, which
     * happens after onViewCreated.
     */
    private val leaderboardView = object : LeaderboardContract.LeaderboardView {
        override fun getActivity(): Activity = requireActivity()

        override fun addScrollListener(listener: RecyclerView.OnScrollListener) {
            recyclerView.addOnScrollListener(listener)
        }

        override fun setListAdapter(adapter: RecyclerView.Adapter<*>) {
            recyclerView.adapter = adapter
        }

        override fun showLeaderBoards(leaderBoards: List<CollectionTopic>, currentPosition: Int) {
            // Null titles become empty labels, so there is still one tab per board and the tab
            // indices stay aligned with currentPosition.
            tabLayout.setupData(leaderBoards.map { it.title.orEmpty() }.toTypedArray())
            tabLayout.setCurrentItem(currentPosition)
        }

        override fun showCollection(collection: CollectionWriter) {
            nameView.text = collection.collection.name
            descView.text = collection.collection.desc
        }
    }

    companion object {
        /**
         * The board with [leaderBoardUuid] is selected when it has collections; otherwise the
         * first board is.
         */
        fun start(activity: Activity, leaderBoardUuid: String) {
            // The uuid goes into the fragment arguments under bundle_uuid, the key
            // LeaderboardRepository reads from them.
            FragmentLauncher.startFragment(
                activity,
                LeaderboardFragment::class.java.name,
                BaseActivity.createExtras(1),
                Bundle().also { it.putString("bundle_uuid", leaderBoardUuid) }
            )
        }
    }
}
