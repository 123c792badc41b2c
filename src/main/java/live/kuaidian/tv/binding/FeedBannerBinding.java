/*
 * Inflates the item_feed_banner layout and binds five views: a LoopRecyclerView banner, a
 * CircleIndicator2 indicator, an info RelativeLayout, and subtitle and title text views. inflate
 * checks banner_view, indicator_view, info_layout, subtitle and title in that order. It throws a
 * NullPointerException naming the first missing id, or else builds the binding with the root cast
 * to FrameLayout.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.recyclerview.widget.LoopRecyclerView;

import me.relex.circleindicator.CircleIndicator2;

public final class FeedBannerBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   /**
    * LoopRecyclerView is a widget from live.kuaidian.tv.view.recyclerview.widget; the binding only
    * exposes it and does no setup on it.
    */
   @NonNull
   public final LoopRecyclerView bannerView;

   /**
    * CircleIndicator2 comes from the me.relex.circleindicator library; nothing here connects it to
    * bannerView.
    */
   @NonNull
   public final CircleIndicator2 indicatorView;

   @NonNull
   public final RelativeLayout infoLayout;

   @NonNull
   public final TextView subtitleView;

   @NonNull
   public final TextView titleView;

   private FeedBannerBinding(@NonNull FrameLayout rootView, @NonNull LoopRecyclerView bannerView,
       @NonNull CircleIndicator2 indicatorView, @NonNull RelativeLayout infoLayout,
       @NonNull TextView subtitleView, @NonNull TextView titleView) {
      this.rootView = rootView;
      this.bannerView = bannerView;
      this.indicatorView = indicatorView;
      this.infoLayout = infoLayout;
      this.subtitleView = subtitleView;
      this.titleView = titleView;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static FeedBannerBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      View root = inflater.inflate(R.layout.item_feed_banner, parent, false);
      int id;
      missingId: {
        id = R.id.banner_view;
        LoopRecyclerView bannerView = root.findViewById(id);
        if (bannerView == null) {
          break missingId;
        }

        id = R.id.indicator_view;
        CircleIndicator2 indicatorView = root.findViewById(id);
        if (indicatorView == null) {
          break missingId;
        }

        id = R.id.info_layout;
        RelativeLayout infoLayout = root.findViewById(id);
        if (infoLayout == null) {
          break missingId;
        }

        // The ids subtitle and title lack the View suffix that their fields carry, so searching
        // the layouts for subtitleView finds nothing.
        id = R.id.subtitle;
        TextView subtitleView = root.findViewById(id);
        if (subtitleView == null) {
          break missingId;
        }

        id = R.id.title;
        // A view under title that is not a TextView throws ClassCastException on assignment, not
        // the missing-id exception.
        TextView titleView = root.findViewById(id);
        if (titleView == null) {
          break missingId;
        }

        // ClassCastException results if the item layout's root is not a FrameLayout.
        return new FeedBannerBinding((FrameLayout) root, bannerView, indicatorView, infoLayout,
            subtitleView, titleView);
      }
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
