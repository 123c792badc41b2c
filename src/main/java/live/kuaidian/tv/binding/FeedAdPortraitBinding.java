/*
 * Inflates the portrait feed ad layout item_feed_ad_protrait, also rooted at a NativeAdContainer,
 * and binds nine child views whose field names are their ids without the ad_ prefix. The lookup
 * order and failure rule match the landscape binding. Ids are checked alphabetically, and id
 * always holds the one being checked. The first null breaks out to a NullPointerException that
 * names that id.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;

public final class FeedAdPortraitBinding implements ViewBinding {
   @NonNull
   private final NativeAdContainer rootView;

   @NonNull
   public final ImageView channelView;

   /**
    * A CardLinearLayout here, where the landscape binding uses a RelativeLayout under the same id.
    */
   @NonNull
   public final CardLinearLayout containerLayout;

   /**
    * Declared as TextView, so callers get only TextView methods; the landscape binding types this
    * id as SkyStateButton.
    */
   @NonNull
   public final TextView creativeButton;

   @NonNull
   public final TextView descView;

   @NonNull
   public final TextView downloadButton;

   /**
    * MediaView comes from the com.qq.e.ads.nativ package; this binding has no mediaViewGroup field
    * around it.
    */
   @NonNull
   public final MediaView gdtMediaView;

   @NonNull
   public final SimpleDraweeView iconView;

   @NonNull
   public final SimpleDraweeView imageView;

   @NonNull
   public final TextView titleView;

   private FeedAdPortraitBinding(@NonNull NativeAdContainer rootView,
       @NonNull ImageView channelView, @NonNull CardLinearLayout containerLayout,
       @NonNull TextView creativeButton, @NonNull TextView descView,
       @NonNull TextView downloadButton, @NonNull MediaView gdtMediaView,
       @NonNull SimpleDraweeView iconView, @NonNull SimpleDraweeView imageView,
       @NonNull TextView titleView) {
      this.rootView = rootView;
      this.channelView = channelView;
      this.containerLayout = containerLayout;
      this.creativeButton = creativeButton;
      this.descView = descView;
      this.downloadButton = downloadButton;
      this.gdtMediaView = gdtMediaView;
      this.iconView = iconView;
      this.imageView = imageView;
      this.titleView = titleView;
   }

   @Override
   @NonNull
   public NativeAdContainer getRoot() {
      return rootView;
   }

   @NonNull
   public static FeedAdPortraitBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      // Resolves R.layout.item_feed_ad_protrait exactly as named; parent supplies only
      // LayoutParams, and the view comes back unattached.
      View root = inflater.inflate(R.layout.item_feed_ad_protrait, parent, false);
      int id;
      missingId: {
        id = R.id.ad_channel_view;
        ImageView channelView = root.findViewById(id);
        if (channelView == null) {
          break missingId;
        }

        id = R.id.ad_container_layout;
        CardLinearLayout containerLayout = root.findViewById(id);
        if (containerLayout == null) {
          break missingId;
        }

        // A missing id jumps straight to the error path below, so later ids such as ad_title_view
        // are not looked up at all.
        id = R.id.ad_creative_button;
        TextView creativeButton = root.findViewById(id);
        if (creativeButton == null) {
          break missingId;
        }

        id = R.id.ad_desc_view;
        TextView descView = root.findViewById(id);
        if (descView == null) {
          break missingId;
        }

        id = R.id.ad_download_button;
        TextView downloadButton = root.findViewById(id);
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

        id = R.id.ad_title_view;
        TextView titleView = root.findViewById(id);
        if (titleView == null) {
          break missingId;
        }

        // All nine views are non-null here; the root cast throws ClassCastException if the top
        // element is not a NativeAdContainer.
        return new FeedAdPortraitBinding((NativeAdContainer) root, channelView, containerLayout,
            creativeButton, descView, downloadButton, gdtMediaView, iconView, imageView, titleView);
      }
      // Reached only through a break, with id set to the lookup that returned null.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
