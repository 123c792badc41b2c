/*
 * Shows the search history list and keeps it in step with the keyword in the activity-scoped
 * SearchViewModel. When the view is created, the history is loaded and handed to updateHistory
 * with the adapter's current list, and the resulting pair goes to showHistory; on error the
 * history is hidden. Only after that first pass ends does the fragment observe searchKeyword. Each
 * new keyword moves to the front, the list is capped at ten and rendered again. Clicking an entry
 * writes it back into searchKeyword, and removals edit historyList in place before rendering.
 */
package live.kuaidian.tv.ui.search.recommend

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RecommendBinding
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.search.SearchViewModel
import live.kuaidian.tv.ui.search.recommend.component.SearchRecommendHistoryComponent

class SearchRecommendFragment : BaseFragment(R.layout.fragment_search_recommend) {

  /**
   * Scoped to the activity, so a keyword set here is seen by every fragment sharing that
   * SearchViewModel.
   */
  private val viewModel: SearchViewModel by activityViewModels()
  private val viewBinding by viewBinding(RecommendBinding::bind)
  private val historyStore = SearchHistoryManager()
  private val disposables = CompositeDisposable()

  private val historyComponent: SearchRecommendHistoryComponent by lazy {
    SearchRecommendHistoryComponent(object : SearchRecommendHistoryComponent.HistoryCallback {
      override val onClickListener: (String) -> Unit = {
        viewModel.searchKeyword.value = it
      }

      // Removes only the first entry whose keyword matches; the list is re-rendered even when
      // nothing matched.
      override val onRemoveListener: (String) -> Unit = {
        val item = historyStore.historyList.firstOrNull { entry -> entry.first == it }
        if (item != null) {
          historyStore.historyList.remove(item)
        }
        renderHistory()
      }

      // The list is cleared only if the user confirms with the positive button.
      override val onRemoveAllListener: () -> Unit = {
        ActionSheetDialog.Builder(activity)
          .setMessage(R.string.search_delete_message)
          .setNegativeButton(null)
          .setPositiveButton(R.string.ok) { _, _ ->
            historyStore.historyList.clear()
            renderHistory()
          }
          .show()
      }
    })
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ViewAnimations.setInsetsListener(viewBinding.root) { v, windowInsets ->
      val navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
      v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, navigationInsets.bottom)
    }
    historyComponent.bind(viewBinding.recommendListBinding, viewLifecycleOwner)

    val loadHistorySrc = historyStore.loadHistory()
    // getHistoryAdapterList() is called here, while the chain is built, not when the load
    // completes.
    val updateSrc = historyStore.updateHistory(historyComponent.getHistoryAdapterList())
    val source =
      loadHistorySrc.andThen(updateSrc).compose { RxSchedulers.subscribeOnIoObserveMain(it) }
        // Keywords (a deep link's too) are taken once the loaded history is shown, so the load
        // doesn't clear them.
        .doAfterTerminate { viewModel.searchKeyword.observe(viewLifecycleOwner) { onKeywordChanged(it) } }
        .subscribeBy(
          onError = { historyComponent.hideHistory() },
          onSuccess = { historyComponent.showHistory(it.first, it.second) }
        )
    disposables.add(source)
  }

  override fun onDestroyView() {
    // clear() rather than dispose() cancels the load and any pending render but leaves the
    // container usable if the view is created again.
    disposables.clear()
    super.onDestroyView()
  }

  private fun onKeywordChanged(keyword: String?) {
    if (keyword != null && keyword.isNotEmpty()) {
      // Dropping an existing copy first keeps each keyword once: with [a, b, c] and keyword b the
      // list becomes [b, a, c], and b gets a fresh color from nextColor().
      historyStore.historyList.removeIf { it.first == keyword }
      historyStore.historyList.add(0, keyword to historyStore.nextColor())
      // items.size > 10
      val excessCount = historyStore.historyList.size - 10
      // With 11 entries excessCount is 1, so the oldest entry at the tail is removed.
      if (excessCount > 0) {
        historyStore.historyList.removeAll(historyStore.historyList.takeLast(excessCount))
      }
      renderHistory()
    }
  }

  /**
   * The latest render, kept so the next call to renderHistory can cancel it.
   */
  private var rendering: Disposable? = null

  private fun renderHistory() {
    // A render still on its way is dropped: each diff is taken against what the adapter shows.
    rendering?.dispose()
    val source = historyStore.updateHistory(historyComponent.getHistoryAdapterList())
      .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
      .subscribeBy(
        onError = { historyComponent.hideHistory() },
        onSuccess = { historyComponent.showHistory(it.first, it.second) }
      )
    // Also added to disposables so onDestroyView cancels a render that is still running.
    disposables.add(source)
    rendering = source
  }
}
