/*
 * Shows paged collection search results for the keyword held in the activity-scoped
 * SearchViewModel. A keyword change drops pending requests and old rows, then asks the paging
 * adapter to load once the view is resumed. The adapter gets this fragment as its
 * PageLoadCallback, and loadPage queries the repository and submits each page. The isDataLoaded
 * flag is set after any request ends, and it lets a repeat of the same keyword be ignored.
 */
package live.kuaidian.tv.ui.search.result.searchlist.collection

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.EmptyListBinding
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.search.SearchViewModel
import live.kuaidian.tv.ui.search.result.collection.CollectionResultAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter

class SearchCollectionFragment : BaseFragment(R.layout.fragment_search_collection), PageLoadCallback {
    private val viewBinding by viewBinding(EmptyListBinding::bind)

    private lateinit var repository: SearchCollectionRepository

    private var keyword: String? = null

    /**
     * Set when any page request ends, whether it succeeds or fails. It is reset on each new
     * keyword, so the same keyword is loaded again if its request never finished.
     */
    private var isDataLoaded: Boolean = false
    private val searchViewModel: SearchViewModel by activityViewModels()
    private val resultViewModel by lazy { CollectionResultAdapter() }
    private val adapter = CollectionPagingAdapter<CollectionWriter>()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        repository = SearchCollectionRepository()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.recyclerView.also {
            // The bottom padding follows the navigation bar inset so the last row stays visible.
            // The top padding is a fixed 6dp.
            ViewAnimations.setInsetsListener(it) { view, windowInsetsCompat ->
                val margin = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val paddingTop = ViewUtils.dpToPx(6f)
                view.setPadding(view.paddingLeft, paddingTop, view.paddingRight, margin)
            }
            it.layoutManager = LinearLayoutManager(view.context)
            it.itemAnimator = ChapterItemAnimator()
            val space = ViewUtils.getDimensionPixelSizeById(view.context, R.dimen.v1_space_14)
            it.addItemDecoration(SpaceItemDecoration(space, includeEnd = true, orientation = 2))

            it.adapter = adapter.createAdapter(resultViewModel, null)
        }
        // The empty view shows the empty-search image and text, and its retry action refreshes the
        // adapter.
        viewBinding.emptyView.EmptyStatusDelegate()
            .showErrorCode(R.drawable.ic_empty_search, App.context.getString(R.string.empty_search_text))
            .setReconnectListener { adapter.refresh() }
            .reconnectWith(adapter)

        // Observed with the view lifecycle, so each new view receives the current keyword.
        searchViewModel.searchKeyword.observe(viewLifecycleOwner) {
            onKeywordChanged(it)
        }
    }

    private fun onKeywordChanged(newKeyword: String?) {
        // Recorded for screen tracking before the early return, so tracking always holds the
        // latest keyword, even when no reload happens.
        screenTrackProperties["keyword"] = newKeyword
        if (newKeyword == keyword && isDataLoaded) {
            return
        }
        keyword = newKeyword
        // Subscriptions are dropped first so that a page for the old keyword cannot arrive after
        // the list is cleared.
        disposables.clear()
        resultViewModel.clearAll()
        isDataLoaded = false
        // launchWhenResumed holds the load until the view is resumed. adapter.load gets this
        // fragment as its callback, and page fetching then goes through loadPage.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            adapter.load(this@SearchCollectionFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        disposables.clear()
    }

    /**
     * Fetches one page for the current keyword at the given cursor. A null or empty keyword
     * returns without making any request.
     */
    override fun loadPage(cursor: String?) {
        val sk = keyword
        if (sk.isNullOrEmpty()) {
            return
        }
        // doOnEvent marks the data as loaded on success or error. doFinally then tells the adapter
        // the load is over, after the subscriber has run. Errors pass through
        // ErrorMessageHandler.wrapCallback, which hands a message to adapter.showError.
        disposables.add(repository.search(sk, cursor)
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally { adapter.loadCompleted() }
            .doOnEvent(::onRequestFinished)
            .subscribeBy(ErrorMessageHandler.wrapCallback { message ->
                adapter.showError(message)
            }) {
                // Only when adapter.isRest() is true and this response set jumpToCollection does
                // the first returned collection open in CollectionDetailActivity. An empty page
                // opens nothing.
                if (adapter.isRest()) {
                    // The server may ask to open the first matching collection directly
                    if (repository.jumpToCollection) {
                        it.data.getOrNull(0)?.also { collection ->
                            CollectionDetailActivity.startActivity(requireActivity(), collection)
                        }
                    }
                }
                adapter.submitResult(it)
                // Under the same isRest condition, the list scrolls back to the top after the
                // submit, but only when there are rows to show.
                if (!resultViewModel.isEmpty() && adapter.isRest()) {
                    viewBinding.recyclerView.scrollToPosition(0)
                }
            })
    }

    /**
     * Runs for both outcomes, so a failed request also counts as loaded. After a failure, the same
     * keyword is ignored until a different one arrives.
     */
    private fun onRequestFinished(result: PageResult<List<CollectionWriter>>?, error: Throwable?) {
       isDataLoaded = true
    }
}
