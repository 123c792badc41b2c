/*
 * Shows one role's image album as a three-column paged grid, with a picker-and-upload flow and a
 * full-screen preview. The grid starts from a page passed in through the launch intent as JSON, or
 * loads from the first cursor if there is none. After that, pageLoader calls back into loadPage
 * for each further cursor. Tapping an image stacks RoleAlbumPreviewFragment over the grid, and
 * back-stack changes restore the window styling. The RoleImageDataHost methods let other code read
 * the adapter's current page or push a new one into the same pageLoader.
 */
package live.kuaidian.tv.ui.role.album

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.mediapicker.PickerActivity
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityRoleAlbumBinding
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.role.album.adapter.PagedImageAdapter
import live.kuaidian.tv.ui.role.upload.RolePhotoUploadFragment
import live.kuaidian.tv.ui.role.upload.UploadViewModel
import live.kuaidian.tv.view.recyclerview.adapter.LoadStateAdapter
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter

/**
 * PageLoadCallback makes pageLoader call loadPage here, while RoleImageDataHost exposes the shared
 * paging state.
 */
class RoleAlbumActivity : BaseActivity(), PageLoadCallback, RoleImageDataHost {

    /**
     * Built in onCreate from the intent extras, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: RoleAlbumLoader

    /**
     * Inflated on first access, which is setContentView in onCreate.
     */
    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityRoleAlbumBinding.inflate(layoutInflater)
    }
    /**
     * Activity-scoped, and only its allowUploadCountChanged stream is read here.
     */
    private val viewModel: UploadViewModel by viewModels()
    private val adapter by lazy {
        PagedImageAdapter().apply {
            // The listener receives the tapped item's position, which becomes the preview's start
            // index.
            itemClickListener = this@RoleAlbumActivity::openPreview
        }
    }

    private val pageLoader = CollectionPagingAdapter<ImageUserPair>()

    /**
     * Registered in the field initializer because AndroidX requires registration before the
     * activity reaches STARTED.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(result)
        }

    /**
     * Holds the page-load subscriptions so onDestroy can cancel any that are still running.
     */
    private val disposables = CompositeDisposable()

    companion object Launcher {
        fun startActivity(
            activity: Activity,
            roleUuid: String,
            page: PageResult<List<ImageUserPair>>?,
            allowCount: Int?
        ) {
            val intent = Intent(activity, RoleAlbumActivity::class.java)
            val extras = Bundle()
            extras.putString("bundle_uuid", roleUuid)
            if (page != null) {
                // The page is serialized to a String with fastjson; a null page or count leaves
                // its key out, so the receiver can tell absent apart from empty or zero.
                extras.putString("bundle_json", JSON.toJSONString(page))
            }
            if (allowCount != null) {
                extras.putInt("bundle_count", allowCount)
            }
            intent.putExtras(extras)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        val intent = intent
        val extras = intent.extras
        repository = RoleAlbumLoader(extras)

        WindowStyler.setSystemBars(window)
        // The navigation bar is only tinted when no fragment is stacked. The status-bar height
        // ignores visibility, so toolbar padding holds steady if the bar hides. The grid's bottom
        // padding adds 10dp, for example 48px plus 30px at density 3 gives 78px.
        ViewAnimations.setInsetsListener(viewBinding.root) { _: View, insets: WindowInsetsCompat ->
            val count = supportFragmentManager.backStackEntryCount
            if (count == 0) {
                WindowStyler.adjustNavigationBarColor(window, insets, R.color.fade_black_60)
            }

            val statusBar = insets.getInsetsIgnoringVisibility(
                WindowInsetsCompat.Type.statusBars()
            ).top
            val navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val toolBar = viewBinding.toolbar
            toolBar.updatePadding(top = statusBar)
            val recyclerView = viewBinding.recyclerView
            recyclerView.updatePadding(bottom = navigationBar + ViewUtils.dpToPx(10f))
        }

        viewBinding.toolbar.setNavigationOnClickListener { onBackClicked(it) }
        viewBinding.uploadButton.setOnClickListener { onUploadClicked(it) }

        val recyclerView = viewBinding.recyclerView

        // Returns the adapter that is actually attached, combining the image items with
        // pageLoader's load-state rows.
        val concatAdapter = pageLoader.createAdapter(adapter, null)

        val layoutManager = GridLayoutManager(
            this,
            3
        )
        // The span count passed here must match the grid's 3 columns.
        layoutManager.spanSizeLookup = LoadStateAdapter.Companion.LoadStateSpanSizeLookup(
            concatAdapter,
            3
        )

        recyclerView.run {
            this.layoutManager = layoutManager
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = concatAdapter
            addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder()
                    .uniform(ViewUtils.getDimensionPixelSizeById(this@RoleAlbumActivity, R.dimen.v1_space_10))
                    .decoration
            )
        }

        // Retrying from the error or empty state calls refresh on pageLoader.
        viewBinding.emptyView.EmptyStatusDelegate()
            .showErrorCode(R.drawable.ic_empty_error, App.context.getString(R.string.role_album_empty_text))
            .setReconnectListener { pageLoader.refresh() }
            .reconnectWith(pageLoader)

        viewModel.allowUploadCountChanged.observe(this) {
            onUploadCountChanged(it)
        }

        // Show the page handed over by the caller, otherwise load from the start
        val prefetchData = repository.preloadPageComposite
        if (prefetchData != null) {
            val list = prefetchData.data
            // An empty prefetched list counts as no prefetch. A non-empty one also seeds the
            // cursor and hasMore, so the next load continues after it.
            if (list == null || list.isEmpty()) {
                pageLoader.load(this)
            } else {
                pageLoader.initialize(
                    this,
                    prefetchData.data,
                    prefetchData.cursor,
                    prefetchData.hasMore
                )
            }
        } else {
            pageLoader.load(this)
        }

        supportFragmentManager.addOnBackStackChangedListener {
            onBackStackChanged()
        }
    }

    /**
     * When the last fragment is popped, the system bars are reset and insets are re-requested.
     * This reruns the insets listener, which skipped the navigation-bar tint while a fragment was
     * stacked.
     */
    private fun onBackStackChanged() {
        val count = supportFragmentManager.backStackEntryCount
        if (count == 0) {
            WindowStyler.setSystemBars(window)
            ViewCompat.requestApplyInsets(viewBinding.root)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Login is checked first. A null remaining count returns silently, and zero or less shows a
     * toast. Otherwise the picker caps selection at that count, for example 3 remaining allows up
     * to 3 images.
     */
    private fun onUploadClicked(view: View?) {
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(LandingActivity.createIntent(this))
            return
        }
        val limitCount = repository.restUploadImageCount ?: return
        if (limitCount <= 0) {
            Toaster.showToast(R.string.role_image_upload_full_desc)
            return
        }
        resultLauncher.launch(
            PickerActivity.createIntent(
                this, ImagePickerFactory.newImageBuilder()
                    .setMultiSelectCount(limitCount)
                    .build()
            )
        )
    }

    private fun onUploadCountChanged(count: Int?) {
        repository.allowUploadImageCount = count
    }

    /**
     * Network work runs on IO and results arrive on main. doFinally calls loadCompleted after
     * success, error or disposal, so the loading state is cleared in every case.
     */
    override fun loadPage(cursor: String?) {
        repository.loadImages(cursor)
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally { pageLoader.loadCompleted() }
            .subscribeBy(
                ErrorMessageHandler.wrapCallback { message -> pageLoader.showError(message) },
                { pageLoader.submitResult(it) }
            ).also {
                disposables.add(it)
            }
    }

    /**
     * Pushes a ready page without a network request, then ends the loading state just as loadPage
     * does.
     */
    override fun setRoleImageData(page: PageResult<List<ImageUserPair>>) {
        pageLoader.submitResult(page)
        pageLoader.loadCompleted()
    }

    override fun getRoleImageData(): PageResult<List<ImageUserPair>> {
        // A snapshot built from a copy of the adapter's list plus its cursor and hasMore.
        return PageResult(adapter.currentListCopy, adapter.currentCursor, adapter.currentHasMore)
    }

    private fun openPreview(position: Int) {
        val roleUuid = repository.roleUuid
        val extras = Bundle()
        extras.putInt("bundle_position", position)
        extras.putString("bundle_uuid", roleUuid)

        // The preview fragment is added to child_fragment_container and put on the back stack, so
        // back pops it and triggers onBackStackChanged.
        val navigator = FragmentNavigator.FragmentNavigatorFactory.create(supportFragmentManager)
        val target = FragmentNavigator.FragmentNavigatorFactory.forClass(
            R.id.child_fragment_container,
            classLoader,
            RoleAlbumPreviewFragment::class.java
        )
        target.arguments = extras
        // The animations are in enter, exit, pop-enter and pop-exit order.
        val animated = target.withAnimations(intArrayOf(
            R.anim.picker_fragment_in,
            R.anim.picker_fragment_out,
            R.anim.picker_fragment_in,
            R.anim.picker_fragment_out
        ))
        animated.addToBackStack = true
        navigator.attach(animated)
    }

    private fun handleActivityResult(result: ActivityResult) {
        // The result is ignored if there is no data or no INTENT_URIS extra.
        val data = result.data ?: return
        val urisData = data.getParcelableArrayListExtra<Uri>("INTENT_URIS")
            ?: return
        // The upload dialog only opens for RESULT_OK with at least one picked URI.
        if (result.resultCode == RESULT_OK && !urisData.isEmpty()) {
            DialogUtils.showDialog(
                RolePhotoUploadFragment.newInstance(repository.roleUuid, urisData),
                RolePhotoUploadFragment::class.java,
                supportFragmentManager,
                false
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed after super.onDestroy so pending page loads stop delivering into a destroyed
        // activity.
        disposables.dispose()
    }
}
