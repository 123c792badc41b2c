/*
 * Shows a bottom sheet with one comment on a story or discussion and its paged replies, where the
 * user can reply, like, delete and report. ReplyPageLoader, built from the fragment arguments,
 * holds the target, the main comment and the network calls. The fragment subscribes to its results
 * on the main thread and keeps every subscription in one CompositeDisposable, which is cleared
 * when the view is destroyed. The list shows replyAdapter, which holds only the main comment,
 * ahead of the paged replies in headerAdapter. New replies, likes and removals pass to other
 * screens through the activity-scoped CommentEventViewModel.
 */
package live.kuaidian.tv.ui.comment.replypage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.ReplyCommentPageBinding
import live.kuaidian.tv.event.CommentEventViewModel
import live.kuaidian.tv.event.CommentLikeEvent
import live.kuaidian.tv.event.CommentRemoveEvent
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.comment.replypage.adapter.ReplyAdapter
import live.kuaidian.tv.ui.comment.replypage.adapter.ReplyAdapter2
import live.kuaidian.tv.ui.commentinput.CommentInputDialog
import live.kuaidian.tv.ui.media.LargeGalleryActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter

/**
 * Acts as its own PageLoadCallback, so the paging machinery calls back into loadPage for each page
 * of replies.
 */
class ReplyCommentDialog : BaseDialogFragment(), PageLoadCallback {
    companion object {
        /**
         * The "story" or "discuss" type stored in the arguments later decides which
         * CommentInputDialog factory is used and which object type a report is filed under.
         */
        fun newStoryInstance(storyUuid: String, commentUuid: String): ReplyCommentDialog {
            val dialog = ReplyCommentDialog()
            val bundle = ReplyPageLoader.createArgs(storyUuid, commentUuid, "story")
            dialog.arguments = bundle
            return dialog
        }

        fun newDiscussInstance(discussUuid: String, commentUuid: String): ReplyCommentDialog {
            val dialog = ReplyCommentDialog()
            val bundle = ReplyPageLoader.createArgs(discussUuid, commentUuid, "discuss")
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Built in onCreate from the arguments, so any member that touches it before onCreate would
     * throw.
     */
    private lateinit var replyCommentRepository: ReplyPageLoader
    private lateinit var lazyDataHelper: PagingConfig

    private var viewBinding: ReplyCommentPageBinding by viewBinding()

    private val viewModel by activityViewModels<CommentEventViewModel>()

    /**
     * Holds the like, delete and page-load subscriptions; onDestroyView clears it so their
     * callbacks no longer reach a view that is gone.
     */
    val disposables = CompositeDisposable()

    /**
     * One listener set is shared by both adapters, so the main comment and every reply react to
     * taps the same way.
     */
    private val clickListeners = object : ReplyAdapter2.ClickListeners {
        override val itemClick: (CommentThread) -> Unit = {
            if (it.data.comment.isAvailable) {
                openReplyInput(it.data)
            } else {
                Toaster.showToast(App.context.getString(R.string.comment_unavailable_message))
            }
        }

        override val itemLongClick: (CommentThread) -> Unit = {
            showMoreMenu(it)
        }

        override val likeClick: (String, Boolean) -> Unit = { commentUuid, liked ->
            if (!UserSession.instance.isLoggedIn()) {
                LandingActivity.start(this@ReplyCommentDialog)
            } else {
                // A like on the main comment updates the top reply adapter; any other like updates the reply list.
                val updateAdapter: Boolean? = commentUuid == replyCommentRepository.commentUuid

                disposables.add(replyCommentRepository.setCommentLikeState(commentUuid, liked)
                    .compose(RxSchedulers.ioToMain())
                    .subscribeBy(
                        ErrorMessageHandler.wrapCallback { Toaster.showToast(it) },
                        { state ->
                            if (updateAdapter == true) {
                                // The main comment's new like count is also posted to the
                                // activity-scoped view model so other comment screens can update,
                                // but only when updateLikeState returns an item.
                                replyAdapter.updateLikeState(state)?.let {
                                    viewModel.likeCommentEvent.setValue(CommentLikeEvent(it.uuid, LikeState(it.likeCount, it.isLiked)))
                                }
                            } else {
                                // Replies get only a local update; no event is posted for them.
                                headerAdapter.updateLike(commentUuid, state)
                            }
                        }
                    )
                )
            }
        }


        override val userClick: (String) -> Unit = {
            ProfileFragment.launch(requireActivity(), it)
        }

        override val photoClick: (ArrayList<DraweeImage>, clickPosition: Int) -> Unit = { images, clickPosition ->
            LargeGalleryActivity.startActivity(requireActivity(), images, clickPosition)
        }

    }

    /**
     * Shows the main comment alone; updateReplyCount replaces its list with that single thread.
     */
    private val replyAdapter: ReplyAdapter by lazy {
        ReplyAdapter().apply {
            this.clickListeners = this@ReplyCommentDialog.clickListeners
        }
    }

    /**
     * Despite its name, this adapter holds the paged replies: it is wrapped by pageLoader below
     * and receives added and removed replies.
     */
    private val headerAdapter: ReplyAdapter2 by lazy {
        ReplyAdapter2().apply {
            this.setClickListeners(this@ReplyCommentDialog.clickListeners)
        }
    }

    /**
     * Tracks the paging state (reset, error, result) and wraps headerAdapter into the list's
     * ConcatAdapter.
     */
    private val pageLoader = CollectionPagingAdapter<CommentThread>()

    /**
     * Makes the sheet fill the screen below the status bar; if either framework view is not found,
     * the sheet keeps its default size.
     */
    override fun onDialogCreated(dialog: BottomSheetDialog, savedInstanceState: Bundle?) {
        val coordinator = dialog.delegate.findViewById<ViewGroup>(R.id.coordinator) ?: return
        val designBottomSheet = dialog.delegate.findViewById<ViewGroup>(R.id.design_bottom_sheet) ?: return

        val behavior = dialog.behavior

        val statusBarHeight = ScreenUtils.getStatusBarHeight()

        // Sizes the sheet to the coordinator height minus the status bar.
        fun determineLayout(layout: View) {
            // For example, a coordinator 2000 px tall with an 80 px status bar gives a sheet
            // height and peek height of 1920 px, so the sheet opens fully expanded.
            val measureHeight = layout.height - statusBarHeight
            designBottomSheet.layoutParams.height = measureHeight
            behavior.peekHeight = measureHeight
        }

        // The coordinator height is only valid after layout, so sizing waits for the first layout
        // pass when it has not happened yet or is pending.
        if (!ViewCompat.isLaidOut(coordinator) || coordinator.isLayoutRequested) {
            coordinator.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first so the sizing runs once and not on every
                    // later layout change.
                    v.removeOnLayoutChangeListener(this)
                    determineLayout(v)
                }
            })
        } else {
            determineLayout(coordinator)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lambda starts PageLoader.load with this fragment as callback; lazyDataHelper is
        // resumed in onResume and reset in onDestroyView.
        lazyDataHelper = PagingConfig({ PageLoader.load(pageLoader, this) })
        val bundle = requireArguments()
        // requireArguments throws when the dialog was not made through one of the factory methods.
        replyCommentRepository = ReplyPageLoader(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ReplyCommentPageBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        lazyDataHelper.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forgets replies recorded by onCommentAdded, so a recreated view starts from an empty
        // set.
        replyCommentRepository.addCommentSet.clear()
        disposables.clear()
        lazyDataHelper.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.closeView.setOnClickListener(::onCloseClick)
        viewBinding.sendBar.setOnClickListener(::onReplyClick)
        viewBinding.pickPhotoView.setOnClickListener(::onInputClick)

        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator =
                ChapterItemAnimator()
            // The paged reply list is built around headerAdapter with no footer adapter passed.
            val concatAdapter = pageLoader.createAdapter(headerAdapter, null)
            // Inserting at index 0 puts the main comment above all replies.
            concatAdapter.addAdapter(0, replyAdapter)
            adapter = concatAdapter
        }

        // The empty or error state offers a retry that refreshes the paging from the start.
        viewBinding.emptyView.EmptyStatusDelegate()
            .showErrorCode(R.drawable.ic_empty_collection, App.context.getString(R.string.empty_default_desc))
            .setReconnectListener {
                PageLoader.refresh(pageLoader)
            }
            .reconnectWith(pageLoader)

        // Bound to the view lifecycle, so replies posted while the view is destroyed are not
        // delivered to it.
        viewModel.addCommentEvent
            .observe(viewLifecycleOwner, Observer(::onCommentAdded))
    }

    /**
     * Errors turn into the pager's error state. On success, the main comment header and title are
     * refreshed before the page is submitted, but only while pageLoader.isRest() is true and the
     * repository has a main comment.
     */
    override fun loadPage(cursor: String?) {
        disposables.add(replyCommentRepository.loadComments(cursor)
            .compose(RxSchedulers.ioToMain())
            .subscribeBy(
                ErrorMessageHandler.wrapCallback {
                    PageLoader.showError(pageLoader, it)
                },
                { result ->
                    if (pageLoader.isRest()) {
                        replyCommentRepository.mainComposite?.let(::updateReplyCount)
                    }
                    PageLoader.submitResult(pageLoader, result)
                }
            )
        )
    }

    private fun onCloseClick(v: View) {
        dismissAllowingStateLoss()
    }

    private fun onReplyClick(v: View) {
        // Nothing opens until the main comment has loaded, because the reply targets it.
        val composite = replyCommentRepository.mainComposite ?: return
        // Any comment type other than "discuss" or "story" yields no dialog, and the tap is
        // ignored.
        val input = when {
            replyCommentRepository.commentType == "discuss" ->
                CommentInputDialog.newDiscuss(replyCommentRepository.targetUuid, composite.data)

            replyCommentRepository.commentType == "story" ->
                CommentInputDialog.newStory(replyCommentRepository.targetUuid, composite.data)

            else -> null
        }

        input?.let { DialogUtils.showDialog(it, CommentInputDialog::class.java, requireActivity().supportFragmentManager, false) }
    }

    private fun onInputClick(v: View) {
        val composite = replyCommentRepository.mainComposite ?: return
        val input = when {
            replyCommentRepository.commentType == "discuss" ->
                CommentInputDialog.newDiscuss(replyCommentRepository.targetUuid, composite.data)

            replyCommentRepository.commentType == "story" ->
                CommentInputDialog.newStory(replyCommentRepository.targetUuid, composite.data)

            else -> null

        }

        input?.let { DialogUtils.showDialog(it, CommentInputDialog::class.java, requireActivity().supportFragmentManager, false) }
    }

    /**
     * The reply uuid is recorded in the repository's addCommentSet before the item is added to the
     * shown reply list.
     */
    private fun onCommentAdded(thread: CommentThread) {
        replyCommentRepository.addCommentSet.add(thread.data.commentUuid)
        headerAdapter.addComment(thread)
    }

    fun openReplyInput(commentModel: CommentWithUser) {
        if (!UserSession.instance.isLoggedIn()) {
            // Logged-out users get the landing screen for a result instead of the input dialog.
            requireActivity().startActivityForResult(LandingActivity.createIntent(requireActivity()), 56)
        } else {
            val input = when {
                replyCommentRepository.commentType == "discuss" ->
                    CommentInputDialog.newDiscuss(replyCommentRepository.targetUuid, commentModel)

                replyCommentRepository.commentType == "story" ->
                    CommentInputDialog.newStory(replyCommentRepository.targetUuid, commentModel)

                else -> null
            }

            input?.let { DialogUtils.showDialog(it, CommentInputDialog::class.java, requireActivity().supportFragmentManager, false) }
        }
    }

    /**
     * Uses the same uuid for the request and for the checks that follow.
     */
    fun deleteComment(thread: CommentThread) {
        val commentUuid = thread.data.comment.uuid
        disposables.add(replyCommentRepository.deleteComment(commentUuid)
            .compose(RxSchedulers.ioToMain())
            .subscribeBy(
                ErrorMessageHandler.wrapCallback { Toaster.showToast(it) },
                {
                    // Deleting the main comment leaves nothing to show, so the whole dialog
                    // closes; deleting a reply only removes that row.
                    if (thread.data.comment.uuid == replyCommentRepository.commentUuid) {
                        dismissAllowingStateLoss()
                    } else {
                        headerAdapter.removeItem(thread)
                    }
                    // Posted in both cases, with the top comment uuid, so other screens can drop
                    // the comment.
                    viewModel.removeCommentEvent.setValue(CommentRemoveEvent(thread.data.comment.uuid, thread.data.comment.topCommentUuid))
                }
            )
        )
    }

    fun reportComment(commentUuid: String) {
        // "discuss" reports as a collection discussion comment; every other type, "story"
        // included, reports as a story comment.
        val dialog = ReportDialog.newInstance(
            ReportRequests.createObjectParams(commentUuid, if (replyCommentRepository.commentType == "discuss") "collection_discussion_comment" else "story_comment"),
            ReportRequests.TYPE_COMMON
        )
        DialogUtils.showDialog(dialog, ReportDialog::class.java, requireActivity().supportFragmentManager, false)
    }

    /**
     * Shows the thread as the single main comment and puts its reply count in the title.
     */
    fun updateReplyCount(thread: CommentThread) {
        replyAdapter.submitList(listOf(thread))
        // A negative count falls back to the plain reply title; 0 or more is formatted, so 0 shows
        // a zero count rather than the fallback.
        viewBinding.titleView.text = thread.data.comment.totalReplyCount.let {
            if (it < 0) App.context.getString(R.string.reply_comment)
            else App.context.getString(R.string.comment_reply_count_format2, it)
        }
    }

    /**
     * Builds the long-press menu from the comment's state; a comment can get reply plus either
     * delete or report.
     */
    fun showMoreMenu(thread: CommentThread) {
        val commentModel = thread.data
        val selectItems = mutableListOf<ActionSheetDialog.Item>()

        if (commentModel.comment.isAvailable) {
            selectItems += ActionSheetDialog.Item(App.context.getString(R.string.reply), false) {
                openReplyInput(commentModel)
            }
        }

        // Delete appears only on the user's own comments that are also editable.
        if (commentModel.isCurrentUser() && commentModel.comment.isEditable) {
            selectItems += ActionSheetDialog.Item(App.context.getString(R.string.delete), false) {
                deleteComment(thread)
            }
        }

        // Report is offered only on other users' comments, so one's own comment never shows it.
        if (!commentModel.isCurrentUser()) {
            selectItems += ActionSheetDialog.Item(App.context.getString(R.string.report), false) {
                reportComment(commentModel.commentUuid)
            }
        }

        // The sheet is built even when no item was added, for example an unavailable, non-editable
        // comment of the current user.
        ActionSheetDialog.Builder(requireActivity())
            .setItems(selectItems)
            .show()
    }
}
