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
import li.etc.paging.pageloader3.adapter.PageAdapter2
import li.etc.paging.common.PagingConfig
import live.kuaidian.tv.ui.discuss.detail.PageLoadAction
import li.etc.skycommons.misc.Dimens
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.setSystemBars
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.isInflated
import li.etc.skycommons.view.setInsetsListener
import li.etc.skyhttpclient.transformer.NetTransformer
import li.etc.theme.dialog.ActionSheetDialog
import li.etc.theme.dialog.ActionSheetDialog.SheetItem
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.databinding.FragmentDiscussDetailBinding
import live.kuaidian.tv.event.CommentEventViewModel
import live.kuaidian.tv.event.CommentLikeEvent
import live.kuaidian.tv.event.CommentRemoveEvent
import live.kuaidian.tv.connectivity.DiscussDeleteRegistry
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.comment.CommentWrapper
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.account.LandingActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.comment.replypage.ReplyCommentDialog
import live.kuaidian.tv.ui.comment.toppage.CommentPageItem
import live.kuaidian.tv.ui.comment.toppage.adapter.CommentEmptyAdapter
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
import live.kuaidian.tv.view.recyclerview.adapter.StickyHeaderAdapter
import live.kuaidian.tv.view.recyclerview.animator.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.loader.PageLoader
import live.kuaidian.tv.view.refresh.RefreshController

class DiscussDetailPageFragment : BaseRefreshFragment(R.layout.fragment_discuss_detail),
  PageLoadAction {

  private val viewBinding: FragmentDiscussDetailBinding by viewBinding(FragmentDiscussDetailBinding::bind)

  private lateinit var repository: DiscussDetailPage

  private val viewModel by activityViewModels<CommentEventViewModel>()

  private val pageLoader = PageLoader<CommentPageItem>()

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

  private val placeholderModel by lazy {
    CommentEmptyAdapter()
  }

  private val commentAdapter by lazy {
    TopCommentAdapter().apply {
      commentClickListener = {
        if (it.comment.isAvailable) {
          appendComment(it)
        } else {
          Toaster.toastShort(App.context.getString(R.string.comment_unavailable_message))
        }
      }
      commentLongClickListener = {
        showCommentMenu(it)
      }
      replyClickListener = {
        DialogUtils.showDialog(
          ReplyCommentDialog.newStoryInstance(repository.discussUuid, it.data.comment.uuid),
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
      addListener(object : PageAdapter2.Listener {
        override fun onChanged(position: Int, pageSize: Int) {
          // Show, swap or hide the empty-comment row in the placeholder adapter
          val placeholderAdapter = placeholderModel
          // The empty row appears only when the comment page is empty (pageSize zero or less) and
          // the placeholder allows it; otherwise the layout id is null.
          val emptyLayoutId = if (pageSize <= 0 && placeholderAdapter.enableEmpty) R.layout.item_comment_empty else null

          // Nothing is notified when the row was absent and stays absent, so the placeholder never
          // reports a change for a row it does not hold.
          if (placeholderAdapter.mEmptyLayoutId != null || emptyLayoutId != null) {
            // Compares the old layout id with the new one: absent to present inserts position 0,
            // present to absent removes it, present to present rebinds it.
            if (placeholderAdapter.mEmptyLayoutId == null) {
              placeholderAdapter.notifyItemInserted(0)
            } else if (emptyLayoutId == null) {
              placeholderAdapter.notifyItemRemoved(0)
            } else {
              placeholderAdapter.notifyItemChanged(0)
            }
            // The new id is stored only after notifying, so the notify branch is chosen from the
            // previous state.
            placeholderAdapter.mEmptyLayoutId = emptyLayoutId
          }
        }
      })
    }
  }

  private val sectionAdapter by lazy {
    StickyHeaderAdapter(R.layout.item_comment_section, TopCommentAdapter::class.java).apply {
      attach(viewBinding.sectionView.root)
      // The sticky section title follows the top visible position via the comment adapter's
      // section titles.
      setOnStickyChangeListener { position ->
        viewBinding.sectionView.root.text = commentAdapter.getSectionTitle(position)
      }
    }
  }

  private val avatarSize = Dimens.dpToPxRounded(40)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireActivity().window.setSystemBars()
    // Top padding uses status bar insets even when the bars are hidden, so content does not jump
    // when they toggle.
    viewBinding.root.setInsetsListener { _, windowInsets ->
      val statusBar = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
      val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
      viewBinding.root.updatePadding(top = statusBar, bottom = bottomInset)
    }

    viewBinding.recyclerView.apply {
      itemAnimator = ChapterItemAnimator()
      layoutManager = LinearLayoutManager(context)
      addOnScrollListener(sectionAdapter)
      // Adapter order is header first, then comments, then the empty placeholder last, so the
      // empty row always sits below the header.
      adapter = pageLoader.createAdapter(commentAdapter, null).apply {
        addAdapter(0, headerAdapter)
        addAdapter(placeholderModel)
      }
      // The toolbar is shown or hidden (GONE) as the list scrolls.
      addOnScrollListener(ScrollToggleListener { visible ->
        viewBinding.toolbar.toolbarLayout.visibility = if (visible) {
          View.VISIBLE
        } else {
          View.GONE
        }
      })
    }

    // The empty state shows the empty-comment image and text, and retry reloads from the start.
    li.etc.theme.dialog.Builder()
      .setEmpty(R.drawable.ic_empty_comment, App.context.getString(R.string.empty_comment))
      .setRetryListener {
        pageLoader.load()
      }
      .setPageLoader(pageLoader)

    viewModel.addCommentEvent.observe(viewLifecycleOwner, Observer {
      commentAdded(it)
    })

    viewModel.likeCommentEvent.observe(viewLifecycleOwner, Observer { model ->
      onLikeCommentChanged(model)
    })

    viewModel.removeCommentEvent.observe(viewLifecycleOwner, Observer { model ->
      onRemoveCommentChanged(model)
    })

    viewBinding.toolbar.back.setOnClickListener {
      requireActivity().onBackPressed()
    }

    viewBinding.sendbar.send.setOnClickListener {
      DialogUtils.showDialog(
        CommentInputDialog.newDiscuss(repository.discussUuid),
        CommentInputDialog::class.java, requireActivity().supportFragmentManager, false
      )
    }

    viewBinding.sendbar.input.setOnClickListener {
      DialogUtils.showDialog(
        CommentInputDialog.newDiscuss(repository.discussUuid),
        CommentInputDialog::class.java, requireActivity().supportFragmentManager, false
      )
    }

    viewBinding.sendbar.count.setOnClickListener {
      // Jump past the header to the first comment
      viewBinding.recyclerView.scrollToPosition(headerAdapter.itemCount)
    }

    // Binds from data already held by the repository; both calls do nothing when it is null.
    bindToolbar(repository.discussComposite)
    bindCounts(repository.discussComposite)

    // When an open top comment uuid was given, its reply dialog opens straight after the view is
    // set up.
    repository.openTopCommentUuid?.let {
      DialogUtils.showDialog(
        ReplyCommentDialog.newStoryInstance(repository.discussUuid, it),
        ReplyCommentDialog::class.java, parentFragmentManager, false
      )
    }
  }

  override fun createRefreshController(): RefreshController {
    return RefreshController(viewBinding.refreshLayout).apply {
      refreshListener = { pageLoader.load() }
    }
  }

  override fun createPagingConfig(): PagingConfig {
    // Paging starts loading through the page loader, which calls back into loadPage.
    return PagingConfig({ pageLoader.startLoad(this) })
  }

  private fun commentAdded(comment: CommentWrapper) {
    commentAdapter.addCommentAndScroll(comment)
  }

  private fun onLikeCommentChanged(model: CommentLikeEvent) {
    commentAdapter.likeComment(model.likeState, model.commentUuid)
  }

  private fun onRemoveCommentChanged(model: CommentRemoveEvent) {
    commentAdapter.deleteCommentByUuid(model.commentUuid, model.topCommentUuid)
  }

  private fun bindCounts(discussThread: CommentThread?) = discussThread?.let {
    viewBinding.sendbar.count.text = it.discussion.commentCount.toString()
    bindLikeState(it.discussion, skipSack = false)
  }

  private fun bindLikeState(discuss: Discussion?, skipSack: Boolean) = discuss?.let {
    // skipSack is true only after a like request succeeds; then a newly liked state plays the
    // animation, while every other case sets the state without animating.
    if (skipSack && it.isLiked) {
      viewBinding.sendbar.likeAnim.play()
    } else {
      viewBinding.sendbar.likeAnim.setLiked(it.isLiked)
    }
    viewBinding.sendbar.likeCount.isActivated = it.isLiked
    viewBinding.sendbar.likeCount.text = "${it.likeCount}"
    // The listener captures the Discussion bound at this moment; after a successful toggle,
    // bindLikeState runs again and replaces it with the updated one.
    viewBinding.sendbar.like.setOnClickListener { _ ->
      val discussUuid = it.uuid
      val isLiked = it.isLiked
      // The current like state is sent so the request toggles it; logged-out users are sent to the
      // landing screen instead.
      if (UserSession.getInstance().isLoggedIn()) {
        val disposable = CommentApi.likeDiscussion(discussUuid, isLiked)
          .compose { RxSchedulers.ioToMain(it) }
          .subscribeBy(
            onError = ErrorMessageHandler.wrapCallback(Toaster::toastShort),
            onSuccess = {
              repository.updateDiscussLike(it)
              bindLikeState(repository.discussComposite?.discussion, skipSack = true)
            }
          )
        compositeDisposable.add(disposable)
      } else {
        LandingActivity.startActivityForResult(this@DiscussDetailPageFragment)
      }
    }
  }

  private fun bindToolbar(discussThread: CommentThread?) = discussThread?.let {
    val uri = ApiUrls.getIconUrl(it.user.avatarUuid, avatarSize)
    viewBinding.toolbar.avatar.setImageURI(uri)
    viewBinding.toolbar.title.text = it.user.name
    viewBinding.toolbar.more.isVisible = true
    viewBinding.toolbar.more.setOnClickListener { _ ->
      showMoreMenu(it)
    }
  }

  private fun appendComment(commentModel: CommentWithUser) {
    // Replying requires login; logged-out users get the landing screen and no dialog.
    if (!UserSession.getInstance().isLoggedIn()) {
      LandingActivity.startActivityForResult(requireActivity())
      return
    }
    DialogUtils.showDialog(
      CommentInputDialog.newDiscuss(repository.discussUuid, commentModel),
      CommentInputDialog::class.java, parentFragmentManager, false
    )
  }

  private fun showCommentMenu(commentModel: CommentWithUser) {
    val itemsList = mutableListOf<SheetItem>()
    if (commentModel.comment.isAvailable) {
      val addReply = SheetItem(App.context.getString(R.string.reply), false, onClick = {
        appendComment(commentModel)
      })
      itemsList.add(addReply)
    }
    // Delete needs both own comment and editable; report is offered only for other users'
    // comments, and reply only for available ones.
    if (commentModel.isCurrentUser && commentModel.comment.isEditable) {
      val deleteMenu = SheetItem(App.context.getString(R.string.delete), false, onClick = {
        deleteComment(commentModel.comment.uuid)
      })
      itemsList.add(deleteMenu)
    }
    if (!commentModel.isCurrentUser) {
      val reportMenu = SheetItem(App.context.getString(R.string.report), false, onClick = {
        reportComment(commentModel.commentUuid)
      })
      itemsList.add(reportMenu)
    }
    ActionSheetDialog.Builder(requireActivity()).setItems(itemsList).show()
  }

  private fun showMoreMenu(discussWithUser: CommentThread) {
    val itemsList = mutableListOf<SheetItem>()
    val discuss = discussWithUser.discussion
    // Delete and report are exclusive: an editable discussion offers delete, otherwise an
    // available one offers report.
    if (discuss.isEditable) {
      val deleteItem = SheetItem(
        text = App.context.getString(R.string.delete),
        textColor = ContextCompat.getColor(App.context, R.color.v1_red),
        onClick = {
          deleteDiscuss(discuss.uuid)
        })
      itemsList.add(deleteItem)
    } else if (discuss.isAvailable) {
      val reportItem = SheetItem(
        text = App.context.getString(R.string.report),
        onClick = { reportDiscuss(discuss.uuid) })
      itemsList.add(reportItem)
    }
    if (discuss.isAvailable) {
      // Copy is offered only for an available discussion with non-empty text.
      discuss.text.takeIf { !it.isNullOrEmpty() }?.let { content ->
        itemsList.add(SheetItem(
          text = App.context.getString(R.string.copy),
          onClick = { copyText(content) }
        ))
      }
    }
    ActionSheetDialog.Builder(requireActivity()).setItems(itemsList).show()
  }

  private fun deleteDiscuss(discussUuid: String) {
    ActionSheetDialog.Builder(requireActivity())
      .setMessage(R.string.discuss_remove_dialog_message)
      .setPositiveButton(R.string.delete) { _, _ ->
        val disposable = CommentApi.deleteDiscussion(discussUuid)
          .compose { RxSchedulers.ioToMain(it) }
          .subscribeBy(
            onError = ErrorMessageHandler.wrapCallback(Toaster::toastShort),
            onSuccess = {
              DiscussDeleteRegistry.addDiscussDeleteId(discussUuid)
              requireActivity().onBackPressed()
            }
          )
        compositeDisposable.add(disposable)
      }
      .setNegativeButton(null)
      .show()
  }

  override fun loadPage(cursor: String?) {
    val disposable = repository.loadComments(cursor)
      .compose { RxSchedulers.ioToMain(it) }
      .doFinally {
        pageLoader.refresh()
        refreshHelper.refreshLayout.refreshComplete()
      }.doOnEvent { _, _ ->
        lazyDataHelper.fetchCompleted()
      }.subscribeBy(
        onError = ErrorMessageHandler.wrapCallbackWithCode { message: String, errorCode: Int ->
          // Error code 100 marks the discussion as offline
          if (errorCode == 100) {
            // The offline banner is shown in addition to the loader's error state, not instead of
            // it.
            showOfflineBanner(message)
          }
          pageLoader.showError(message)
        },
        onSuccess = {
          if (pageLoader.isRest()) {
            val discussComposite = repository.discussComposite
            bindToolbar(discussComposite)
            bindCounts(discussComposite)
            headerAdapter.setDiscussHeaderModel(repository.discussHeaderModel)
            viewBinding.emptyView.showContent()
            viewBinding.sendbar.root.isVisible = true
          }
          pageLoader.submitList(it)
        }
      )
    compositeDisposable.add(disposable)
  }

  private fun deleteComment(commentUuid: String) {
    val disposable = repository.deleteComment(commentUuid)
      .compose(NetTransformer.ioToMain())
      .subscribeBy(
        onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.toastShort(message) },
        onSuccess = { commentAdapter.removeComment(commentUuid) }
      )
    compositeDisposable.add(disposable)
  }

  private fun setCommentLike(commentUuid: String, isLiked: Boolean) {
    // Liking a comment requires login, as replying does.
    if (!UserSession.getInstance().isLoggedIn()) {
      LandingActivity.startActivityForResult(requireActivity())
      return
    }
    val disposable = repository.likeComment(commentUuid, isLiked)
      .compose(NetTransformer.ioToMain())
      .subscribeBy(
        onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.toastShort(message) },
        onSuccess = { commentAdapter.updateCommentLike(it, commentUuid) }
      )
    compositeDisposable.add(disposable)
  }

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

  private fun showOfflineBanner(msg: String) {
    val viewStub = viewBinding.viewStubOffline
    // The stub is inflated only once; a second offline error keeps the first message, because the
    // text is set only during inflation.
    if (!viewStub.isInflated) {
      val root = viewStub.inflate()
      val textMsg = root.findViewById<TextView>(R.id.text_view)
      val btnCancel = root.findViewById<View>(R.id.cancel)
      btnCancel.setOnClickListener {
        // Cancel closes the whole activity, not just the banner.
        requireActivity().finish()
      }
      textMsg.text = msg
    }
  }

  companion object {
    fun startActivity(activity: android.app.Activity, composite: live.kuaidian.tv.model.collection.CollectionMember) {
      live.kuaidian.tv.tools.feedback.FragmentLauncher.startFragment(
        activity,
        DiscussDetailPageFragment::class.java.name,
        live.kuaidian.tv.ui.base.BaseActivity.createExtras(1),
        DiscussDetailPage.createArguments(composite.collection.uuid, composite)
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The repository is created from the fragment arguments here, before onViewCreated reads it;
    // requireArguments throws if the arguments are missing.
    repository = DiscussDetailPage(requireArguments())
  }
}
