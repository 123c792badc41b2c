/*
 * Inflates the item_feed_collection_hot section, a LinearLayout holding a PriorityRecyclerView and
 * a title TextView, and binds both. inflate checks recycler_view and then title, and throws a
 * NullPointerException naming the first one not found.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.recyclerview.widget.PriorityRecyclerView;

public final class FeedCollectionHotBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   /**
    * PriorityRecyclerView is a widget from live.kuaidian.tv.view.recyclerview.widget; the binding
    * only stores it and sets no adapter or layout manager.
    */
   @NonNull
   public final PriorityRecyclerView recyclerView;

   @NonNull
   public final TextView titleView;

   private FeedCollectionHotBinding(@NonNull LinearLayout rootView,
       @NonNull PriorityRecyclerView recyclerView, @NonNull TextView titleView) {
      this.rootView = rootView;
      this.recyclerView = recyclerView;
      this.titleView = titleView;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static FeedCollectionHotBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      // parent lends LayoutParams to the root without attaching it, since attachToRoot is false.
      View root = inflater.inflate(R.layout.item_feed_collection_hot, parent, false);
      int id;
      missingId: {
        id = R.id.recycler_view;
        PriorityRecyclerView recyclerView = root.findViewById(id);
        if (recyclerView == null) {
          break missingId;
        }

        // The id here is title, not title_view as in the collection card, although both bind a
        // field named titleView.
        id = R.id.title;
        TextView titleView = root.findViewById(id);
        if (titleView == null) {
          break missingId;
        }

        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new FeedCollectionHotBinding((LinearLayout) root, recyclerView, titleView);
      }
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
