/*
 * Shows a paged list of discussion posts in a RecyclerView, with a header pinned while scrolling,
 * pull-to-refresh and loading more on scroll. Subclasses only supply pages through
 * fetchDiscussPage. loadPage runs that fetch on the IO thread, observes the result on the main
 * thread and passes it, or its error, to PageLoader for discussPagingAdapter. discussAdapter holds
 * the items and sits inside discussPagingAdapter. After each local change (adding, deleting, or
 * dropping deleted posts on resume), refreshDataStatus runs so the paging status matches what is
 * left. Item taps go through ClickListeners to navigation, liking, or an action sheet offering
 * delete, report and copy.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.page

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.subscribeBy

import kotlinx.coroutines.launch

import li.etc.paging.common.PagingConfig
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.PageDataStatus
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.theme.dialog.ActionSheetDialog
import li.etc.widget.largedraweeview.DraweeImage

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.SectionListBinding
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.adapter.DiscussListAdapter
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.binder.DiscussBinder
import live.kuaidian.tv.ui.discuss.detail.DiscussDetailPageFragment
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.media.LargeGalleryActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.recyclerview.f.StickyHeaderAdapter
import live.kuaidian.tv.view.refresh.RefreshController

/**
 * Subclasses implement fetchDiscussPage and may override openCollection and openRole. The refresh
 * and lazy-load helpers are final, so every load goes through PageLoader with this fragment as the
 * PageLoadCallback.
 */
abstract class BaseDiscussPageFragment : BaseRefreshFragment(R.layout.fragment_base_discuss_page),
    PageLoadCallback {

    protected val viewBinding: SectionListBinding by viewBinding(SectionListBinding::bind)

    /**
     * PageLoader refreshes, loads more and submits results against this adapter, and onViewCreated
     * wraps discussAdapter in it.
     */
    protected val discussPagingAdapter = CollectionPagingAdapter<DiscussPageItem>()

    /**
     * It is lazy, so the adapter and its ClickListeners are built on first use, in onViewCreated
     * or when the sticky header listener fires.
     */
    private val discussAdapter by lazy {
        DiscussListAdapter().apply {
            clickCallback = ClickListeners()
        }
    }

    /**
     * It is lazy because it reads viewBinding, which works only once the view exists;
     * onViewCreated first touches it through addOnScrollListener. When the pinned section changes,
     * the header text is taken from discussAdapter.getSectionTitle.
     */
    private val stickyHeaderAdapter by lazy {
        StickyHeaderAdapter(
            R.layout.item_collection_detail_discuss_section,
            DiscussListAdapter::class.java
        ).apply {
            updateSectionLayout(viewBinding.sectionView.root, false)
            onStickyChangeListener = {
                viewBinding.sectionView.root.text = discussAdapter.getSectionTitle(it)
            }
        }
    }

    /**
     * A pull-to-refresh reloads the list from the start through PageLoader.refresh.
     */
    final override fun createRefreshHelper(): RefreshController {
        return RefreshController(viewBinding.root).apply {
            refreshListener = {
                PageLoader.refresh(discussPagingAdapter)
            }
        }
    }

    final override fun createLazyDataHelper(): PagingConfig {
        // loadMore gets this fragment as the callback, so each lazy-load trigger ends in loadPage
        // with the next cursor.
        return PagingConfig({ PageLoader.loadMore(discussPagingAdapter, this) })
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsetsCompat ->
            viewBinding.recyclerView.updatePadding(bottom = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + ViewUtils.dpToPx(
                50f
            ))
        }

        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(stickyHeaderAdapter)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter =
                discussPagingAdapter.createAdapter(
                    discussAdapter,
                    null
                )
        }

        // The empty or error view shows the comment icon and empty text. Its reconnect button
        // reloads from the first page, and reconnectWith ties its visibility to the paging
        // adapter's status.
        viewBinding.emptyView.EmptyStatusDelegate().showErrorCode(
            R.drawable.ic_empty_comment,
            getString(R.string.discuss_empty_text)
        ).setReconnectListener { PageLoader.refresh(discussPagingAdapter) }
            .reconnectWith(discussPagingAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Pruning runs only while a successful page is shown. join waits for the removal to finish
        // before refreshDataStatus, so the status and the empty check see the list after removal.
        if (discussPagingAdapter.dataStatus == PageDataStatus.SUCCESS_DATA) {
            viewLifecycleOwner.lifecycleScope.launch {
                discussAdapter.removeDeletedDiscusses().join()
                discussPagingAdapter.refreshDataStatus()
                if (discussAdapter.isEmpty()) viewBinding.emptyView.showEmpty()
            }
        }
    }

    /**
     * The item is deleted on the server first. It is removed locally only when that succeeds; on
     * failure a toast shows the handled error message.
     */
    private fun deleteDiscuss(discussUuid: String) {
        CommentApi.deleteDiscussion(discussUuid).compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(
                ErrorMessageHandler.wrapCallback { Toaster.showToast(it) }
            ) {
                viewLifecycleOwner.lifecycleScope.launch {
                    discussAdapter.removeDiscuss(discussUuid).join()
                    discussPagingAdapter.refreshDataStatus()
                }
            }.let { disposables.add(it) }
    }

    /**
     * Inserts a new discussion locally without reloading. It uses viewLifecycleOwner, so it must
     * be called only while the fragment's view exists.
     */
    fun bindComposite(discussComposite: CollectionMember) {
        viewLifecycleOwner.lifecycleScope.launch {
            discussAdapter.addDiscuss(DiscussPageItem.Discuss(discussComposite)).join()
            discussPagingAdapter.refreshDataStatus()
        }
    }

    /**
     * Returns one page for the cursor that PageLoader passes through loadPage.
     */
    abstract fun fetchDiscussPage(cursor: String?): Single<PageResult<List<DiscussPageItem>>>

    final override fun loadPage(cursor: String?) {
        val fragment = this
        // doFinally runs after success, error or disposal, and ends the loading state and the
        // refresh spinner. doOnEvent runs on success or error, telling the lazy-load helper that
        // this fetch is over so the next load-more can fire.
        fetchDiscussPage(cursor).compose { RxSchedulers.subscribeOnIoObserveMain(it) }.doFinally {
            discussPagingAdapter.loadCompleted()
            refreshHelper.refreshLayout.refreshComplete()
        }.doOnEvent { _, _ ->
            fragment.lazyDataHelper.fetchCompleted()
        }.subscribeBy(
            ErrorMessageHandler.wrapCallback {
                // The error goes to the paging adapter, which then shows its error state instead
                // of a toast.
                PageLoader.showError(discussPagingAdapter, it)
            }
        ) {
            PageLoader.submitResult(discussPagingAdapter, it)
        }.let { disposables.add(it) }
    }

    protected open fun openCollection(collectionUuid: String) {
        CollectionDetailActivity.startActivity(requireActivity(), collectionUuid)
    }

    protected open fun openRole(roleUuid: String) {
        RoleDetailActivity.startActivity(requireActivity(), roleUuid, null)
    }

    /**
     * Builds the menu from the post's flags. An editable post gets delete; otherwise an available
     * post gets report; an available post with non-empty text also gets copy. For example, an
     * editable, available post with text gets delete and copy. With no items, no sheet is shown.
     */
    private fun showDiscussMenu(discussComposite: CollectionMember) {
        val discuss = discussComposite.collection
        val list = ArrayList<ActionSheetDialog.Item>()
        if (discuss.isEditable) {
            list.add(
                ActionSheetDialog.Item(
                    App.context.getString(R.string.delete),
                    textColor = ContextCompat.getColor(App.context, R.color.v1_red),
                    clickListener = { showDeleteDialog(discuss.uuid) }
                )
            )
        } else if (discuss.isAvailable) {
            list.add(
                ActionSheetDialog.Item(
                    App.context.getString(R.string.report),
                    clickListener = {
                        DialogUtils.showDialog(
                            ReportDialog.newInstance(
                                ReportRequests.createObjectParams(discuss.uuid, "collection_discussion"),
                                ReportRequests.TYPE_COMMON
                            ),
                            ReportDialog::class.java,
                            parentFragmentManager
                        )
                    }
                )
            )
        }
        if (discuss.isAvailable) {
            val text = discuss.text
            if (!text.isNullOrEmpty()) {
                list.add(
                    ActionSheetDialog.Item(
                        App.context.getString(R.string.copy),
                        clickListener = { AppUtils.copyToClipboard(requireContext(), text) }
                    )
                )
            }
        }
        if (list.isNotEmpty()) {
            ActionSheetDialog.Builder(requireActivity()).setItems(list).show()
        }
    }

    /**
     * Asks for confirmation; only the positive button calls deleteDiscuss.
     */
    private fun showDeleteDialog(discussUuid: String) {
        ActionSheetDialog.Builder(requireActivity())
            .setMessage(R.string.discuss_remove_dialog_message)
            .setPositiveButton(R.string.delete) { _, _ -> deleteDiscuss(discussUuid) }
            .setNegativeButton(null)
            .show()
    }

    /**
     * Connects the binder's row callbacks to navigation and actions in this fragment. Being inner,
     * it can reach the fragment's activity, disposables and adapters.
     */
    private inner class ClickListeners : DiscussBinder.Listener {
        override var discussClickListener: (CollectionMember) -> Unit = {
            DiscussDetailPageFragment.startActivity(requireActivity(), it)
        }
        override var avatarClickListener: (String) -> Unit = {
            ProfileFragment.launch(requireActivity(), it)
        }
        /**
         * The Int argument is ignored. A user who is not logged in is sent to the landing screen
         * and no request is made.
         */
        override var likeClickListener: (Boolean, String, Int) -> Unit = { like, discussUuid, _ ->
            if (!UserSession.getInstance().isLoggedIn()) {
                LandingActivity.start(this@BaseDiscussPageFragment)
            } else CommentApi.likeDiscussion(discussUuid, like).compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(
                    ErrorMessageHandler.wrapCallback { Toaster.showToast(it) }
                ) {
                    // On success, the server's response and the uuid are passed to the adapter,
                    // which updates that row's like state.
                    discussAdapter.likeDiscuss(it, discussUuid)
                }.let { disposables.add(it) }
        }
        override var imageClickListener: (ArrayList<DraweeImage>, Int) -> Unit = {
                list, position ->
            LargeGalleryActivity.startActivity(requireActivity(), list, position)
        }
        override var moreClickListener: (CollectionMember) -> Unit = {
            showDiscussMenu(it)
        }
        /**
         * Both collection and role taps use the open methods, so subclasses can change where they
         * lead.
         */
        override var collectionClickListener: (String) -> Unit = {
            openCollection(it)
        }
        override var roleClickListener: (String) -> Unit = {
            openRole(it)
        }
    }
}
