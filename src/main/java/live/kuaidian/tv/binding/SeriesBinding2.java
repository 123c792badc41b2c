/*
 * Binds an existing FrameLayout-rooted view to a RecyclerView and two SkyStateButton views for a
 * series title and description. bind checks the three IDs in the order recycler_view,
 * series_desc_view, series_title_view. It either constructs the binding or throws a
 * NullPointerException naming the first one not found.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class SeriesBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SkyStateButton seriesDescView;

  @NonNull
  public final SkyStateButton seriesTitleView;

  private SeriesBinding2(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull SkyStateButton seriesDescView, @NonNull SkyStateButton seriesTitleView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.seriesDescView = seriesDescView;
    this.seriesTitleView = seriesTitleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      // findViewById searches the whole subtree of rootView, including rootView itself, so the
      // list need not be a direct child.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.series_desc_view;
      SkyStateButton seriesDescView = rootView.findViewById(id);
      if (seriesDescView == null) {
        break missingId;
      }

      id = R.id.series_title_view;
      SkyStateButton seriesTitleView = rootView.findViewById(id);
      if (seriesTitleView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type fails here with
      // ClassCastException even though every child was found.
      return new SeriesBinding2((FrameLayout) rootView, recyclerView, seriesDescView,
          seriesTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
