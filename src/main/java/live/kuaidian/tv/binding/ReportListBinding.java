/*
 * Wraps a FrameLayout-rooted panel holding a RecyclerView and a title TextView. bind finds both by
 * ID and either returns the binding or throws NullPointerException naming the first ID it could
 * not find.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/**
 * @noinspection ALL
 */
public final class ReportListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView reportRecyclerView;

  @NonNull
  public final TextView title;

  private ReportListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView reportRecyclerView,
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
  public static ReportListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so when both views are missing the error names report_recycler_view, not
      // title.
      id = R.id.report_recycler_view;
      RecyclerView reportRecyclerView = rootView.findViewById(id);
      if (reportRecyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is handed a view that is not a
      // FrameLayout.
      return new ReportListBinding((FrameLayout) rootView, reportRecyclerView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
