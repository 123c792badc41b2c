/*
 * Shows a story's comments as a paged, refreshable list with a sticky section title, a toolbar and
 * a send bar for writing. start packs the story UUID, the entrance flag and an optional target
 * comment into arguments, and onCreate turns them into a StoryCommentPageCache. loadPage asks that
 * cache for each page by cursor and feeds the results to the paging adapter. Row clicks open the
 * input, reply thread, profile or gallery, while like and delete call StoryApi directly. Comments
 * added, liked or removed by dialogs in the same activity arrive through the activity-scoped
 * CommentEventViewModel, so the list updates without a reload.
 */
package live.kuaidian.tv.ui.comment.toppage

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CommentPageBinding
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.CommentEventViewModel
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.comment.replypage.ReplyCommentDialog
import live.kuaidian.tv.ui.comment.toppage.adapter.TopCommentAdapter
import live.kuaidian.tv.ui.commentinput.CommentInputDialog
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.media.LargeGalleryActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.recyclerview.f.StickyHeaderAdapter
import live.kuaidian.tv.view.refresh.RefreshController

/**
 * A story's comments: hot and latest top comments with their first replies, a reply thread per
 * comment, and the send bar for a new comment.
 */
class StoryCommentTopPageFragment : BaseRefreshFragment(R.layout.fragment_discuss_detail), PageLoadCallback {

    companion object {
        private const val BUNDLE_TARGET_COMMENT_UUID = "bundle_target_comment_uuid"

        /**
         * @param targetCommentUuid the top comment whose reply thread opens with the page
         * @param showStoryEntrance the toolbar leads to the story (the page was not opened from it)
         */
        fun start(activity: Activity, storyUuid: String, targetCommentUuid: String?, showStoryEntrance: Boolean) {
            // Only the target comment key is read back in this class. The story UUID and the
            // entrance flag reach the fragment through StoryCommentPageCache, which is built from
            // this bundle.
            val bundle = Bundle().apply {
                putString("bundle_story_uuid", storyUuid)
                putBoolean("bundle_type", showStoryEntrance)
                putString(BUNDLE_TARGET_COMMENT_UUID, targetCommentUuid)
            }
            // The fragment is named by its class here rather than instantiated, so everything it
            // needs must travel in the bundle.
            FragmentLauncher.startFragment(
                activity,
                StoryCommentTopPageFragment::class.java.name,
                BaseActivity.createExtras(1),
                bundle
            )
        }
    }

    /**
     * sectionAdapter reads this binding in its lazy initializer, so that adapter must first be
     * used after the view exists, as it is in onViewCreated.
     */
    private val viewBinding: CommentPageBinding by viewBinding(CommentPageBinding::bind)

    /**
     * Set in onCreate before any view callback uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: StoryCommentPageCache

    /**
     * Scoped to the activity, so dialogs in the same activity that post to it, such as
     * CommentInputDialog after a send, reach this list.
     */
    private val viewModel by activityViewModels<CommentEventViewModel>()

    /**
     * Drives paging. createAdapter wraps commentAdapter for the RecyclerView, load receives this
     * fragment as its PageLoadCallback, and submitResult hands each page back.
     */
    private val pageLoader = CollectionPagingAdapter<CommentPageItem>()

    /**
     * Created on first access and kept for the fragment's life. A tap on an unavailable comment
     * opens no input; only the toast explains why.
     */
    private val commentAdapter by lazy {
        TopCommentAdapter().apply {
            commentClickListener = {
                if (it.comment.isAvailable) {
                    openReplyInput(it)
                } else {
                    Toaster.showToast(App.context.getString(R.string.comment_unavailable_message))
                }
            }
            commentLongClickListener = { showCommentMenu(it) }
            // The reply entry opens the thread of the top comment that the row shows.
            replyClickListener = { openReplyThread(it.data.comment.uuid) }
            userClickListener = { ProfileFragment.launch(requireActivity(), it) }
            likeClickListener = { commentUuid, liked -> setCommentLike(commentUuid, liked) }
            photoClickListener = { list, pos -> LargeGalleryActivity.startActivity(requireActivity(), list, pos) }
        }
    }

    /**
     * Listens to list scrolling and reports the position whose section header is stuck. The
     * listener copies that section's title from commentAdapter into the fixed section view above
     * the list.
     */
    private val sectionAdapter by lazy {
        StickyHeaderAdapter(R.layout.item_comment_section, TopCommentAdapter::class.java).apply {
            updateSectionLayout(viewBinding.sectionBinding.root)
            onStickyChangeListener = { position ->
                viewBinding.sectionBinding.root.text = commentAdapter.getSectionTitle(position)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments, so the fragment must be
        // created through start.
        repository = StoryCommentPageCache(requireArguments())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.recyclerView.apply {
            itemAnimator = ChapterItemAnimator()
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(sectionAdapter)
            adapter = pageLoader.createAdapter(commentAdapter, null)
        }

        // When the list is empty, the view shows the comment placeholder, and a retry tap
        // refreshes the loader.
        viewBinding.emptyView.EmptyStatusDelegate()
            .showErrorCode(R.drawable.ic_empty_comment, App.context.getString(R.string.empty_comment))
            .setReconnectListener { pageLoader.refresh() }
            .reconnectWith(pageLoader)

        // Events are applied to the adapter in place. A new comment is inserted and scrolled to,
        // and a removal passes both the comment UUID and its top comment UUID.
        viewModel.addCommentEvent.observe(viewLifecycleOwner, Observer { commentAdapter.addCommentAndScroll(it) })
        viewModel.likeCommentEvent.observe(viewLifecycleOwner, Observer { commentAdapter.likeComment(it.likeState, it.commentUuid) })
        viewModel.removeCommentEvent.observe(viewLifecycleOwner, Observer {
            commentAdapter.deleteComment(it.commentUuid, it.topCommentUuid)
        })

        viewBinding.toolbarBinding.closeView.setOnClickListener { requireActivity().onBackPressed() }
        viewBinding.toolbarBinding.titleView.text = App.context.getString(R.string.comment_latest_title)
        viewBinding.toolbarBinding.moreView.isVisible = false

        viewBinding.sendbarBinding.textView.text = App.context.getString(R.string.comment_input_hint)
        // Tapping the hint opens the input for text only, and the photo icon opens the same dialog
        // with its picker started. Tapping the count label scrolls the list back to the top.
        viewBinding.sendbarBinding.textView.setOnClickListener { openInput(false) }
        viewBinding.sendbarBinding.pickPhotoView.setOnClickListener { openInput(true) }
        viewBinding.sendbarBinding.commentView.setOnClickListener { viewBinding.recyclerView.scrollToPosition(0) }
        viewBinding.sendbarBinding.likeLayout.isVisible = false
        // Called here for data that is already cached, and again in loadPage, because the cache
        // may hold no story until a page has loaded.
        bindStory()

        // A target comment (deep link) opens its reply thread once, with the first view.
        if (savedInstanceState == null) {
            requireArguments().getString(BUNDLE_TARGET_COMMENT_UUID)?.let { openReplyThread(it) }
        }
    }

    override fun createRefreshHelper(): RefreshController {
        // Pull-to-refresh calls pageLoader.refresh, which leads back to loadPage.
        return RefreshController(viewBinding.refreshLayout).apply {
            refreshListener = { pageLoader.refresh() }
        }
    }

    override fun createLazyDataHelper(): PagingConfig {
        // The first load runs through pageLoader.load with this fragment as the callback, so
        // loadPage is entered the same way for every page.
        return PagingConfig({ pageLoader.load(this) })
    }

    /**
     * The cursor is passed unchanged to the cache, and the result is delivered on the main thread.
     */
    override fun loadPage(cursor: String?) {
        val disposable = repository.loadComments(cursor)
            .compose(RxSchedulers.ioToMain())
            .doFinally {
                pageLoader.loadCompleted()
                refreshHelper.refreshLayout.refreshComplete()
            }.doOnEvent { _, _ ->
                lazyDataHelper.fetchCompleted()
            }.subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { message: String -> pageLoader.showError(message) },
                onSuccess = {
                    if (pageLoader.isRest()) {
                        // The toolbar and the count are rebound only when pageLoader.isRest()
                        // holds, which is checked before submitResult receives the page.
                        bindStory()
                    }
                    pageLoader.submitResult(it)
                }
            )
        // Kept in the fragment's disposables so the request can be cancelled together with the
        // others.
        disposables.add(disposable)
    }

    /**
     * The story's name and comment count; with the story entrance the name opens the story.
     */
    private fun bindStory() {
        // Returns without changes until the cache holds a story, so the toolbar and count keep
        // their previous text.
        val storyEntry = repository.storyComposite ?: return
        val story = storyEntry.story
        viewBinding.toolbarBinding.nameView.text = storyEntry.collection.collection.name
        // The count comes from the story object; for example, a story with 12 comments fills
        // comment_count_format with 12.
        viewBinding.sendbarBinding.commentView.text = App.context.getString(R.string.comment_count_format, story.commentCount)
        // Without the entrance flag no click listener is set, so the name stays plain text.
        if (repository.showStoryEntrance) {
            viewBinding.toolbarBinding.nameView.setOnClickListener {
                CollectionDetailActivity.startActivity(requireActivity(), story.collectionUuid, story.uuid)
            }
        }
    }

    /**
     * Opens a top-level comment, not a reply. pickPhoto makes the dialog start the photo picker as
     * soon as its view is created.
     */
    private fun openInput(pickPhoto: Boolean) {
        DialogUtils.showDialog(
            CommentInputDialog.newStory(repository.storyUuid, openPickPhoto = pickPhoto),
            CommentInputDialog::class.java, requireActivity().supportFragmentManager, false
        )
    }

    private fun openReplyInput(commentModel: CommentWithUser) {
        // Replying requires login; logged-out users get the landing screen and no dialog.
        if (!UserSession.instance.isLoggedIn()) {
            LandingActivity.start(this)
            return
        }
        // The whole comment is passed so that the dialog can name its author in the hint and quote
        // it when it is a nested reply.
        DialogUtils.showDialog(
            CommentInputDialog.newStory(repository.storyUuid, commentModel),
            CommentInputDialog::class.java, requireActivity().supportFragmentManager, false
        )
    }

    /**
     * Opening a thread is not gated on login, unlike replying and liking.
     */
    private fun openReplyThread(commentUuid: String) {
        DialogUtils.showDialog(
            ReplyCommentDialog.newStoryInstance(repository.storyUuid, commentUuid),
            ReplyCommentDialog::class.java, requireActivity().supportFragmentManager, false
        )
    }

    /**
     * The Reply item is added only for available comments, so the menu shows only the items that
     * the checks below allow.
     */
    private fun showCommentMenu(commentModel: CommentWithUser) {
        val itemsList = mutableListOf<ActionSheetDialog.Item>()
        if (commentModel.comment.isAvailable) {
            itemsList.add(ActionSheetDialog.Item(App.context.getString(R.string.reply), false, clickListener = {
                openReplyInput(commentModel)
            }))
        }
        // Delete only for an own editable comment; report only for other users' comments.
        if (commentModel.isCurrentUser() && commentModel.comment.isEditable) {
            itemsList.add(ActionSheetDialog.Item(App.context.getString(R.string.delete), false, clickListener = {
                deleteComment(commentModel.comment.uuid)
            }))
        }
        if (!commentModel.isCurrentUser()) {
            // The report dialog is shown on parentFragmentManager, with the comment UUID and the
            // "story_comment" object type.
            itemsList.add(ActionSheetDialog.Item(App.context.getString(R.string.report), false, clickListener = {
                DialogUtils.showDialog(
                    ReportDialog.newInstance(
                        ReportRequests.createObjectParams(commentModel.commentUuid, "story_comment"),
                        ReportRequests.TYPE_COMMON
                    ),
                    ReportDialog::class.java, parentFragmentManager, false
                )
            }))
        }
        ActionSheetDialog.Builder(requireActivity()).setItems(itemsList).show()
    }

    private fun deleteComment(commentUuid: String) {
        // The row is removed only after the server confirms; on failure the row stays and the
        // error message is shown as a toast.
        val disposable = StoryApi.deleteComment(repository.storyUuid, commentUuid)
            .compose(RxSchedulers.ioToMain())
            .subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
                onSuccess = { commentAdapter.deleteComment(commentUuid) }
            )
        disposables.add(disposable)
    }

    private fun setCommentLike(commentUuid: String, liked: Boolean) {
        // Liking a comment requires login, as replying does.
        if (!UserSession.instance.isLoggedIn()) {
            LandingActivity.start(this)
            return
        }
        // The like state returned by the server is applied, not the requested one, so the row
        // shows what the server recorded.
        val disposable = StoryApi.setCommentLike(repository.storyUuid, commentUuid, liked)
            .compose(RxSchedulers.ioToMain())
            .subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
                onSuccess = { commentAdapter.likeComment(it, commentUuid) }
            )
        disposables.add(disposable)
    }
}
