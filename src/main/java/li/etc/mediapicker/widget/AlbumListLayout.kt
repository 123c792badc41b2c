/*
 * Shows a list of albums as a panel over a tappable mask, and reports album selection through
 * albumClickListener. The view starts invisible. loadAlbums fills the adapter in the view's
 * lifecycle coroutine scope and then re-selects the stored index. Tapping an album or the mask
 * calls hidePanel. hidePanel slides the content up and fades the mask, firing the start listener
 * at once and the end listener after the view turns invisible.
 */
package li.etc.mediapicker.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.launch
import li.etc.mediapicker.adapter.AlbumAdapter
import li.etc.mediapicker.binding.AlbumListLayoutBinding
import li.etc.mediapicker.config.PickerConfig
import li.etc.mediapicker.query.AlbumQuery
import li.etc.mediapicker.model.Album

@Suppress("MemberVisibilityCanBePrivate")
class AlbumListLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val binding = AlbumListLayoutBinding.inflate(LayoutInflater.from(context), this)
    private val adapter = AlbumAdapter()

    var albumVisibilityChangedStartListener: ((show: Boolean) -> Unit)? = null
    var albumVisibilityChangedEndListener: ((show: Boolean) -> Unit)? = null
    var albumClickListener: ((album: Album, position: Int) -> Unit)? = null

    init {
        // Re-tapping the current album skips selectAlbum, so albumClickListener does not fire
        // again, but the panel still closes.
        adapter.clickListener = { album, position ->
            if (selectedIndex != position) selectAlbum(album, position)
            hidePanel()
        }
        binding.recyclerView.apply {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(context)
            adapter = this@AlbumListLayout.adapter
        }
        binding.mpMaskView.setOnClickListener(::onMaskClick)
        // Starts hidden, so isShowPanel is false until the layout is made VISIBLE.
        visibility = View.INVISIBLE
    }

    private fun onMaskClick(view: View) {
        hidePanel()
    }

    fun isShowPanel() = visibility == View.VISIBLE

    fun hidePanel() {
        // Visibility only changes to INVISIBLE when the animation ends, so calls made during the
        // 250 ms animation pass this check.
        if (!isShowPanel()) return
        // Moves the content up by its full height, so a 600 px panel ends at translationY -600,
        // just above its own top.
        val moveAnim = ObjectAnimator.ofFloat(binding.contentLayout, TRANSLATION_Y, -binding.contentLayout.height.toFloat())
        val maskAnim = ObjectAnimator.ofFloat(binding.mpMaskView, ALPHA, 1f, 0f)
        AnimatorSet().apply {
            playTogether(moveAnim, maskAnim)
            duration = 250
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.INVISIBLE
                    albumVisibilityChangedEndListener?.invoke(false)
                }
            })
            start()
        }
        // Runs right after start(), so observers hear false here well before the end listener
        // fires.
        albumVisibilityChangedStartListener?.invoke(false)
    }

    // region Album List

    class ShowAnimationEndListener constructor(
        private val layout: AlbumListLayout
    ) : AnimatorListenerAdapter() {
        /**
         * Reports true to albumVisibilityChangedEndListener once whatever animation it is attached
         * to finishes, so callers can pair it with the false sent by hidePanel.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            layout.albumVisibilityChangedEndListener?.invoke(true)
        }
    }

    /**
     * Starts at 0, so the first load selects the first album. It is kept across reloads, so a
     * later load re-selects the same position.
     */
    private var selectedIndex = 0

    fun loadAlbums(pickerConfig: PickerConfig) {
        // If no lifecycle owner is found in the view tree, nothing is queried and the list stays
        // as it was.
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            AlbumQuery.queryAlbums(
                context.contentResolver,
                pickerConfig.mimeTypeSet
            ).also {
                // join waits for the adapter update to finish before getItem reads from the new
                // list.
                adapter.updateAlbums(it).join()
                if (!adapter.isEmpty()) selectAlbum(adapter.getItem(selectedIndex), selectedIndex)
            }
        }
    }

    private fun selectAlbum(album: Album, position: Int) {
        // Stores the index before notifying the adapter and the listener, so their callbacks see
        // the new selection.
        selectedIndex = position
        adapter.selectAlbum(position)
        albumClickListener?.invoke(album, position)
    }

    // endregion

}
