/*
 * Defines an abstract fragment that owns a FrameLayout container and keeps the subclass content
 * inside it. On a configuration change it discards the content and calls createContentView again,
 * then setUpView. The new content therefore uses resources for the new configuration without
 * recreating the fragment.
 */
package live.kuaidian.tv.ui.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BaseOrientationFragment : BaseFragment() {
    private lateinit var viewContainer: FrameLayout
    abstract fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View
    abstract fun setUpView(view: View)
    /**
     * Final so every subclass view goes through the container that onConfigurationChanged
     * rebuilds.
     */
    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewContainer = FrameLayout(inflater.context)
        viewContainer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val content = createContentView(inflater, viewContainer)
        viewContainer.addView(content, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return viewContainer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Here view is the container returned by onCreateView, while onConfigurationChanged passes
        // the content view itself. setUpView must work with either.
        setUpView(view)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The old content views are dropped, so any state held only in them is lost unless
        // setUpView restores it.
        viewContainer.removeAllViews()
        val factory = LayoutInflater.from(requireContext())
        val view = createContentView(factory, viewContainer)
        viewContainer.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setUpView(view)
    }
}
