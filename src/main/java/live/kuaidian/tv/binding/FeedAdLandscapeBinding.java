/*
 * Inflates the landscape feed ad layout item_feed_ad_landscape, whose root is a NativeAdContainer
 * from the com.qq.e.ads.nativ package, and binds ten child views. Each field name is its id
 * without the ad_ prefix, so ad_channel_view becomes channelView. inflate checks the ids in
 * alphabetical order and throws a NullPointerException naming the first one missing; otherwise it
 * hands all ten to the private constructor. FeedAdPortraitBinding binds the same ids except
 * ad_media_view_group, with different types for several of them.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardFrameLayout;

import live.kuaidian.tv.R;

public final class FeedAdLandscapeBinding implements ViewBinding {
   /**
    * getRoot returns this as NativeAdContainer, narrowing the ViewBinding return type.
    */
   @NonNull
   private final NativeAdContainer rootView;

   @NonNull
   public final ImageView channelView;

   /**
    * A RelativeLayout here; the portrait binding maps the same id to a CardLinearLayout.
    */
   @NonNull
   public final RelativeLayout containerLayout;

   /**
    * Typed SkyStateButton in this layout, like downloadButton; in the portrait binding both are
    * plain TextViews.
    */
   @NonNull
   public final SkyStateButton creativeButton;

   @NonNull
   public final TextView descView;

   @NonNull
   public final SkyStateButton downloadButton;

   /**
    * MediaView comes from the com.qq.e.ads.nativ package; the field keeps the gdt part of the id
    * as it stands.
    */
   @NonNull
   public final MediaView gdtMediaView;

   @NonNull
   public final SimpleDraweeView iconView;

   @NonNull
   public final SimpleDraweeView imageView;

   /**
    * Only this landscape binding has this CardFrameLayout; the portrait binding has no matching
    * field.
    */
   @NonNull
   public final CardFrameLayout mediaViewGroup;

   @NonNull
   public final TextView titleView;

   private FeedAdLandscapeBinding(@NonNull NativeAdContainer rootView,
       @NonNull ImageView channelView, @NonNull RelativeLayout containerLayout,
       @NonNull SkyStateButton creativeButton, @NonNull TextView descView,
       @NonNull SkyStateButton downloadButton, @NonNull MediaView gdtMediaView,
       @NonNull SimpleDraweeView iconView, @NonNull SimpleDraweeView imageView,
       @NonNull CardFrameLayout mediaViewGroup, @NonNull TextView titleView) {
      this.rootView = rootView;
      this.channelView = channelView;
      this.containerLayout = containerLayout;
      this.creativeButton = creativeButton;
      this.descView = descView;
      this.downloadButton = downloadButton;
      this.gdtMediaView = gdtMediaView;
      this.iconView = iconView;
      this.imageView = imageView;
      this.mediaViewGroup = mediaViewGroup;
      this.titleView = titleView;
   }

   @Override
   @NonNull
   public NativeAdContainer getRoot() {
      return rootView;
   }

   @NonNull
   public static FeedAdLandscapeBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      // parent is used only for the root's LayoutParams; with attachToRoot false, the caller adds
      // the view.
      View root = inflater.inflate(R.layout.item_feed_ad_landscape, parent, false);
      int id;
      missingId: {
        id = R.id.ad_channel_view;
        // A view found under this id with a type other than ImageView throws ClassCastException on
        // assignment instead of being treated as missing.
        ImageView channelView = root.findViewById(id);
        if (channelView == null) {
          break missingId;
        }

        id = R.id.ad_container_layout;
        RelativeLayout containerLayout = root.findViewById(id);
        if (containerLayout == null) {
          break missingId;
        }

        id = R.id.ad_creative_button;
        SkyStateButton creativeButton = root.findViewById(id);
        if (creativeButton == null) {
          break missingId;
        }

        id = R.id.ad_desc_view;
        TextView descView = root.findViewById(id);
        if (descView == null) {
          break missingId;
        }

        id = R.id.ad_download_button;
        SkyStateButton downloadButton = root.findViewById(id);
        if (downloadButton == null) {
          break missingId;
        }

        id = R.id.ad_gdt_media_view;
        MediaView gdtMediaView = root.findViewById(id);
        if (gdtMediaView == null) {
          break missingId;
        }

        id = R.id.ad_icon_view;
        SimpleDraweeView iconView = root.findViewById(id);
        if (iconView == null) {
          break missingId;
        }

        id = R.id.ad_image_view;
        SimpleDraweeView imageView = root.findViewById(id);
        if (imageView == null) {
          break missingId;
        }

        id = R.id.ad_media_view_group;
        CardFrameLayout mediaViewGroup = root.findViewById(id);
        if (mediaViewGroup == null) {
          break missingId;
        }

        id = R.id.ad_title_view;
        TextView titleView = root.findViewById(id);
        if (titleView == null) {
          break missingId;
        }

        // The cast requires the layout's top element to be a NativeAdContainer or a subclass;
        // anything else throws ClassCastException.
        return new FeedAdLandscapeBinding((NativeAdContainer) root, channelView, containerLayout,
            creativeButton, descView, downloadButton, gdtMediaView, iconView, imageView, mediaViewGroup, titleView);
      }
      // getResourceName yields package:type/entry, so a missing title view gives a message ending
      // in id/ad_title_view.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
