/*
 * Shows the user's comment notifications as a paged list. onViewCreated wires the RecyclerView to
 * pageAdapter, which wraps NotifyAdapter. The lazy data helper's callback calls PageLoader.load,
 * which calls back into loadPage. loadPage fetches from the repository on an IO thread and submits
 * the page or the error on the main thread. onResume clears the list when the logged-in uuid
 * changes. Row clicks open profiles, deep links, the image gallery or a reply dialog.
 */
package live.kuaidian.tv.ui.notify.comment

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.common.PagingConfig
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.R
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.RefreshEmptyBinding
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.ui.media.LargeGalleryActivity
import live.kuaidian.tv.ui.notify.NotifyCountViewModel
import live.kuaidian.tv.ui.notify.NotifyRepository
import live.kuaidian.tv.ui.notify.adapter.NotifyAdapter
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.refresh.RefreshController
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.ui.commentinput.CommentInputDialog

class NotifyCommentPageFragment : BaseRefreshFragment(R.layout.fragment_notify_comment_page), PageLoadCallback {
  private val viewBinding: RefreshEmptyBinding by viewBinding(RefreshEmptyBinding::bind)
  private val sharedViewModel: HomeViewModel by activityViewModels()

  private val notifyViewModel: NotifyCountViewModel by activityViewModels()

  private lateinit var repository: NotifyRepository

  private val pageAdapter = CollectionPagingAdapter<NotifyEvent>()
  /**
   * Built on first access, from onViewCreated or onResume; each callback forwards to a private
   * method of this fragment.
   */
  private val adapter: NotifyAdapter by lazy {
    NotifyAdapter(object : NotifyAdapter.ClickCallbacks() {
      override var userClickListener: (UserProfile) -> Unit = this@NotifyCommentPageFragment::openProfile
      override var replyClickListener: (NotifyEvent.NotifyComment) -> Unit = this@NotifyCommentPageFragment::showCommentInput
      override var itemClickListener: (String?) -> Unit = this@NotifyCommentPageFragment::openUri
      override var imageClickListener: (ArrayList<DraweeImage>, Int) -> Unit = { drawees, position ->
        LargeGalleryActivity.startActivity(requireContext(), drawees, position)
      }
    })
  }

  /**
   * Uuid of the user whose notifications the list holds; null until a resume sees a logged-in
   * user.
   */
  private var currentUuid: String? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    repository = CommentNotifyRepository()
    viewBinding.recyclerView.apply {
      layoutManager = LinearLayoutManager(requireContext())
      itemAnimator = ChapterItemAnimator()
      addItemDecoration(SpaceItemDecoration(ViewUtils.getDimensionPixelSizeById(context, R.dimen.v1_space_14), orientation = 2))
      // The RecyclerView gets the adapter that pageAdapter builds around NotifyAdapter, so results
      // submitted to pageAdapter reach these rows.
      adapter = pageAdapter.createAdapter(this@NotifyCommentPageFragment.adapter, null)
    }
    viewBinding.emptyView
        .EmptyStatusDelegate()
        .showErrorCode(R.drawable.ic_empty_comment, App.context.getString(R.string.empty_comment))
        .setReconnectListener { PageLoader.refresh(pageAdapter) }
        .reconnectWith(pageAdapter)
    sharedViewModel.refreshEvent.observe(viewLifecycleOwner, this::onRefreshEvent)
  }

  override fun createRefreshHelper(): RefreshController = RefreshController(viewBinding.root).apply {
    refreshListener = { PageLoader.refresh(pageAdapter) }
  }

  override fun onResume() {
    // Reload the list when a different user has logged in
    val user = UserSession.instance.user
    val uuid = user?.uuid
    // Example: the first resume with uuid "a" resets and stores "a". A later resume as "a" changes
    // nothing. A logged-out resume (null or empty uuid) also changes nothing and keeps the old
    // list.
    if (!uuid.isNullOrEmpty() && uuid != currentUuid) {
      lazyDataHelper.reset()
      currentUuid = uuid
      adapter.clearAll()
    }
    super.onResume()
  }

  override fun createLazyDataHelper(): PagingConfig =
    PagingConfig({ PageLoader.load(pageAdapter, this) })

  override fun loadPage(pageKey: String?) {
    // doFinally runs on success, error and disposal, so resetList always clears the loading flag
    // and the refresh spinner. doOnEvent tells lazyDataHelper the fetch ended, whatever the
    // outcome. The subscription goes into disposables so it can be cancelled with the fragment.
    disposables.add(
        repository.loadNotifyPage(pageKey)
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally { resetList() }
            .doOnEvent(this::onFetchError)
            .subscribeBy(ErrorMessageHandler.wrapCallback {
              PageLoader.showError(pageAdapter, it)
            }) {
              // When pageAdapter.isRest() holds, the shared comment count in NotifyCountViewModel
              // is set to 0 before the page is submitted.
              if (pageAdapter.isRest()) {
                notifyViewModel.commentCount.setValue(0)
              }
              PageLoader.submitResult(pageAdapter, it)
            }
    )
  }

  private fun resetList() {
    pageAdapter.loadCompleted()
    refreshHelper.refreshLayout.refreshComplete()
  }

  /**
   * Both parameters are unused; the signature only matches what doOnEvent expects.
   */
  private fun onFetchError(c: PageResult<List<NotifyEvent>>?, e: Throwable?) {
    lazyDataHelper.fetchCompleted()
  }

  private fun onRefreshEvent(event: Int?) {
    event ?: return
    // Scrolls to the top only when the notification tab button was pressed again, this page is
    // resumed and no page is loading.
    if (event == R.id.home_navigation_notification_button && isResumed && !pageAdapter.isLoading()) {
      refreshHelper.scrollToTop()
      viewBinding.recyclerView.scrollToPosition(0)
    }
  }

  private fun openUri(uri: String?) {
    // A row with no link shows a toast instead of calling DeepLinkRouter.
    if (uri.isNullOrEmpty()) {
      Toaster.showToast(App.context.getString(R.string.notify_unavailable_toast_message))
      return
    }
    DeepLinkRouter.handle(requireActivity(), Uri.parse(uri))
  }

  private fun showCommentInput(notify: NotifyEvent.NotifyComment) {
    val targetUuid = notify.commentComposite.data.comment.targetUuid
    // Logged-out users are sent to LandingActivity. Other notification types match neither branch,
    // so the reply tap does nothing for them. Both dialogs are shown on parentFragmentManager with
    // the comment's targetUuid and the notification's action.
    if (!UserSession.instance.isLoggedIn()) {
      LandingActivity.start(this)
    } else when (notify.notify.type) {
      "collection_discussion_comment_new" -> {
        DialogUtils.showDialog(
            CommentInputDialog.newDiscuss(targetUuid, notify.commentComposite.data, notify.notify.action),
            CommentInputDialog::class.java,
            parentFragmentManager, false
        )
      }

      "story_comment_new" -> {
        DialogUtils.showDialog(
            CommentInputDialog.newStory(targetUuid, notify.commentComposite.data, notify.notify.action),
            CommentInputDialog::class.java,
            parentFragmentManager, false
        )
      }
    }
  }

  private fun openProfile(user: UserProfile) {
    // Opens the profile by the tapped user's uuid.
    ProfileFragment.launch(requireActivity(), user.uuid)
  }
}
