/*
 * Starts a fresh tracking session when a page result is a new first page, and does so before the
 * paging base class applies that page. A session is put only when the track data is not the empty
 * default and sessions are on.
 */
package live.kuaidian.tv.view.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.tools.track.EmptyTrackData
import live.kuaidian.tv.tools.track.SessionProvider
import live.kuaidian.tv.tools.track.TrackData
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.adapter.PageAdapter

abstract class TrackedPageLoaderAdapter<T, VH : RecyclerView.ViewHolder> : PageAdapter<T, VH>() {
    private var trackData: TrackData = EmptyTrackData
    private val sessionProvider by lazy {
        SessionProvider()
    }
    private var sessionEnabled = true

    /**
     * The lock makes putting the session and the base class's page update run as one step.
     */
    @Synchronized
    override fun applyComposite(composite: PageResult<List<T>>, isNewPage: Boolean) {
        // A new first page starts a new tracking session
        if (isNewPage) {
            val isEmptyTrack = trackData is EmptyTrackData
            if (!isEmptyTrack && sessionEnabled) {
                (trackData).putSession(sessionProvider.newSession())
            }
        }
        super.applyComposite(composite, isNewPage)
    }
}
