/*
 * Shows a role's album images as a full-screen horizontal pager, one image per page, with the
 * uploader in a bottom bar. The first page comes from the JSON argument or, if that is absent,
 * from the host activity. Later pages come through loadPage, which fetches them, pairs each image
 * with its uploader, and passes the result to the paging adapter and back to the host. Snapping to
 * a page rebinds the uploader and shows the bars, and tapping an image toggles the toolbar, bottom
 * bar and system bars. onViewCreated must run first because it sets roleUuid and layoutManager.
 */
package live.kuaidian.tv.ui.role.album

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.view.snap.SnapPositionListener
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.UserInfoBinding
import live.kuaidian.tv.model.collection2.ImageUpload
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.CollectionRoleApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.ui.role.album.adapter.ThumbnailAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter

class RoleAlbumPreviewFragment : BaseFragment(R.layout.fragment_role_album_preview), PageLoadCallback {

    private val viewBinding by viewBinding(UserInfoBinding::bind)

    /**
     * Resolved once when the fragment is constructed and used as the requested size when building
     * avatar URLs.
     */
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_20)

    /**
     * Taps on a page call toggleBars, so tapping an image hides or restores the toolbar, bottom
     * bar and system bars.
     */
    private val imageAdapter: ThumbnailAdapter by lazy { ThumbnailAdapter().apply { itemClickListener = ::toggleBars } }
    /**
     * Wraps imageAdapter and is handed this fragment as the PageLoadCallback in initialize.
     */
    private val pagingAdapter = CollectionPagingAdapter<ImageUserPair>()

    /**
     * Holds in-flight page requests, which are cleared with the view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null when the activity does not implement RoleImageDataHost; then there is no fallback
     * first page and loaded pages are not passed on.
     */
    private var host: RoleImageDataHost? = null
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var roleUuid: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured in onCreate so the host is known before onViewCreated reads its data.
        if (requireActivity() is RoleImageDataHost) (requireActivity() as RoleImageDataHost).also { host = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing role id fails fast, because both paging and reporting need it.
        roleUuid = requireArguments().getString(ARGUMENT_UUID) ?: throw NullPointerException("roleUuid is Empty")
        // System bar styling is applied here only when the fragment sits in a
        // FragmentContainerActivity.
        if (activity is FragmentContainerActivity) WindowStyler.setSystemBars(requireActivity().window)

        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets ->
            WindowStyler.setNavigationBarColor(requireActivity().window, ContextCompat.getColor(App.context, android.R.color.transparent))
            // Ignoring visibility keeps the toolbar padded by the full status bar height even
            // while hideBars has hidden the system bars, so the toolbar does not shift.
            val statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            viewBinding.toolbar.updatePadding(top = statusBarInsets)
            viewBinding.bottomLayout.updatePadding(bottom = navigationBarInsets)
        }

        viewBinding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        viewBinding.moreView.setOnClickListener {
            // With one page snapped this is the shown image; mid-scroll it can be -1, and
            // getOrNull then yields null so no sheet opens.
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            val item = imageAdapter.currentListCopy.getOrNull(position) ?: return@setOnClickListener

            listOf(
                ActionSheetDialog.Item(
                    text = App.context.getString(R.string.report),
                    clickListener = {
                        DialogUtils.showDialog(
                            ReportDialog.newInstance(
                                ReportRequests.createImageParams(roleUuid, item.image.uuid, "collection_role_image"),
                                ReportRequests.TYPE_COMMON
                            ),
                            ReportDialog::class.java, parentFragmentManager
                        )
                    }
                )
            ).let { items -> ActionSheetDialog.Builder(requireActivity()).setItems(items).show() }
        }

        viewBinding.recyclerView.apply {
            itemAnimator = ChapterItemAnimator()
            // Kept in the field so the more button can find the visible page.
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false).also { this@RoleAlbumPreviewFragment.layoutManager = it }
            adapter = pagingAdapter.createAdapter(imageAdapter, null)
            // Makes each fling settle on exactly one image.
            PagerSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(PagerScrollListener())
        }

        val arguments = requireArguments()
        val position = arguments.getInt(ARGUMENT_POSITION, 0)
        val json = arguments.getString(ARGUMENT_JSON)
        // A non-empty JSON argument takes priority; a null or empty one falls back to the host's
        // cached page.
        val page = if (!json.isNullOrEmpty()) {
            JSON.parseObject(json, object : TypeReference<PageResult<List<ImageUserPair>>>() {})
        } else {
            host?.getRoleImageData()
        }
        // With nothing to show, the screen closes instead of showing an empty pager.
        if (page == null || page.data.isNullOrEmpty()) return requireActivity().onBackPressed()

        // Seeds the adapter with the first page and its cursor and hasMore, from which further
        // pages are requested.
        pagingAdapter.initialize(this, page.data, page.cursor, page.hasMore)

        // An index past the end resets to the first image; for example, position 5 with 3 items
        // scrolls to 0.
        val scrollPosition = if (position < imageAdapter.itemCount) position else 0
        viewBinding.recyclerView.scrollToPosition(scrollPosition)

        // Binds the starting image's uploader, since the snap listener reports only later changes.
        imageAdapter.itemAt(scrollPosition)?.user?.also { bindUser(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the container usable if the view is created again.
        disposables.clear()
    }

    /**
     * Each loaded page goes to the adapter and to the host, so the host holds the latest page;
     * failures reach the adapter as an error message.
     */
    override fun loadPage(cursor: String?) {
        disposables.add(
            CollectionRoleApi.getRoleImages(roleUuid, cursor)
                .map { it.buildPage() }
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback { message -> pagingAdapter.showError(message) },
                    onSuccess = {
                        pagingAdapter.submitResult(it)
                        host?.setRoleImageData(it)
                    }
                )
        )
    }

    private fun bindUser(user: UserProfile) {
        // The avatar is requested at the 20-size dimension read into avatarSize.
        val avatar = ApiUrls.ImageUrls.buildIconUrl(user.avatarUuid, avatarSize)
        viewBinding.avatarView.setImageURI(avatar)

        // The name is followed by a dimmed space and upload label.
        viewBinding.nameView.text = buildSpannedString {
            append(user.name)
            color(ContextCompat.getColor(App.context, R.color.fade_white_60)) { append(" ").append(App.context.getString(R.string.upload)) }
        }
    }

    // Pairs each listed image with its uploader; entries missing either side are skipped.
    private fun ImageUpload.buildPage(): PageResult<List<ImageUserPair>> {
        // Lookup maps turn the id-only lists into objects in one pass.
        val userMap = users.toUserMap()
        val userImageMap = imageUserMap

        val imageMap = images.associateBy { it.uuid }
        // Order follows imageUuids.list; for ids a, b, c where b has no uploader, the page holds a
        // and c.
        val items = imageUuids.list.mapNotNull { imageId ->
            val userId = userImageMap[imageId] ?: return@mapNotNull null
            val user = userMap[userId] ?: return@mapNotNull null
            val image = imageMap[imageId] ?: return@mapNotNull null
            ImageUserPair(image, user)
        }

        // Cursor and hasMore come from imageUuids even when every entry was dropped, so paging
        // still moves on.
        return PageResult(items, imageUuids.cursor, imageUuids.hasMore)
    }

    private inner class PagerScrollListener : SnapPositionListener() {
        /**
         * A new page brings back hidden bars and shows that image's uploader.
         */
        override fun onSnapPositionChanged(position: Int) {
            super.onSnapPositionChanged(position)
            imageAdapter.itemAt(position)?.user?.also { bindUser(it) }
            showBars()
        }
    }

    private fun toggleBars() {
        // Any nonzero offset, including part way through an animation, counts as hidden.
        if (viewBinding.toolbar.translationY != 0f) showBars()
        else hideBars()
    }

    private fun showBars() {
        // Bars already in place skip the restyle and animations.
        if (viewBinding.toolbar.translationY == 0f) return
        WindowStyler.setSystemBars(requireActivity().window)
        viewBinding.toolbar.animate().translationY(0f).setDuration(200L).start()
        viewBinding.bottomLayout.animate().translationY(0f).setDuration(200L).start()
    }

    private fun hideBars() {
        WindowStyler.hideSystemBars(requireActivity().window)
        // Each bar slides out by its own height, the toolbar up and the bottom layout down, over
        // 200 ms.
        viewBinding.toolbar.animate().translationY(-viewBinding.toolbar.height.toFloat()).setDuration(200L).start()
        viewBinding.bottomLayout.animate().translationY(viewBinding.bottomLayout.height.toFloat()).setDuration(200L).start()
    }

    companion object {
        /**
         * Keys for the role id, starting index and serialized first page read in onViewCreated.
         */
        const val ARGUMENT_UUID = "bundle_uuid"
        const val ARGUMENT_POSITION = "bundle_position"
        const val ARGUMENT_JSON = "bundle_json"

        /**
         * Opens the preview in a FragmentContainerActivity on the given page of images, at the
         * tapped position.
         */
        fun start(activity: Activity, position: Int, page: PageResult<List<ImageUserPair>>, roleUuid: String) {
            val bundle = Bundle().apply {
                putString(ARGUMENT_UUID, roleUuid)
                putInt(ARGUMENT_POSITION, position)
                // The whole page is carried through the Bundle as a JSON string.
                putString(ARGUMENT_JSON, JSON.toJSONString(page))
            }
            FragmentLauncher.startFragment(
                activity,
                RoleAlbumPreviewFragment::class.java.name,
                BaseActivity.createExtras(BaseActivity.ANIMATION_PUSH),
                bundle
            )
        }
    }
}
