/*
 * Builds a PickerSession from the launching intent, wires up the grid, the album drop-down and the
 * bottom bar, then starts collectors on the view model's events. Taps become check events that
 * pass a limit check before reaching the view model. Confirmed checks come back to refresh the
 * adapter and, in single-select, open a preview or finish the pick. Paging runs through loadPage,
 * which replaces any query still running and pushes its results into the page loader. Loading
 * starts only once the album list has been read.
 */
package li.etc.mediapicker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import li.etc.mediapicker.adapter.MediaAdapter
import li.etc.mediapicker.binding.AlbumListBinding
import li.etc.mediapicker.config.PickerConfig
import li.etc.mediapicker.model.Item
import li.etc.mediapicker.preview.MultiPreviewFragment
import li.etc.mediapicker.preview.SinglePreviewFragment
import li.etc.mediapicker.query.MediaQuery
import li.etc.mediapicker.ui.CameraCapture
import li.etc.mediapicker.ui.MediaPageLoader
import li.etc.mediapicker.widget.AlbumListLayout
import li.etc.mediapicker.widget.AlbumSpanSizeLookup
import li.etc.mediapicker.widget.GridSpacingItemDecoration
import li.etc.paging.pageloader3.PageDataStatus
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils

/**
 * The picker screen: a grid of the current album's media, paged from the MediaStore, an album
 * drop-down under the title, and (multi-select) a bottom bar with preview and confirm. The picked
 * uris come back as the result extra "INTENT_URIS" (and the first one as data).
 */
class PickerActivity : AppCompatActivity(), PageLoadCallback {

    /**
     * Built from the intent in onCreate before anything reads it; the private setter stops other
     * classes from replacing it.
     */
    lateinit var repository: PickerSession
        private set

    /**
     * Lazy, so the layout is inflated on first use in onCreate, after the activity exists.
     */
    val viewBinding: AlbumListBinding by lazy { ActivityBindingFactory(this).invoke() as AlbumListBinding }

    val mediaAdapter = MediaAdapter()

    /**
     * Wraps mediaAdapter through createAdapter; its dataStatus drives the loading and empty views.
     */
    val pagingAdapterOf = MediaPageLoader()

    /**
     * Enabled while the album drop-down is open, so back closes the drop-down first.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            viewBinding.albumList.hidePanel()
        }
    }

    private val viewModel: MediaPickerViewModel by ViewModelLazy(
        MediaPickerViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactoryProvider(this)
    )

    // A photo taken from the grid's capture cell is the result at once.
    private val cameraCapture = CameraCapture(this) { uri -> viewModel.emitSingleConfirm(uri) }

    // Emitted when the failed first page is tapped; PagingRefreshCollector loads it again.
    private val retryEvent = MutableSharedFlow<Unit>()

    /**
     * The running page query, cancelled when a new page is asked for so an older result cannot
     * land after a newer one.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before every read of repository.config below.
        repository = PickerSession(intent)
        val config = repository.config
        setContentView(viewBinding.root)
        WindowStyler.setSystemBars(window)
        ViewAnimations.setInsetsListener(viewBinding.root, WindowInsetsHandler(this))
        // Registered with this activity as owner, so it is removed on destroy; it starts disabled
        // until the drop-down opens.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        viewBinding.toolbar.setNavigationOnClickListener { onBackPressed() }
        viewBinding.titleView.text = getString(R.string.mp_album_all)
        val albumToggle = View.OnClickListener {
            // Title and arrow share one toggle: an open panel is hidden, a closed one slides in
            // through showAlbumPanel.
            if (viewBinding.albumList.isShowPanel()) viewBinding.albumList.hidePanel() else showAlbumPanel()
        }
        viewBinding.titleView.setOnClickListener(albumToggle)
        viewBinding.imageView.setOnClickListener(albumToggle)
        viewBinding.albumList.apply {
            albumVisibilityChangedStartListener = ArrowRotationHandler(this@PickerActivity)
            albumVisibilityChangedEndListener = ButtonEnabledHandler(this@PickerActivity)
            albumClickListener = AlbumSelectionHandler(this@PickerActivity)
        }

        val spanCount = config.spanCount
        // Each thumbnail is a full column wide: a 1080 px screen with 4 columns gives 270 px, with
        // the 3 dp spacing not subtracted.
        repository.thumbSize = resources.displayMetrics.widthPixels / spanCount
        mediaAdapter.imageSize = repository.thumbSize
        // In single-select the adapter gets null, while the click handlers below still read
        // repository.multiSelectedStore.
        mediaAdapter.multiSelectedStore = if (config.enableMultiSelect) repository.multiSelectedStore else null
        mediaAdapter.mediaListener = object : MediaAdapter.MediaListener {
            override fun onCaptureClicked() {
                // With no camera directory configured, this returns without launching the camera.
                cameraCapture.launchCamera(this@PickerActivity, config.enableCameraDirectory ?: return)
            }

            // In multi-select a tap on the cell works like its check box; in single-select it
            // picks the item (through the same checks).
            override fun onMediaClicked(item: Item, position: Int) {
                onMediaSelectionChanged(!repository.multiSelectedStore.contains(item), item, position)
            }

            override fun onMediaSelectionChanged(selected: Boolean, item: Item, position: Int) {
                val store = repository.multiSelectedStore
                // Blocks only a new pick beyond the limit: with maxCount 9 and 9 already picked, a
                // tenth item shows the toast, while unchecking still passes.
                if (selected && !store.contains(item) && store.data.size >= store.maxCount) {
                    Toast.makeText(
                        this@PickerActivity, getString(R.string.mp_select_limit, store.maxCount), Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The view model decides the outcome, which comes back through
                // mediaCheckConfirmEvent.
                viewModel.emitMediaCheck(selected, item, position)
            }
        }
        val concatAdapter = pagingAdapterOf.createAdapter(mediaAdapter, null)
        viewBinding.recyclerView.apply {
            layoutManager = GridLayoutManager(context, spanCount).apply {
                // Built over the combined adapter, so its lookup sees footer rows as well as media
                // positions.
                spanSizeLookup = AlbumSpanSizeLookup(concatAdapter, spanCount)
            }
            addItemDecoration(GridSpacingItemDecoration(spanCount, ViewUtils.dpToPx(3f), false))
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = concatAdapter
        }
        viewBinding.emptyView.setOnClickListener {
            // Only a failed first page is retried; a tap on the "empty" message does nothing.
            if (pagingAdapterOf.dataStatus == PageDataStatus.ERROR_EMPTY) lifecycleScope.launch { retryEvent.emit(Unit) }
        }

        // The bottom bar with preview and confirm is shown only in multi-select.
        viewBinding.cardLayout.isVisible = config.enableMultiSelect
        viewBinding.subtitleView.setOnClickListener {
            // Preview opens only when at least one item is picked.
            if (repository.multiSelectedStore.data.isNotEmpty()) showPreview(MultiPreviewFragment())
        }
        viewBinding.actionButton.setOnClickListener { viewModel.emitMultiConfirm() }
        // Sets the labels for 0 picked, so both buttons start disabled.
        updateButtonLabels(this, repository)

        // The state handed to each collector; the single-select block below uses it with
        // repeatOnLifecycle, so collection stops below STARTED and restarts on return.
        val state = Lifecycle.State.STARTED
        lifecycleScope.launch { LifecycleSelectionCollector(this@PickerActivity, state, viewModel.multiConfirmEvent, this@PickerActivity)(this) }
        lifecycleScope.launch { LifecycleUriCollector(this@PickerActivity, state, viewModel.singleConfirmEvent, this@PickerActivity)(this) }
        lifecycleScope.launch { viewModel.mediaCheckEvent.collectMediaChecks(this@PickerActivity, state, this@PickerActivity) }
        lifecycleScope.launch { viewModel.mediaCheckConfirmEvent.collectAdapterUpdates(this@PickerActivity, state, this@PickerActivity) }
        lifecycleScope.launch { collectPickerFlowWithLifecycle(this@PickerActivity, state, viewModel.loadNextPageEvent, this@PickerActivity) }
        lifecycleScope.launch { PagingRefreshCollector(retryEvent, this@PickerActivity)(this) }
        if (!config.enableMultiSelect) {
            // Single-select: an item that passed the checks is previewed first or returned at once.
            lifecycleScope.launch {
                repeatOnLifecycle(state) {
                    viewModel.mediaCheckConfirmEvent.collect { data ->
                        if (!data.checked) return@collect
                        if (config.enablePreview) {
                            // Takes the confirmed item back out of the store; the preview receives
                            // it through the BUNDLE_ITEM argument instead.
                            repository.multiSelectedStore.removeItem(data.item)
                            showPreview(SinglePreviewFragment().apply { arguments = bundleOf("BUNDLE_ITEM" to data.item) })
                        } else {
                            // Confirms through the same event as the multi-select confirm button.
                            viewModel.emitMultiConfirm()
                        }
                    }
                }
            }
        }

        // The first album is selected once the albums are read, which loads the first page.
        viewBinding.albumList.loadAlbums(config)
    }

    override fun loadPage(cursor: String?) {
        // Cancels the earlier query first; the CancellationException it raises there is rethrown
        // below rather than shown as an error.
        loadJob?.cancel()
        // Shows the loader's status before the query starts, and again after it ends.
        updateEmptyView()
        loadJob = lifecycleScope.launch {
            try {
                val config = repository.config
                // Reads the current album from cursor, which is null for the first page, pageSize
                // items at a time; only whether a camera directory is set is passed on.
                val result = MediaQuery.queryMedia(
                    contentResolver, repository.currentAlbum, cursor, config.pageSize,
                    config.enableCameraDirectory != null, config.mimeTypeSet
                )
                pagingAdapterOf.submitResult(result)
                // A preview paging through the album gets the next pages too.
                if (cursor != null) viewModel.emitItemsAppend(result)
            } catch (e: CancellationException) {
                // Rethrown, so a cancelled load neither shows an error nor reaches the empty-view
                // update.
                throw e
            } catch (e: Exception) {
                // Any other failure goes to the loader with its message, which may be null.
                pagingAdapterOf.showError(e.message)
            }
            updateEmptyView()
        }
    }

    private fun updateEmptyView() {
        val status = pagingAdapterOf.dataStatus
        // The spinner shows only while LOADING; the empty view shows for both empty outcomes, and
        // its text tells them apart.
        viewBinding.loadingContainer.isVisible = status == PageDataStatus.LOADING
        viewBinding.emptyView.isVisible = status == PageDataStatus.SUCCESS_EMPTY || status == PageDataStatus.ERROR_EMPTY
        viewBinding.emptyView.setText(if (status == PageDataStatus.ERROR_EMPTY) R.string.mp_load_failed else R.string.mp_empty)
    }

    /**
     * The drop-down slides its panel in from the top while the mask fades in; hidePanel reverses it.
     */
    private fun showAlbumPanel() {
        val layout = viewBinding.albumList
        // Looked up by id inside the drop-down; a missing view throws NullPointerException here.
        val content = layout.findViewById<View>(R.id.mp_content_layout)!!
        val mask = layout.findViewById<View>(R.id.mp_mask_view)!!
        // Made visible before the animation so both views draw while it runs.
        layout.visibility = View.VISIBLE
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, -content.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(mask, View.ALPHA, 0f, 1f)
            )
            duration = 250
            addListener(AlbumListLayout.ShowAnimationEndListener(layout))
            start()
        }
        // Calls the start listener directly with true, the ArrowRotationHandler set in onCreate.
        layout.albumVisibilityChangedStartListener?.invoke(true)
    }

    private fun showPreview(fragment: Fragment) {
        // Added over android.R.id.content and put on the back stack, so back removes the preview
        // and the grid stays underneath it.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.picker_fragment_in, R.anim.picker_fragment_out, R.anim.picker_fragment_in, R.anim.picker_fragment_out)
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    companion object {
        /**
         * The config travels as an extra under PickerSession.INTENT_PICKER_CONFIG, which onCreate
         * reads back through PickerSession(intent).
         */
        fun createIntent(context: Context, config: PickerConfig): Intent =
            Intent(context, PickerActivity::class.java).putExtra(PickerSession.INTENT_PICKER_CONFIG, config)

        /**
         * Lets helpers outside the activity reach its private view model.
         */
        fun viewModelOf(activity: PickerActivity): MediaPickerViewModel = activity.viewModel

        /**
         * Confirm reads "confirm(2/9)" and preview "preview(2)" with 2 of 9 picked; both are off
         * while nothing is picked.
         */
        fun updateButtonLabels(activity: PickerActivity, repository: PickerSession) {
            // Read at call time, so this must run again after every check for the labels to stay
            // current.
            val count = repository.multiSelectedStore.data.size
            val confirmText = repository.config.confirmText
            // A null or empty confirmText falls back to the mp_confirm string.
            val confirm = if (confirmText.isNullOrEmpty()) activity.getString(R.string.mp_confirm) else confirmText
            activity.viewBinding.actionButton.apply {
                text = if (count > 0) "$confirm($count/${repository.config.multiSelectCount})" else confirm
                isEnabled = count > 0
            }
            activity.viewBinding.subtitleView.apply {
                text = if (count > 0) activity.getString(R.string.mp_preview_count, count) else activity.getString(R.string.mp_preview)
                isEnabled = count > 0
            }
        }
    }
}
