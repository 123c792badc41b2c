/*
 * Hosts a test screen where a list of 20 numbered rows sits above an input bar, and two toggle
 * buttons swap between the soft keyboard and two bottom panels. The click handlers and the
 * keyboard listener share activePanel: a toggle records which panel it wants, and the
 * keyboard-hidden callback reads it to decide which panel to show. Every layout change goes
 * through applyBottomMargin, which lifts the list and input bar by the keyboard or panel height.
 * The insets callback pads the root for the status and navigation bars.
 */
package live.kuaidian.tv.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CommentInputBinding
import live.kuaidian.tv.binding.PlaygroundTestBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.view.keyboard.ImeHelper
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class SettingPlaygroundFragment : BaseFragment(R.layout.fragment_setting_playound) {
    private val viewBinding: CommentInputBinding by viewBinding(CommentInputBinding::bind)
    private val adapter: PlaygroundAdapter by lazy { PlaygroundAdapter() }
    private val imeHelper: ImeHelper by lazy { ImeHelper(ImeListenerImpl()) }

    /**
     * The panel the user last asked for; a toggle sets it, and it is cleared to null when the
     * keyboard appears.
     */
    private var activePanel: View? = null

    /**
     * The list gets an extra 60dp so it clears the input bar, then scrolls to the last row (19);
     * e.g. a 300px panel at density 3 gives the list a 480px margin and the bar 300px.
     */
    private fun applyBottomMargin(bottomMargin: Int) {
        viewBinding.recyclerView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            this.bottomMargin = ViewUtils.dpToPx(60f) + bottomMargin
        }
        viewBinding.sendLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            this.bottomMargin = bottomMargin
        }
        viewBinding.recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SettingPlaygroundFragment.adapter
        }

        // Edge-to-edge drawing is turned on only when ImeHelper reports inset support; the insets
        // listener below then supplies the bar padding.
        if (ImeHelper.isWindowInsetAvailable()) {
            WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
        }
        imeHelper.install(viewBinding.root)

        // Tapping empty space hides the keyboard, which in turn fires the keyboard-hidden
        // callback.
        viewBinding.root.setOnClickListener {
            ImeHelper.hideKeyboard(viewBinding.editTextView)
        }

        viewBinding.editTextView.requestFocus()
        viewBinding.toggleView.setOnClickListener {
            activePanel = viewBinding.panelLayout
            // There are three cases. If the panel is already open, the keyboard is requested and
            // its shown callback closes the panel. If the keyboard is open, it is hidden and the
            // hidden callback reveals activePanel. Otherwise the panel is shown here directly.
            if (viewBinding.panelLayout.isVisible) {
                // 已显示panel,直接切换键盘
                ImeHelper.requestKeyboard(viewBinding.editTextView)
            } else if (imeHelper.imeVisible) {
                // 隐藏键盘
                ImeHelper.hideKeyboard(viewBinding.editTextView)
            } else {
                // 显示panel
                val panels = arrayOf(viewBinding.panelLayout, viewBinding.panelLayout2)
                for (panel in panels) {
                    panel.isVisible = panel == activePanel
                }
                // layoutParams.height can be negative (MATCH_PARENT is -1, WRAP_CONTENT is -2),
                // and coercing turns those into a margin of 0.
                val bottomMargin = activePanel?.layoutParams?.height ?: 0
                applyBottomMargin(bottomMargin.coerceAtLeast(0))
            }
        }

        // Same flow as the first toggle, but targeting the second panel.
        viewBinding.toggleView2.setOnClickListener {
            activePanel = viewBinding.panelLayout2
            if (viewBinding.panelLayout2.isVisible) {
                // 已显示panel,直接切换键盘
                ImeHelper.requestKeyboard(viewBinding.editTextView)
            } else if (imeHelper.imeVisible) {
                // 隐藏键盘
                ImeHelper.hideKeyboard(viewBinding.editTextView)
            } else {
                // 显示panel
                val panels = arrayOf(viewBinding.panelLayout, viewBinding.panelLayout2)
                for (panel in panels) {
                    panel.isVisible = panel == activePanel
                }
                val bottomMargin = activePanel?.layoutParams?.height ?: 0
                applyBottomMargin(bottomMargin.coerceAtLeast(0))
            }
        }
    }

    /**
     * The item count is fixed at 20 whatever data is submitted, and each row's root shows its
     * position as text.
     */
    class PlaygroundAdapter : TrackedListAdapter<Int, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewBinding = PlaygroundTestBinding.inflate(
                LayoutInflater.from(parent.context), parent
            )
            return PlaygroundViewHolder.Companion.create(viewBinding)
        }

        override fun getItemCount(): Int {
            return 20
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates PlaygroundViewHolder.
            val viewHolder = holder as PlaygroundViewHolder
            val viewBind = viewHolder.binding
            viewBind.root.text = position.toString()
        }
    }

    class PlaygroundViewHolder(val binding: PlaygroundTestBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(viewBinding: PlaygroundTestBinding): PlaygroundViewHolder {
                return PlaygroundViewHolder(viewBinding)
            }
        }
    }

    inner class ImeListenerImpl : ImeHelper.ImeListener {
        /**
         * When the keyboard is shown, the first panel takes the keyboard's height, all panels hide
         * and activePanel is cleared. When it is hidden, the panel captured in tmpPanel beforehand
         * is shown, or none if it was null.
         */
        override val softKeyBoardChangeListener: (visible: Boolean, imeHeight: Int) -> Unit = { visible, imeHeight ->
            val tmpPanel = activePanel
            val panels = arrayOf(viewBinding.panelLayout, viewBinding.panelLayout2)
            if (visible) {
                // 直接修改面板高度
                viewBinding.panelLayout.updateLayoutParams {
                    // Only the first panel is resized, so it fills the same space as the keyboard
                    // when it replaces it; the second panel keeps its own height.
                    height = imeHeight
                }

                // 键盘显示时影藏所有面板,并且调整底部边距
                applyBottomMargin(if (ImeHelper.isWindowInsetAvailable()) imeHeight else 0)
                for (panel in panels) {
                    panel.isVisible = false
                }
                activePanel = null
            } else {
                // 切换显示Panel
                for (panel in panels) {
                    panel.isVisible = panel == tmpPanel
                }

                // 键盘隐藏时调整底部边距
                val bottomMargin = activePanel?.layoutParams?.height ?: 0
                applyBottomMargin(bottomMargin.coerceAtLeast(0))
            }
        }

        /**
         * The status bar top uses the inset ignoring visibility, so the padding stays even if that
         * bar is hidden; the navigation bar pads only the right and bottom.
         */
        override val onApplyWindowInsetsListener: (insets: WindowInsetsCompat) -> Unit = { insets ->
            val statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            viewBinding.root.updatePadding(
                top = statusBarInsets.top,
                right = navigationBarInsets.right,
                bottom = navigationBarInsets.bottom,
            )
        }
    }
}
