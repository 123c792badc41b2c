/*
 * Supplies the loading indicator for a large-image view: createLoadingView builds a LoadingView
 * sized from the mtrl_space_24 dimension and centres it with wrap-content FrameLayout params.
 */
package live.kuaidian.tv.view.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import li.etc.skycommons.view.ViewUtils;
import li.etc.skywidget.LoadingView;
import li.etc.widget.largedraweeview.LoadingViewFactory;

import live.kuaidian.tv.R;

public class ImageLoadingViewProvider implements LoadingViewFactory {
    @Override
    public View createLoadingView(Context context, ViewGroup parent) {
        LoadingView loadingView = new LoadingView(context);
        loadingView.setSize(ViewUtils.getDimensionPixelSizeById(context, R.dimen.mtrl_space_24));
        // Gravity CENTER on FrameLayout params only takes effect when the parent lays out children
        // as a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(lp);
        return loadingView;
    }

    /**
     * Empty, so progress updates do not change the indicator.
     */
    @Override
    public void progress(int progress) {

    }
}
