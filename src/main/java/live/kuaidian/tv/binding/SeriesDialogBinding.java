/*
 * Binds a RelativeLayout-rooted layout holding a close image, a RecyclerView, a description
 * TextView and a title SkyStateButton. bind finds the four views by id and passes them, with the
 * cast root, to the private constructor. Any absent id aborts with a NullPointerException that
 * names it.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class SeriesDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A view under close_view must be an AppCompatImageView or a subclass of it, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView seriesDescView;

  @NonNull
  public final SkyStateButton seriesTitleView;

  /**
   * Each parameter has a distinct type, so a misordered argument in bind fails to compile instead
   * of silently crossing fields.
   */
  private SeriesDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull RecyclerView recyclerView,
      @NonNull TextView seriesDescView, @NonNull SkyStateButton seriesTitleView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.recyclerView = recyclerView;
    this.seriesDescView = seriesDescView;
    this.seriesTitleView = seriesTitleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups go in alphabetical order of id; when more than one view is absent, the earliest
      // one is the one reported.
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

      // Last lookup; getting past it means all four views exist.
      id = R.id.series_title_view;
      SkyStateButton seriesTitleView = rootView.findViewById(id);
      if (seriesTitleView == null) {
        break missingId;
      }

      // The root is cast only now, so it must be a RelativeLayout, and a missing child is reported
      // before a wrong root type.
      return new SeriesDialogBinding((RelativeLayout) rootView, closeView, recyclerView,
          seriesDescView, seriesTitleView);
    }
    // Example: with series_desc_view absent, id holds R.id.series_desc_view at the break, so the
    // message names it and series_title_view is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
