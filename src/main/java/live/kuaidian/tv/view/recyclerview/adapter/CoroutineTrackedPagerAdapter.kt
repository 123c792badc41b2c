/*
 * Lets each new first page applied to the asynchronous page adapter stamp a fresh session onto the
 * tracking data, then hands the page to the base class and returns its Job. Subclasses opt in by
 * overriding trackData; the empty default skips the session step.
 */
package live.kuaidian.tv.view.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import live.kuaidian.tv.tools.track.EmptyTrackData
import live.kuaidian.tv.tools.track.SessionProvider
import live.kuaidian.tv.tools.track.TrackData
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.adapter.AsyncPageAdapter

abstract class CoroutineTrackedPagerAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    final override val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    final override val workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : AsyncPageAdapter<T, VH>() {
    protected open val trackData: TrackData = EmptyTrackData
    /**
     * Built on first use, so an adapter that never starts a session never creates a provider.
     */
    private val sessionProvider by lazy {
        SessionProvider()
    }
    private var sessionEnabled = true

    override fun applyComposite(composite: PageResult<List<T>>, isNewPage: Boolean): Job {
        // A new first page starts a new tracking session
        if (isNewPage) {
            val isEmptyTrack = trackData is EmptyTrackData
            if (!isEmptyTrack && sessionEnabled) {
                // This runs before super.applyComposite, so the new session is already stored when
                // the base class starts applying the page.
                trackData.putSession(sessionProvider.newSession())
            }
        }
        return super.applyComposite(composite, isNewPage)
    }
}
