/*
 * Gives typed access to three children of a tree rooted at a LinearLayout. bind requires all three
 * ids and throws naming the first missing one. Otherwise it stores them through the
 * package-private constructor, and the fields stay fixed from then on.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/**
 * Holds the views of the search history block (recommend_view): its title row with the
 * delete button and the list.
 */
public final class RecommendListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView delete;

  /**
   * Returned exactly as found; bind sets no adapter or layout manager, so the caller must add
   * those before the list can show anything.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout titleLayout;

  RecommendListBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView delete,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout titleLayout) {
    this.rootView = rootView;
    this.delete = delete;
    this.recyclerView = recyclerView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendListBinding bind(@NonNull View rootView) {
    // The checks run in the order delete, recycler_view, title_layout, so when several are missing
    // the message names the first in that order.
    int id;
    missingId: {
      id = R.id.delete;
      AppCompatImageView delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      FrameLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new RecommendListBinding((LinearLayout) rootView, delete, recyclerView, titleLayout);
    }
    // Only a break reaches this line, with id still naming the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
