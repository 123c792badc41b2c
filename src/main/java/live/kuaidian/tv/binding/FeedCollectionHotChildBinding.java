/*
 * Inflates the item_feed_collection_hot_child layout and keeps typed references to its
 * LinearLayout root and six child views, so a caller can fill the card without its own
 * findViewById calls. Instances come only from inflate, which looks the children up one by one and
 * either returns a binding with every field set or throws, so no public field is ever null.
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

public final class FeedCollectionHotChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final SimpleDraweeView imageView;

  @NonNull
  public final TextView subscriptView;

  @NonNull
  public final TextView title;

  @NonNull
  public final UniExView trackEventView;

  private FeedCollectionHotChildBinding(@NonNull LinearLayout rootView,
      @NonNull TextView countView, @NonNull TextView descView,
      @NonNull SimpleDraweeView imageView, @NonNull TextView subscriptView,
      @NonNull TextView title, @NonNull UniExView trackEventView) {
    this.rootView = rootView;
    this.countView = countView;
    this.descView = descView;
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
  public static FeedCollectionHotChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // attachToRoot is false, so the root comes back unattached; a non-null parent only supplies
    // layout parameters, and whoever called inflate must add the root to a parent.
    View root = inflater.inflate(R.layout.item_feed_collection_hot_child, parent, false);
    // id is overwritten before each lookup, so after a break it still holds the id of the first
    // view that was not found.
    int id;
    missingId: {
      id = R.id.count_view;
      TextView countView = root.findViewById(R.id.count_view);
      if (countView == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = root.findViewById(R.id.desc_view);
      if (descView == null) {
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

      // The cast expects the layout's top element to be a LinearLayout; any other root type throws
      // ClassCastException even though all six children were found.
      return new FeedCollectionHotChildBinding((LinearLayout) root, countView, descView, imageView,
          subscriptView, title, trackEventView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
