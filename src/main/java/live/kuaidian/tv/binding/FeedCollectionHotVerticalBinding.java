/*
 * Binds the item_feed_collection_hot_vertical layout: a LinearLayout root holding a title and a
 * RecyclerView. inflate looks up recycler_view before title, so when both are absent the error
 * names recycler_view.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/**
 * 垂直排列
 */
public final class FeedCollectionHotVerticalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  private FeedCollectionHotVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView title) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCollectionHotVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflated unattached; parent, if given, only shapes the layout parameters.
    View root = inflater.inflate(R.layout.item_feed_collection_hot_vertical, parent, false);
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = root.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast needs a LinearLayout root.
      return new FeedCollectionHotVerticalBinding((LinearLayout) root, recyclerView, title);
    }
    // Reached only by break; getResourceName turns the int id into a full resource name, so the
    // message reads like "Missing required view with ID: <package>:id/title".
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
