/*
 * Inflates item_profile_collection_grid and exposes its LinearLayout root plus eight child views,
 * including a cover image, a shadow view, title, subtitle and count widgets, label and
 * unread-count buttons and a UniExView. inflate resolves the children one at a time against the
 * inflated tree. If all are found, it passes them to the private constructor; otherwise it throws,
 * naming the first one it could not find.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_profile_collection_grid layout file.
 */
public final class ProfileCollectionGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final SkyStateButton collectionLabelView;

  @NonNull
  public final SimpleDraweeView coverView;

  @NonNull
  public final AppCompatTextView releasedCountView;

  /**
   * Typed as plain View, so any view class placed under shadow_view in the layout satisfies the
   * lookup.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final SkyButton subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final UniExView trackEventView;

  @NonNull
  public final SkyStateButton unreadCountView;

  private ProfileCollectionGridBinding(@NonNull LinearLayout root,
      @NonNull SkyStateButton collectionLabelView, @NonNull SimpleDraweeView coverView,
      @NonNull AppCompatTextView releasedCountView, @NonNull View shadowView,
      @NonNull SkyButton subtitleView, @NonNull TextView titleView,
      @NonNull UniExView trackEventView, @NonNull SkyStateButton unreadCountView) {
    this.root = root;
    this.collectionLabelView = collectionLabelView;
    this.coverView = coverView;
    this.releasedCountView = releasedCountView;
    this.shadowView = shadowView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.trackEventView = trackEventView;
    this.unreadCountView = unreadCountView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileCollectionGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_profile_collection_grid, parent, false);
    int id;
    // The labeled block lets each failed lookup jump straight to the error path below. id is
    // reassigned before every findViewById, so it always identifies the lookup that broke out.
    missingId: {
      id = R.id.collection_label_view;
      SkyStateButton collectionLabelView = view.findViewById(id);
      if (collectionLabelView == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = view.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.released_count_view;
      AppCompatTextView releasedCountView = view.findViewById(id);
      if (releasedCountView == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = view.findViewById(id);
      if (shadowView == null) {
        break missingId;
      }

      // The ID here is subtitle, unlike the _view IDs around it, so subtitleView is found only if
      // the layout uses exactly that ID.
      id = R.id.subtitle;
      SkyButton subtitleView = view.findViewById(id);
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

      id = R.id.unread_count_view;
      SkyStateButton unreadCountView = view.findViewById(id);
      if (unreadCountView == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed. The root cast assumes the layout's top element
      // is a LinearLayout.
      return new ProfileCollectionGridBinding((LinearLayout) view, collectionLabelView, coverView,
          releasedCountView, shadowView, subtitleView, titleView, trackEventView, unreadCountView);
    }
    // Example: if cover_view and title_view are both absent, the search stops at cover_view, the
    // second lookup, and only that name appears in the NullPointerException.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
