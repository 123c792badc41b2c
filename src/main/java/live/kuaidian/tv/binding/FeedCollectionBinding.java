/*
 * Inflates the item_feed_collection card, rooted at a CardLinearLayout, and binds eight child
 * views. These are a SkyButton count, description, subscript, subtitle and title texts, a
 * SimpleDraweeView image, a UniExView named trackEventView, and a SkyStateButton typeView. inflate
 * looks them up in a fixed order and throws a NullPointerException naming the first absent id. As
 * a result, the constructor only receives non-null views.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;
import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;

public final class FeedCollectionBinding implements ViewBinding {
   @NonNull
   private final CardLinearLayout rootView;

   /**
    * Bound from R.id.count_view as a SkyButton. The discuss editor binding uses the same id for a
    * plain TextView, which works because each lookup searches only its own root.
    */
   @NonNull
   public final SkyButton countView;

   @NonNull
   public final TextView descView;

   @NonNull
   public final SimpleDraweeView imageView;

   @NonNull
   public final TextView subscriptView;

   @NonNull
   public final TextView subtitleView;

   @NonNull
   public final TextView titleView;

   /**
    * UniExView is from li.etc.unicorn.widget; the binding only holds the reference found under
    * R.id.track_event_view.
    */
   @NonNull
   public final UniExView trackEventView;

   @NonNull
   public final SkyStateButton typeView;

   private FeedCollectionBinding(@NonNull CardLinearLayout rootView, @NonNull SkyButton countView,
       @NonNull TextView descView, @NonNull SimpleDraweeView imageView,
       @NonNull TextView subscriptView, @NonNull TextView subtitleView, @NonNull TextView titleView,
       @NonNull UniExView trackEventView, @NonNull SkyStateButton typeView) {
      this.rootView = rootView;
      this.countView = countView;
      this.descView = descView;
      this.imageView = imageView;
      this.subscriptView = subscriptView;
      this.subtitleView = subtitleView;
      this.titleView = titleView;
      this.trackEventView = trackEventView;
      this.typeView = typeView;
   }

   @Override
   @NonNull
   public CardLinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static FeedCollectionBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      View root = inflater.inflate(R.layout.item_feed_collection, parent, false);
      int id;
      missingId: {
        id = R.id.count_view;
        SkyButton countView = root.findViewById(id);
        if (countView == null) {
          break missingId;
        }

        id = R.id.desc_view;
        TextView descView = root.findViewById(id);
        if (descView == null) {
          break missingId;
        }

        id = R.id.image_view;
        SimpleDraweeView imageView = root.findViewById(id);
        if (imageView == null) {
          break missingId;
        }

        id = R.id.subscript_view;
        TextView subscriptView = root.findViewById(id);
        if (subscriptView == null) {
          break missingId;
        }

        // This id is subtitle while the title lookup uses title_view, so field names are not a
        // reliable guide to id names in this layout.
        id = R.id.subtitle;
        TextView subtitleView = root.findViewById(id);
        if (subtitleView == null) {
          break missingId;
        }

        id = R.id.title_view;
        TextView titleView = root.findViewById(id);
        if (titleView == null) {
          break missingId;
        }

        // If the view under track_event_view is not a UniExView, the assignment throws
        // ClassCastException rather than the missing-id NullPointerException.
        id = R.id.track_event_view;
        UniExView trackEventView = root.findViewById(id);
        if (trackEventView == null) {
          break missingId;
        }

        id = R.id.type_view;
        SkyStateButton typeView = root.findViewById(id);
        if (typeView == null) {
          break missingId;
        }

        return new FeedCollectionBinding((CardLinearLayout) root, countView, descView, imageView,
            subscriptView, subtitleView, titleView, trackEventView, typeView);
      }
      // Reached only through a break, with id set to the lookup that returned null.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
