/*
 * Binds a series panel rooted in a RelativeLayout to its close image, list, description text and
 * title button. bind finds them under the root in that order. At the first one missing, it throws
 * a NullPointerException naming that ID's resource. Once all are found, it returns a binding that
 * holds the root and the four children.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class SeriesBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final AppCompatImageView closeView;

  public final RecyclerView recyclerView;

  public final TextView seriesDescView;

  public final SkyStateButton seriesTitleView;

  private SeriesBinding(RelativeLayout rootView, AppCompatImageView closeView,
      RecyclerView recyclerView, TextView seriesDescView, SkyStateButton seriesTitleView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.recyclerView = recyclerView;
    this.seriesDescView = seriesDescView;
    this.seriesTitleView = seriesTitleView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SeriesBinding bind(View rootView) {
    int id;
    // id is overwritten before each lookup, so after a break it names the missing child; for
    // example, series_desc_view when close_view and recycler_view were both present.
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.series_desc_view;
      TextView seriesDescView = rootView.findViewById(id);
      if (seriesDescView == null) {
        break missingId;
      }

      id = R.id.series_title_view;
      SkyStateButton seriesTitleView = rootView.findViewById(id);
      if (seriesTitleView == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout for this cast to succeed.
      return new SeriesBinding((RelativeLayout) rootView, closeView, recyclerView, seriesDescView,
          seriesTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
