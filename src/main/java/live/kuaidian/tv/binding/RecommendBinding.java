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
 * Binds a FrameLayout root whose only required child is an included list view. bind wraps that
 * child in a RecommendListBinding built here from three views found inside it. A missing include
 * is reported through the root's resources; a missing child of the include is reported through the
 * include's resources, so each message names the exact view that was absent.
 */
public final class RecommendBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecommendListBinding recommendListBinding;

  private RecommendBinding(@NonNull FrameLayout rootView,
      @NonNull RecommendListBinding recommendListBinding) {
    this.rootView = rootView;
    this.recommendListBinding = recommendListBinding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Finds recommend_view anywhere under the root first; only if it exists are its own children
   * searched.
   */
  @NonNull
  public static RecommendBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recommend_view;
      View recommendView = rootView.findViewById(id);
      if (recommendView == null) {
        break missingId;
      }

      // The included list layout is bound in place; its missing children are reported by their own ID.
      int listId;
      listMissingId: {
        // Searches within recommendView only, in the order delete, recycler_view, title_layout;
        // the first null stops the search.
        listId = R.id.delete;
        AppCompatImageView delete = recommendView.findViewById(listId);
        if (delete == null) {
          break listMissingId;
        }

        listId = R.id.recycler_view;
        RecyclerView recyclerView = recommendView.findViewById(listId);
        if (recyclerView == null) {
          break listMissingId;
        }

        listId = R.id.title_layout;
        FrameLayout titleLayout = recommendView.findViewById(listId);
        if (titleLayout == null) {
          break listMissingId;
        }

        // The include's view is cast to LinearLayout, so it must be that type even though it was
        // found as a plain View.
        RecommendListBinding recommendListBinding = new RecommendListBinding(
            (LinearLayout) recommendView, delete, recyclerView, titleLayout);

        // The outer root is cast to FrameLayout only after the whole nested binding has been
        // built.
        return new RecommendBinding((FrameLayout) rootView, recommendListBinding);
      }
      String missingListId = recommendView.getResources().getResourceName(listId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingListId));
    }
    // Reached only when recommend_view itself is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
