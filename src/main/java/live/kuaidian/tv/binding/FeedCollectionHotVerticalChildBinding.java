/*
 * Binds the item_feed_collection_hot_vertical_child layout: a LinearLayout root with count, image,
 * subscript, title and tracking views. Its fields match FeedCollectionHotChildBinding one for one
 * except that there is no descView, so code that fills both card types must not reach for a
 * description here. inflate resolves the five children in the order declared and returns a binding
 * only when all exist.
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

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;

public final class FeedCollectionHotVerticalChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countView;

  @NonNull
  public final SimpleDraweeView imageView;

  @NonNull
  public final TextView subscriptView;

  @NonNull
  public final TextView title;

  @NonNull
  public final UniExView trackEventView;

  private FeedCollectionHotVerticalChildBinding(@NonNull LinearLayout rootView,
      @NonNull TextView countView, @NonNull SimpleDraweeView imageView,
      @NonNull TextView subscriptView, @NonNull TextView title,
      @NonNull UniExView trackEventView) {
    this.rootView = rootView;
    this.countView = countView;
    this.imageView = imageView;
    this.subscriptView = subscriptView;
    this.title = title;
    this.trackEventView = trackEventView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCollectionHotVerticalChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.item_feed_collection_hot_vertical_child, parent, false);
    // id tracks the lookup in progress; a break leaves it naming the first absent view, and the
    // later lookups never run.
    int id;
    missingId: {
      id = R.id.count_view;
      TextView countView = root.findViewById(R.id.count_view);
      if (countView == null) {
        break missingId;
      }

      id = R.id.image_view;
      SimpleDraweeView imageView = root.findViewById(R.id.image_view);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subscript_view;
      TextView subscriptView = root.findViewById(R.id.subscript_view);
      if (subscriptView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = root.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.track_event_view;
      UniExView trackEventView = root.findViewById(R.id.track_event_view);
      if (trackEventView == null) {
        break missingId;
      }

      // Argument order follows the constructor; title and subscriptView are both TextView, so
      // swapping them would compile and silently mislabel the fields.
      return new FeedCollectionHotVerticalChildBinding((LinearLayout) root, countView, imageView,
          subscriptView, title, trackEventView);
    }
    // Resolves the failing id through the inflated view's resources, e.g. a missing image view
    // yields "<package>:id/image_view" in the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
