/*
 * Runs a discussion detail page: a header for the discussion, a paged list of top-level comments,
 * an empty-comment row and a send bar with like and comment counts. onCreate builds the repository
 * from the fragment arguments, and onViewCreated needs it to exist. onViewCreated then stacks the
 * header, comment and placeholder adapters into one list and binds the toolbar and counts from the
 * composite held in the arguments. Paging goes from pageLoader through loadPage to
 * repository.loadComments. The first page rebinds the header, toolbar and counts. Events from the
 * activity-scoped CommentEventViewModel and replies from the network change commentAdapter in
 * place, and every network subscription is added to disposables.
 */
package live.kuaidian.tv.ui.discuss.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.AsyncListDiffer
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CommentPageBinding
import live.kuaidian.tv.event.CommentEventViewModel
import live.kuaidian.tv.event.CommentLikeEvent
import live.kuaidian.tv.event.CommentRemoveEvent
import live.kuaidian.tv.connectivity.DiscussDeleteRegistry
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.comment.replypage.ReplyCommentDialog
import live.kuaidian.tv.ui.comment.toppage.CommentPageItem
import live.kuaidian.tv.ui.comment.toppage.adapter.CommentAdapter
import live.kuaidian.tv.ui.comment.toppage.adapter.TopCommentAdapter
import live.kuaidian.tv.ui.commentinput.CommentInputDialog
import live.kuaidian.tv.ui.discuss.detail.header.DiscussHeaderAdapter
import live.kuaidian.tv.ui.discuss.detail.header.ScrollToggleListener
import live.kuaidian.tv.ui.media.LargeGalleryActivity
import live.kuaidian.tv.ui.media.LargePhotoActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.view.recyclerview.f.StickyHeaderAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController

/**
 * Acts as the PageLoadCallback for its own pageLoader, so pageLoader.load(this) and refresh() end
 * in loadPage with a cursor.
 */
class DiscussDetailPageFragment : BaseRefreshFragment(R.layout.fragment_discuss_detail),
  PageLoadCallback {

  private val viewBinding: CommentPageBinding by viewBinding(CommentPageBinding::bind)

  /**
   * Set in onCreate from requireArguments(). It is read in onViewCreated and in click handlers, so
   * it must be set before the view is created.
   */
  private lateinit var repository: DiscussDetailPage

  /**
   * Scoped to the activity, so comment add, like and remove events sent from dialogs on the same
   * activity reach this list.
   */
  private val viewModel by activityViewModels<CommentEventViewModel>()

  private val pageLoader = CollectionPagingAdapter<CommentPageItem>()

  /**
   * Lazy so the click lambdas, which call requireActivity(), are only built once the fragment is
   * attached. Each lambda opens a photo, gallery, collection or role screen for an item in the
   * header.
   */
  private val headerAdapter by lazy {
    DiscussHeaderAdapter().apply {
      largePhotoClickListener = {
        LargePhotoActivity.startActivity(requireActivity(), it)
      }
      largeGalleryClickListener = { arrayList, pos ->
        LargeGalleryActivity.startActivity(requireActivity(), arrayList, pos)
      }
      collectionClickListener = {
        CollectionDetailActivity.startActivity(requireActivity(), it, null, true)
      }
      roleClickListener = {
        RoleDetailActivity.startActivity(requireActivity(), it, true)
      }
    }
  }

  /**
   * Holds no more than one row, the empty-comment row, and is added last to the concatenated
   * adapter so that row sits below the comments.
   */
  private val placeholderModel by lazy {
    CommentAdapter()
  }

  private val commentAdapter by lazy {
    TopCommentAdapter().apply {
      // Unavailable comments can't be replied to, so a tap only shows a toast for them.
      commentClickListener = {
        if (it.comment.isAvailable) {
          appendComment(it)
        } else {
          Toaster.showToast(App.context.getString(R.string.comment_unavailable_message))
        }
      }
      commentLongClickListener = {
        showCommentMenu(it)
      }
      replyClickListener = {
        DialogUtils.showDialog(
          ReplyCommentDialog.newDiscussInstance(repository.discussUuid, it.data.comment.uuid),
          ReplyCommentDialog::class.java, parentFragmentManager, false
        )
      }
      userClickListener = {
        ProfileFragment.launch(requireActivity(), it)
      }
      likeClickListener = { commentUuid, isLiked ->
        setCommentLike(commentUuid, isLiked)
      }
      photoClickListener = { list, pos ->
        LargeGalleryActivity.startActivity(requireActivity(), list, pos)
      }
      // Runs after each diff of the comment list. pageSize is the size of the current comment
      // list, and it decides whether the placeholder row exists.
      addListener(object : AsyncListDiffer.UpdatedListener {
        override fun onListChanged(position: Int, pageSize: Int) {
          // Show, swap or hide the empty-comment row in the placeholder adapter
          val placeholderAdapter = placeholderModel
          // Non-null only when there are no comments and the placeholder allows an empty state.
          // For example, pageSize 0 with enableEmpty true gives item_comment_empty, while pageSize
          // 3 gives null.
          val emptyLayoutId = if (pageSize <= 0 && placeholderAdapter.enableEmpty) R.layout.item_comment_empty else null

          // When the row is absent and should stay absent, neither null, so no notification is
          // sent.
          if (placeholderAdapter.itemViewType != null || emptyLayoutId != null) {
            if (placeholderAdapter.itemViewType == null) {
              // Row was absent and is now needed, e.g. the last comment was deleted, so one item
              // is inserted at position 0.
              placeholderAdapter.notifyItemInserted(0)
            } else if (emptyLayoutId == null) {
              // Row was shown but comments now exist, so it is removed.
              placeholderAdapter.notifyItemRemoved(0)
            } else {
              // Row was shown and is still needed, so it is only redrawn.
              placeholderAdapter.notifyItemChanged(0)
            }
            placeholderAdapter.itemViewType = emptyLayoutId
          }
        }
      })
    }
  }

  /**
   * Lazy because it touches viewBinding, which exists only after the view is created. It is first
   * read as a scroll listener in onViewCreated. The pinned section view shows the title that
   * commentAdapter gives for the section at the sticky position.
   */
  private val sectionAdapter by lazy {
    StickyHeaderAdapter(R.layout.item_comment_section, TopCommentAdapter::class.java).apply {
      updateSectionLayout(viewBinding.sectionBinding.root)
      onStickyChangeListener = { position ->
        viewBinding.sectionBinding.root.text = commentAdapter.getSectionTitle(position)
      }
    }
  }

  /**
   * 40 dp in pixels, passed to getIconUrl so the toolbar avatar is requested at display size.
   */
  private val avatarSize = ViewUtils.dpToPx(40f)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    WindowStyler.setSystemBars(requireActivity().window)
    // Top padding uses the status-bar inset ignoring visibility, so it stays the same while the
    // bar is hidden. Bottom padding follows the current navigation-bar inset.
    ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsets ->
      val statusBar = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
      val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
      viewBinding.root.updatePadding(top = statusBar, bottom = bottomInset)
    }

    viewBinding.recyclerView.apply {
      itemAnimator = ChapterItemAnimator()
      layoutManager = LinearLayoutManager(context)
      addOnScrollListener(sectionAdapter)
      // Final order is header at index 0, then comments, then the placeholder row. So the first
      // comment's adapter position equals headerAdapter.itemCount.
      adapter = pageLoader.createAdapter(commentAdapter, null).apply {
        addAdapter(0, headerAdapter)
        addAdapter(placeholderModel)
      }
      // Shows or hides the toolbar layout as the listener reports visibility while scrolling.
      addOnScrollListener(ScrollToggleListener { visible ->
        viewBinding.toolbarBinding.toolbarLayout.visibility = if (visible) {
          View.VISIBLE
        } else {
          View.GONE
        }
      })
    }

    // The empty state shows the empty-comment image and text, and retry reloads from the start.
    // The page shows content once the discussion arrives (empty comments show as a row below it).
    viewBinding.emptyView.EmptyStatusDelegate()
      .showErrorCode(R.drawable.ic_empty_comment, App.context.getString(R.string.empty_comment))
      .setReconnectListener {
        pageLoader.refresh()
      }
      .reconnectWith(null)

    // Observers are tied to viewLifecycleOwner, so they stop with the view and are added again if
    // the view is recreated.
    viewModel.addCommentEvent.observe(viewLifecycleOwner, Observer {
      commentAdded(it)
    })

    viewModel.likeCommentEvent.observe(viewLifecycleOwner, Observer { model ->
      onLikeCommentChanged(model)
    })

    viewModel.removeCommentEvent.observe(viewLifecycleOwner, Observer { model ->
      onRemoveCommentChanged(model)
    })

    viewBinding.toolbarBinding.closeView.setOnClickListener {
      requireActivity().onBackPressed()
    }

    viewBinding.sendbarBinding.pickPhotoView.setOnClickListener {
      // Both the photo button and the text field open the same top-level comment input, shown on
      // the activity's fragment manager.
      DialogUtils.showDialog(
        CommentInputDialog.newDiscuss(repository.discussUuid),
        CommentInputDialog::class.java, requireActivity().supportFragmentManager, false
      )
    }

    viewBinding.sendbarBinding.textView.setOnClickListener {
      DialogUtils.showDialog(
        CommentInputDialog.newDiscuss(repository.discussUuid),
        CommentInputDialog::class.java, requireActivity().supportFragmentManager, false
      )
    }

    viewBinding.sendbarBinding.commentView.setOnClickListener {
      // Jump past the header to the first comment
      viewBinding.recyclerView.scrollToPosition(headerAdapter.itemCount)
    }

    // Binds from the composite passed in the arguments so the toolbar and counts appear before the
    // first page loads. Both calls do nothing when it is null.
    bindToolbar(repository.discussComposite)
    bindCounts(repository.discussComposite)

    // When the arguments name a top comment, its reply dialog opens at once over the page.
    repository.openTopCommentUuid?.let {
      DialogUtils.showDialog(
        ReplyCommentDialog.newDiscussInstance(repository.discussUuid, it),
        ReplyCommentDialog::class.java, parentFragmentManager, false
      )
    }
  }

  override fun createRefreshHelper(): RefreshController {
    return RefreshController(viewBinding.refreshLayout).apply {
      // Pull-to-refresh restarts paging, and loadPage later calls refreshComplete in doFinally.
      refreshListener = { pageLoader.refresh() }
    }
  }

  override fun createLazyDataHelper(): PagingConfig {
    // The lazy data helper starts the first load through pageLoader with this fragment as
    // callback. loadPage calls fetchCompleted when that load succeeds or fails.
    return PagingConfig({ pageLoader.load(this) })
  }

  private fun commentAdded(comment: CommentThread) {
    commentAdapter.addCommentAndScroll(comment)
  }

  private fun onLikeCommentChanged(model: CommentLikeEvent) {
    commentAdapter.likeComment(model.likeState, model.commentUuid)
  }

  private fun onRemoveCommentChanged(model: CommentRemoveEvent) {
    commentAdapter.deleteComment(model.commentUuid, model.topCommentUuid)
  }

  /**
   * Yields null and binds nothing when there is no composite. Like state is bound with skipSack
   * false, so the icon is set without animation.
   */
  private fun bindCounts(discussThread: CollectionMember?) = discussThread?.let {
    viewBinding.sendbarBinding.commentView.text = it.collection.commentCount.toString()
    bindLikeState(it.collection, skipSack = false)
  }

  /**
   * With skipSack true, a liked discussion plays the like animation. Any other case sets the icon
   * state directly. The click listener is bound again on every call, so it always captures the
   * latest uuid and liked state.
   */
  private fun bindLikeState(discuss: Discussion?, skipSack: Boolean): Unit? = discuss?.let {
    if (skipSack && it.isLiked) {
      viewBinding.sendbarBinding.likeView.playAnimation()
    } else {
      viewBinding.sendbarBinding.likeView.setActive(it.isLiked)
    }
    viewBinding.sendbarBinding.likeCountView.isActivated = it.isLiked
    viewBinding.sendbarBinding.likeCountView.text = "${it.likeCount}"
    viewBinding.sendbarBinding.likeLayout.setOnClickListener { _ ->
      val discussUuid = it.uuid
      val isLiked = it.isLiked
      // Logged-out users are sent to the landing screen and no request is made.
      if (UserSession.instance.isLoggedIn()) {
        // Sends the liked state captured at bind time. On success the repository is updated and
        // this method runs again with the repository's discussion, which refreshes count, icon and
        // listener.
        val disposable = CommentApi.likeDiscussion(discussUuid, isLiked)
          .compose(RxSchedulers.ioToMain())
          .subscribeBy(
            onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
            onSuccess = {
              repository.updateDiscussLike(it)
              bindLikeState(repository.discussComposite?.collection, skipSack = true)
            }
          )
        disposables.add(disposable)
      } else {
        LandingActivity.start(this@DiscussDetailPageFragment)
      }
    }
  }

  /**
   * Fills the toolbar with the author's avatar and name and makes the more button open the
   * discussion menu for this composite.
   */
  private fun bindToolbar(discussThread: CollectionMember?) = discussThread?.let {
    val uri = ApiUrls.ImageUrls.getIconUrl(it.user.avatarUuid, avatarSize)
    viewBinding.toolbarBinding.avatarView.setImageURI(uri)
    viewBinding.toolbarBinding.titleView.text = it.user.name
    viewBinding.toolbarBinding.moreView.isVisible = true
    viewBinding.toolbarBinding.moreView.setOnClickListener { _ ->
      showMoreMenu(it)
    }
  }

  /**
   * Shared by tapping a comment and by the Reply menu item. Without a login it starts the landing
   * screen for a result and opens no input.
   */
  private fun appendComment(commentModel: CommentWithUser) {
    if (!UserSession.instance.isLoggedIn()) {
      requireActivity().startActivityForResult(LandingActivity.createIntent(requireActivity()), 56)
      return
    }
    DialogUtils.showDialog(
      CommentInputDialog.newDiscuss(repository.discussUuid, commentModel),
      CommentInputDialog::class.java, parentFragmentManager, false
    )
  }

  /**
   * Reply appears only for available comments. Delete appears only for the current user's editable
   * comments, and Report only for others' comments. So the current user's own comment that is
   * unavailable and not editable gets an empty sheet.
   */
  private fun showCommentMenu(commentModel: CommentWithUser) {
    val itemsList = mutableListOf<ActionSheetDialog.Item>()
    if (commentModel.comment.isAvailable) {
      val addReply = ActionSheetDialog.Item(App.context.getString(R.string.reply), false, clickListener = {
        appendComment(commentModel)
      })
      itemsList.add(addReply)
    }
    if (commentModel.isCurrentUser() && commentModel.comment.isEditable) {
      val deleteMenu = ActionSheetDialog.Item(App.context.getString(R.string.delete), false, clickListener = {
        deleteComment(commentModel.comment.uuid)
      })
      itemsList.add(deleteMenu)
    }
    if (!commentModel.isCurrentUser()) {
      val reportMenu = ActionSheetDialog.Item(App.context.getString(R.string.report), false, clickListener = {
        reportComment(commentModel.commentUuid)
      })
      itemsList.add(reportMenu)
    }
    ActionSheetDialog.Builder(requireActivity()).setItems(itemsList).show()
  }

  /**
   * Delete and Report never both appear: an editable discussion gets Delete, otherwise an
   * available one gets Report. Copy is added only for an available discussion with non-empty text.
   * For example, an editable discussion with empty text shows only Delete.
   */
  private fun showMoreMenu(discussWithUser: CollectionMember) {
    val itemsList = mutableListOf<ActionSheetDialog.Item>()
    val discuss = discussWithUser.collection
    if (discuss.isEditable) {
      val deleteItem = ActionSheetDialog.Item(
        text = App.context.getString(R.string.delete),
        textColor = ContextCompat.getColor(App.context, R.color.v1_red),
        clickListener = {
          deleteDiscuss(discuss.uuid)
        })
      itemsList.add(deleteItem)
    } else if (discuss.isAvailable) {
      val reportItem = ActionSheetDialog.Item(
        text = App.context.getString(R.string.report),
        clickListener = { reportDiscuss(discuss.uuid) })
      itemsList.add(reportItem)
    }
    if (discuss.isAvailable) {
      discuss.text.takeIf { !it.isNullOrEmpty() }?.let { content ->
        itemsList.add(ActionSheetDialog.Item(
          text = App.context.getString(R.string.copy),
          clickListener = { copyText(content) }
        ))
      }
    }
    ActionSheetDialog.Builder(requireActivity()).setItems(itemsList).show()
  }

  /**
   * Asks for confirmation first. After the server deletes it, the uuid is recorded in
   * DiscussDeleteRegistry before the page closes.
   */
  private fun deleteDiscuss(discussUuid: String) {
    ActionSheetDialog.Builder(requireActivity())
      .setMessage(R.string.discuss_remove_dialog_message)
      .setPositiveButton(R.string.delete) { _, _ ->
        val disposable = CommentApi.deleteDiscussion(discussUuid)
          .compose(RxSchedulers.ioToMain())
          .subscribeBy(
            onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
            onSuccess = {
              DiscussDeleteRegistry.addDiscussDeleteId(discussUuid)
              requireActivity().onBackPressed()
            }
          )
        disposables.add(disposable)
      }
      .setNegativeButton(null)
      .show()
  }

  /**
   * A null cursor asks for the first page. doOnEvent runs before the success or error handler, and
   * doFinally runs after it, ending the page load and the refresh spinner in every case.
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
        onError = ErrorMessageHandler.wrapCallback { message: String, errorCode: Int ->
          // Error code 100 marks the discussion as offline
          if (errorCode == 100) {
            showOfflineBanner(message)
          }
          // Only when isRest() is true does the full-page empty view show the error.
          // pageLoader.showError runs on every failure.
          if (pageLoader.isRest()) {
            viewBinding.emptyView.showError(message)
          }
          pageLoader.showError(message)
        },
        onSuccess = {
          if (pageLoader.isRest()) {
            val discussComposite = repository.discussComposite
            bindToolbar(discussComposite)
            bindCounts(discussComposite)
            headerAdapter.discussHeaderModel = repository.discussHeaderModel
            viewBinding.emptyView.showContent()
            viewBinding.sendbarBinding.root.isVisible = true
          }
          pageLoader.submitResult(it)
        }
      )
    disposables.add(disposable)
  }

  /**
   * Removes the comment from the list by uuid only after the server confirms the delete.
   */
  private fun deleteComment(commentUuid: String) {
    val disposable = DiscussDetailPage.deleteComment(commentUuid)
      .compose(RxSchedulers.ioToMain())
      .subscribeBy(
        onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
        onSuccess = { commentAdapter.deleteComment(commentUuid) }
      )
    disposables.add(disposable)
  }

  /**
   * Needs a login like appendComment. The result of loadCommentDetail becomes the new like state
   * of that comment in the adapter.
   */
  private fun setCommentLike(commentUuid: String, isLiked: Boolean) {
    if (!UserSession.instance.isLoggedIn()) {
      requireActivity().startActivityForResult(LandingActivity.createIntent(requireActivity()), 56)
      return
    }
    val disposable = DiscussDetailPage.loadCommentDetail(commentUuid, isLiked)
      .compose(RxSchedulers.ioToMain())
      .subscribeBy(
        onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
        onSuccess = { commentAdapter.likeComment(it, commentUuid) }
      )
    disposables.add(disposable)
  }

  /**
   * Reports the discussion with the object type "collection_discussion", while comments use
   * "collection_discussion_comment".
   */
  private fun reportDiscuss(discussUuid: String) {
    DialogUtils.showDialog(
      ReportDialog.newInstance(
        ReportRequests.createObjectParams(discussUuid, "collection_discussion"),
        ReportRequests.TYPE_COMMON
      ),
      ReportDialog::class.java, parentFragmentManager
    )
  }

  private fun copyText(content: String) {
    AppUtils.copyToClipboard(requireContext(), content)
  }

  private fun reportComment(commentUuid: String) {
    DialogUtils.showDialog(
      ReportDialog.newInstance(
        ReportRequests.createObjectParams(commentUuid, "collection_discussion_comment"),
        ReportRequests.TYPE_COMMON
      ),
      ReportDialog::class.java, parentFragmentManager, false
    )
  }

  /**
   * Inflates the banner only once. Later calls find the stub inflated and keep the first message.
   * Its cancel button closes the whole activity, not just this fragment.
   */
  private fun showOfflineBanner(msg: String) {
    val viewStub = viewBinding.offlineStub
    if (!ViewUtils.isInflated(viewStub)) {
      val root = viewStub.inflate()
      val textMsg = root.findViewById<TextView>(R.id.text_view)!!
      val btnCancel = root.findViewById<View>(R.id.cancel)!!
      btnCancel.setOnClickListener {
        requireActivity().finish()
      }
      textMsg.text = msg
    }
  }

  companion object {
    /**
     * Opens this fragment in a host activity with arguments built from the composite's uuid and
     * the composite itself. DiscussDetailPage reads these back in onCreate.
     */
    fun startActivity(activity: android.app.Activity, composite: live.kuaidian.tv.model.collection.CollectionMember) {
      live.kuaidian.tv.tools.feedback.FragmentLauncher.startFragment(
        activity,
        DiscussDetailPageFragment::class.java.name,
        live.kuaidian.tv.ui.base.BaseActivity.createExtras(1),
        DiscussDetailPage.createArguments(composite.collection.uuid, composite)
      )
    }
  }

  /**
   * Builds the repository here, before onViewCreated, because the view setup reads
   * repository.discussUuid and discussComposite right away.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    repository = DiscussDetailPage(requireArguments())
  }
}
