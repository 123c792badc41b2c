package li.etc.mediapicker

import android.view.View
import li.etc.mediapicker.model.Album
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader

/**
 * Handles album selection.
 * Updates the toolbar title, hides the empty view, stores the album and triggers a page load.
 */
internal class AlbumSelectionHandler(private val activity: PickerActivity) : (Album, Int) -> Unit {
    /**
     * The album is stored before the load is started so that the load runs against the newly
     * selected album; the position argument is ignored.
     */
    override fun invoke(album: Album, position: Int) {
        // Update the toolbar title to reflect the selected album
        activity.viewBinding.titleView.text =
            if (album.isAll) activity.getString(R.string.mp_album_all) else album.displayName
        // Hide the empty view
        activity.viewBinding.emptyView.visibility = View.GONE
        // Delegate the actual filtering to the repository
        activity.repository.currentAlbum = album
        // Force a fresh page load
        PageLoader.load(activity.pagingAdapterOf as PageLoader<*>, activity as PageLoadCallback)
    }
}
