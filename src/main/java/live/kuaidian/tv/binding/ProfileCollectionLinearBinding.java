/*
 * Inflates item_profile_collection_linear and binds its LinearLayout root to eight children, among
 * them a cover image, title, subtitle and author labels, count and type buttons, a nested
 * LinearLayout and a UniExView. The static inflate method is the single factory. It walks the IDs
 * in a fixed order and stops with an exception at the first one absent from the tree, or hands
 * every found view to the private constructor.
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

import li.etc.skywidget.button.SkyStateButton;
import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_profile_collection_linear layout file.
 */
public final class ProfileCollectionLinearBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final SkyStateButton countView;

  @NonNull
  public final SimpleDraweeView coverView;

  /**
   * A LinearLayout nested inside the root LinearLayout; it is a separate object from root, and
   * getRoot never returns it.
   */
  @NonNull
  public final LinearLayout subscriptView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final UniExView trackEventView;

  @NonNull
  public final SkyStateButton typeView;

  private ProfileCollectionLinearBinding(@NonNull LinearLayout root,
      @NonNull TextView authorTextView, @NonNull SkyStateButton countView,
      @NonNull SimpleDraweeView coverView, @NonNull LinearLayout subscriptView,
      @NonNull TextView subtitleView, @NonNull TextView titleView,
      @NonNull UniExView trackEventView, @NonNull SkyStateButton typeView) {
    this.root = root;
    this.authorTextView = authorTextView;
    this.countView = countView;
    this.coverView = coverView;
    this.subscriptView = subscriptView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.trackEventView = trackEventView;
    this.typeView = typeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileCollectionLinearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // parent may be null. With attachToRoot false it is used only for layout params when present,
    // and the returned root is not added to it.
    View view = inflater.inflate(R.layout.item_profile_collection_linear, parent, false);
    int id;
    missingId: {
      id = R.id.author_text_view;
      TextView authorTextView = view.findViewById(id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.count_view;
      SkyStateButton countView = view.findViewById(id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = view.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.subscript_view;
      LinearLayout subscriptView = view.findViewById(id);
      if (subscriptView == null) {
        break missingId;
      }

      // Looked up by R.id.subtitle, while the field is named subtitleView. If the view under that
      // ID is not a TextView, the assignment throws ClassCastException before the null check is
      // reached.
      id = R.id.subtitle;
      TextView subtitleView = view.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = view.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.track_event_view;
      UniExView trackEventView = view.findViewById(id);
      if (trackEventView == null) {
        break missingId;
      }

      id = R.id.type_view;
      SkyStateButton typeView = view.findViewById(id);
      if (typeView == null) {
        break missingId;
      }

      return new ProfileCollectionLinearBinding((LinearLayout) view, authorTextView, countView,
          coverView, subscriptView, subtitleView, titleView, trackEventView, typeView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable. It is called only on the failure path.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
