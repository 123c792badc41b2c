/*
 * Builds a loading indicator for a parent view and receives progress values for it.
 */
package li.etc.widget.largedraweeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface LoadingViewFactory {
    View createLoadingView(Context context, ViewGroup parent);

    void progress(int progress);
}
