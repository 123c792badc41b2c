/*
 * Binds item_feed_collection_leader_board, whose LinearLayout root wraps one PriorityRecyclerView;
 * inflate checks that single child and builds the binding.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.recyclerview.widget.PriorityRecyclerView;

public final class FeedCollectionLeaderBoardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PriorityRecyclerView recyclerView;

  private FeedCollectionLeaderBoardBinding(@NonNull LinearLayout rootView,
      @NonNull PriorityRecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCollectionLeaderBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflated unattached; parent only contributes layout parameters.
    View root = inflater.inflate(R.layout.item_feed_collection_leader_board, parent, false);
    int id;
    missingId: {
      id = R.id.recycler_view;
      // Assigning the generic findViewById result casts it, so a view under recycler_view that is
      // not a PriorityRecyclerView throws ClassCastException instead of the missing-view error.
      PriorityRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      return new FeedCollectionLeaderBoardBinding((LinearLayout) root, recyclerView);
    }
    // With one lookup, the only name this message can carry is recycler_view's.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
