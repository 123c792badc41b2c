/*
 * Binds a report panel's root to its list and title. bind finds both children by id under the
 * given view and throws, naming the id, if either is absent.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class ReportBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Returned as found. No adapter or layout manager is set here, so the caller must supply them.
     */
    @NonNull
    public final RecyclerView reportRecyclerView;

    @NonNull
    public final TextView title;

    private ReportBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView reportRecyclerView,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.reportRecyclerView = reportRecyclerView;
        this.title = title;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReportBinding bind(@NonNull View rootView) {
        int id;
        // report_recycler_view is checked before title, so it is the one named when both are
        // missing.
        missingId: {
            RecyclerView reportRecyclerView = rootView.findViewById(R.id.report_recycler_view);
            if (reportRecyclerView == null) {
                id = R.id.report_recycler_view;
                break missingId;
            }

            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                id = R.id.title;
                break missingId;
            }

            // Requires the view passed in to be a FrameLayout.
            return new ReportBinding((FrameLayout) rootView, reportRecyclerView, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
