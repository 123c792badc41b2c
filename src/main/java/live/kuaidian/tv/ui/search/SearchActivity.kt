/*
 * Runs a search screen that keeps the current keyword in the view model's LiveData. The IME search
 * action, the done button, the back key and the text watcher all write to that value, and one
 * observer responds. The observer syncs the text field, toggles the clear and done controls, and
 * attaches or detaches the result fragment. Recommendations sit in their own container and are
 * attached once, while results use a separate container. Event bus registration runs from onResume
 * to onPause, so collection events open detail screens only while this screen is in front.
 */
package live.kuaidian.tv.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsCompat
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivitySearchBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.search.recommend.SearchRecommendFragment
import live.kuaidian.tv.ui.search.result.searchlist.collection.SearchCollectionFragment
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.view.SimpleTextWatcher
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 「搜索」列表 页面
 *
 */
class SearchActivity : BaseActivity() {

    /**
     * Created without synchronization; the first access is in onCreate on the main thread.
     */
    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivitySearchBinding.inflate(layoutInflater)
    }
    /**
     * Kept as one instance so it can be removed and re-added by reference; a fresh watcher each
     * time would leave the old one attached.
     */
    private var textWatcher = SearchTextWatcher()
    private val viewModel by viewModels<SearchViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(viewBinding.root)

        WindowStyler.setSystemBars(window)
        // Pads the top by the status bar height, even when the bar is hidden, so content starts
        // below it.
        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)

            WindowStyler.adjustNavigationBarColor(window, insets, R.color.v1_navigation_bar_translucent)
        }
        findViewById<View>(R.id.close)!!.setOnClickListener { onBackPressed() }
        viewBinding.searchTextView.requestFocus()

        viewBinding.searchCleanView.run {
            setOnClickListener {
                // Setting empty text fires the watcher, which writes an empty keyword, so the
                // observer detaches the results.
                viewBinding.searchTextView.setText("")
                ViewUtils.hideKeyboard(viewBinding.searchTextView)
            }
            visibility = View.GONE
        }
        viewBinding.searchTextView.run {
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trims the input and uses an empty string when the text is null.
                    search(viewBinding.searchTextView.text?.trim()?.toString() ?: "")
                    true
                } else {
                    false
                }
            }
            // Removing before adding keeps exactly one copy of this watcher on the field.
            removeTextChangedListener(textWatcher)
            addTextChangedListener(textWatcher)
        }

        viewBinding.doneButton.setOnClickListener {
            search(viewBinding.searchTextView.text?.trim()?.toString() ?: "")
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val value = viewModel.searchKeyword.value ?: ""
                // With a keyword, the first back clears the field, the watcher empties the keyword
                // and results close; a second back finishes the screen.
                if (value.isNotEmpty()) {
                    viewBinding.searchTextView.setText("")
                } else {
                    finish()
                }
            }
        })

        // FragmentManager restores fragments after recreation, so this check stops a second
        // recommend fragment from being added.
        if (supportFragmentManager.bindingsFor().isFragmentMissing(R.id.search_recommend_container)) {
            supportFragmentManager.bindingsFor().attach(
                FragmentNavigator.forClass(R.id.search_recommend_container, classLoader, SearchRecommendFragment::class.java)
            )
        }

        viewModel.searchKeyword.observe(this) {
            ViewUtils.hideKeyboard(viewBinding.searchTextView)
            viewBinding.searchTextView.clearFocus()
            // The watcher is detached while the field is rewritten, so this setText does not
            // re-enter afterTextChanged and write the keyword again.
            viewBinding.searchTextView.removeTextChangedListener(textWatcher)
            if (it.isNullOrEmpty()) {
                viewBinding.searchTextView.setText("")
                viewBinding.searchCleanView.visibility = View.GONE
                viewBinding.doneButton.isEnabled = false
                supportFragmentManager.bindingsFor().detachSearchResults()
            } else {
                viewBinding.searchTextView.setText(it)
                // For "cat" the cursor goes to index 3, the end of the text.
                viewBinding.searchTextView.setSelection(it.length)
                viewBinding.searchCleanView.visibility = View.VISIBLE
                viewBinding.doneButton.isEnabled = true
                supportFragmentManager.bindingsFor().attach(
                    FragmentNavigator.forClass(R.id.search_result_container, classLoader, SearchCollectionFragment::class.java)
                )
            }
            viewBinding.searchTextView.addTextChangedListener(textWatcher)
        }

        // The extra exists only when startActivity received non-empty text.
        intent.extras?.getString(BUNDLE_EXTRA_TEXT)?.run {
            viewModel.searchKeyword.value = this
        }
    }

    private fun search(text: String) {
        // Skips a value equal to the current one, so repeating the same query does not fire the
        // observer again.
        if (viewModel.searchKeyword.value != text) {
            viewModel.searchKeyword.value = text
        }
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.registerSafely(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCollectionEvent(event: ShowCollectionEvent) {
        CollectionDetailActivity.startActivity(this, event.collectionComposite)
    }

    inner class SearchTextWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            // Only empty text writes the keyword; typing otherwise just toggles the controls, and
            // a search waits for the IME action or the done button.
            val text = s.trim().toString()
            if (text.isEmpty()) {
                viewBinding.searchCleanView.visibility = View.GONE
                viewModel.searchKeyword.value = text
                viewBinding.doneButton.isEnabled = false
            } else {
                viewBinding.searchCleanView.visibility = View.VISIBLE
                viewBinding.doneButton.isEnabled = true
            }
        }
    }

    companion object {

        private const val BUNDLE_EXTRA_TEXT = "bundle_text"

        fun startActivity(context: Context, queryText: String?) {
            val intent = Intent(context, SearchActivity::class.java)
            val bundle = BaseActivity.createExtras(0)
            // Null or empty query text leaves the extra out, so the screen opens with no keyword.
            if (!queryText.isNullOrEmpty()) {
                bundle.putString(BUNDLE_EXTRA_TEXT, queryText)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
