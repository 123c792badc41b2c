/*
 * Drives the leaderboard screen. It wires a collection adapter and a snap listener into the view,
 * loads boards through the repository and pushes the selected board's collections to the view.
 * Selection state lives in the repository. This class changes the board or position there before
 * the view reads currentCollection.
 */
package live.kuaidian.tv.ui.leaderboard

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.view.snap.SnapPositionListener
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.track.LeaderBoardTrack
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.leaderboard.collection.CollectionLeaderBoardAdapter
import live.kuaidian.tv.ui.leaderboard.collection.CollectionLeaderBoardViewHolder

class LeaderboardPresenterImpl(
        private val view: LeaderboardContract.LeaderboardView,
        private val repository: LeaderboardRepository) : LeaderboardContract.LeaderboardPresenter {
    /**
     * Created on first use in loadData; tapping an item opens the detail screen for that
     * collection.
     */
    private val collectionAdapter by lazy {
        CollectionLeaderBoardAdapter().apply {
            itemClickListener = {
                CollectionDetailActivity.startActivity(view.getActivity(), it)
            }
        }
    }

    var baseTrackData = TrackData("榜单页")

    private val disposables = CompositeDisposable()

    override fun loadData() {
        view.setListAdapter(collectionAdapter)

        // The repository ignores a repeated position, so the view updates only when the snapped
        // item actually changes.
        view.addScrollListener(object : SnapPositionListener() {
            override fun onSnapPositionChanged(position: Int) {
                if (repository.updateCollectionPosition(position)) {
                    repository.currentCollection?.let {
                        view.showCollection(it)
                    }
                }
            }
        })

        disposables.addAll(repository.fetchLeaderBoards()
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(ErrorMessageHandler.wrapCallback {
                    Toaster.showToast(it)
                }) {
                    // Falls back to tab 0 when no board is selected.
                    val index = repository.selectLeaderBoard?.let {
                        repository.leaderBoardList.indexOf(it)
                    } ?: 0
                    view.showLeaderBoards(repository.leaderBoardList, index)
                    collectionAdapter.setTrackData(baseTrackData, repository.selectLeaderBoard?.title
                            ?: "", true)
                    collectionAdapter.setItems(repository.currentCollectionList)
                    // Resets to the first item of the new list; the return value is ignored, so
                    // the collection is shown even if the position was already 0.
                    repository.updateCollectionPosition(0)
                    repository.currentCollection?.let {
                        view.showCollection(it)
                    }
                })
    }

    override fun clickCurrentCollectionItem(listView: RecyclerView) {
        // Stays -1 until the first load or snap, so an early click does nothing.
        val pos = repository.currentCollectionPosition
        if (pos < 0) {
            return
        }
        (listView.findViewHolderForAdapterPosition(pos) as? CollectionLeaderBoardViewHolder)?.let {
            it.itemView.performClick()
        }
    }

    /**
     * leaderBoardPos must index repository.leaderBoardList. If that board is already selected, it
     * returns false and changes nothing; otherwise it switches to the board's first collection,
     * refills the adapter and records the tab click.
     */
    override fun selectLeaderBoard(leaderBoardPos: Int): Boolean {
        val selectedTopic = repository.leaderBoardList[leaderBoardPos]
        if (repository.selectLeaderBoard == selectedTopic) return false
        repository.selectLeaderBoard = selectedTopic

        repository.updateCollectionPosition(0)
        collectionAdapter.setTrackData(baseTrackData, selectedTopic.title, true)
        collectionAdapter.setItems(repository.currentCollectionList)
        repository.currentCollection?.let {
            view.showCollection(it)
        }
        LeaderBoardTrack.trackTabClick(selectedTopic)
        return true
    }

    override fun dispose() {
        // clear disposes the pending fetch and leaves the container usable.
        disposables.clear()
    }
}
