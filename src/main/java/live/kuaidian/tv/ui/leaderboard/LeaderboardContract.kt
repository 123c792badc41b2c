/*
 * Defines the leaderboard screen's two sides. The presenter reacts to list snaps, tab selection
 * and item clicks. The view provides its activity and list and shows the board tabs and the
 * collection currently in focus.
 */
package live.kuaidian.tv.ui.leaderboard

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.ui.base.BaseContract

interface LeaderboardContract {
    interface LeaderboardView {
        fun getActivity(): Activity
        fun addScrollListener(listener: RecyclerView.OnScrollListener)
        fun setListAdapter(adapter: RecyclerView.Adapter<*>)

        fun showLeaderBoards(leaderBoards: List<CollectionTopic>, currentPosition: Int)
        fun showCollection(collection: CollectionWriter)
    }

    interface LeaderboardPresenter : BaseContract.Presenter {
        fun clickCurrentCollectionItem(listView: RecyclerView)

        fun selectLeaderBoard(leaderBoardPos: Int): Boolean
    }
}
