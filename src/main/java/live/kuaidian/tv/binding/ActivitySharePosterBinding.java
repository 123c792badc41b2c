/*
 * Binds the share-poster screen, whose LinearLayout root holds image, text, count and avatar
 * views, two CardRelativeLayout sections, five share FrameLayouts, a save FrameLayout and a cancel
 * button. inflate inflates the layout detached and resolves twenty ids one after another, in
 * alphabetical order of the id names. Only when every one is found does it pass them all, in that
 * same order, to the private constructor. The first lookup that returns null stops the walk and
 * becomes a NullPointerException naming that id.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardRelativeLayout;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.avatar.AvatarListLayout;

public final class ActivitySharePosterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain LinearLayout found under avatar_list_layout, separate from avatarListView, which has
   * the custom AvatarListLayout type.
   */
  @NonNull
  public final LinearLayout avatarListLayout;

  @NonNull
  public final TextView avatarListText;

  @NonNull
  public final AvatarListLayout avatarListView;

  @NonNull
  public final SimpleDraweeView backgroundView;

  @NonNull
  public final AppStyleButton cancelButton;

  @NonNull
  public final SimpleDraweeView coverView;

  @NonNull
  public final TextView descView;

  /**
   * infoLayout and screenShootLayout share the CardRelativeLayout type but are found under
   * separate ids.
   */
  @NonNull
  public final CardRelativeLayout infoLayout;

  /**
   * The like and play counts are bound as SkyStateButton instances rather than TextView, so they
   * are set through that widget's API.
   */
  @NonNull
  public final SkyStateButton likeCountView;

  @NonNull
  public final TextView logoTitle;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final SkyStateButton playCountView;

  @NonNull
  public final FrameLayout saveLocalView;

  @NonNull
  public final CardRelativeLayout screenShootLayout;

  /**
   * The five share targets are all typed as FrameLayout and are told apart only by id, so two
   * swapped ids in the layout would still bind without any error.
   */
  @NonNull
  public final FrameLayout sharePengyouquanView;

  @NonNull
  public final FrameLayout shareQqView;

  @NonNull
  public final FrameLayout shareQzoneView;

  @NonNull
  public final FrameLayout shareWeiboView;

  @NonNull
  public final FrameLayout shareWeixinView;

  @NonNull
  public final TextView titleView;

  /**
   * Parameters follow the same alphabetical-by-id order as the lookups in inflate. Several
   * neighbours share a type (six FrameLayouts, four TextViews, two SkyStateButtons, two
   * CardRelativeLayouts, two SimpleDraweeViews), so a reordered argument list still compiles but
   * binds the wrong views.
   */
  private ActivitySharePosterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout avatarListLayout, @NonNull TextView avatarListText,
      @NonNull AvatarListLayout avatarListView, @NonNull SimpleDraweeView backgroundView,
      @NonNull AppStyleButton cancelButton, @NonNull SimpleDraweeView coverView,
      @NonNull TextView descView, @NonNull CardRelativeLayout infoLayout,
      @NonNull SkyStateButton likeCountView, @NonNull TextView logoTitle,
      @NonNull ImageView logoView, @NonNull SkyStateButton playCountView,
      @NonNull FrameLayout saveLocalView, @NonNull CardRelativeLayout screenShootLayout,
      @NonNull FrameLayout sharePengyouquanView, @NonNull FrameLayout shareQqView,
      @NonNull FrameLayout shareQzoneView, @NonNull FrameLayout shareWeiboView,
      @NonNull FrameLayout shareWeixinView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.avatarListLayout = avatarListLayout;
    this.avatarListText = avatarListText;
    this.avatarListView = avatarListView;
    this.backgroundView = backgroundView;
    this.cancelButton = cancelButton;
    this.coverView = coverView;
    this.descView = descView;
    this.infoLayout = infoLayout;
    this.likeCountView = likeCountView;
    this.logoTitle = logoTitle;
    this.logoView = logoView;
    this.playCountView = playCountView;
    this.saveLocalView = saveLocalView;
    this.screenShootLayout = screenShootLayout;
    this.sharePengyouquanView = sharePengyouquanView;
    this.shareQqView = shareQqView;
    this.shareQzoneView = shareQzoneView;
    this.shareWeiboView = shareWeiboView;
    this.shareWeixinView = shareWeixinView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySharePosterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached, and placing it, for example with setContentView, is
    // left to the caller.
    View rootView = inflater.inflate(R.layout.activity_share_poster, null, false);
    int id;
    missingId: {
      id = R.id.avatar_list_layout;
      LinearLayout avatarListLayout = rootView.findViewById(id);
      if (avatarListLayout == null) {
        break missingId;
      }

      id = R.id.avatar_list_text;
      TextView avatarListText = rootView.findViewById(id);
      if (avatarListText == null) {
        break missingId;
      }

      id = R.id.avatar_list_view;
      AvatarListLayout avatarListView = rootView.findViewById(id);
      if (avatarListView == null) {
        break missingId;
      }

      id = R.id.background_view;
      SimpleDraweeView backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      // The cancel button is found under the id cancel, which differs from its field name
      // cancelButton.
      id = R.id.cancel;
      AppStyleButton cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = rootView.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = rootView.findViewById(id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.info_layout;
      CardRelativeLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.like_count_view;
      SkyStateButton likeCountView = rootView.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.logo_title;
      TextView logoTitle = rootView.findViewById(id);
      if (logoTitle == null) {
        break missingId;
      }

      id = R.id.logo_view;
      ImageView logoView = rootView.findViewById(id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.play_count_view;
      SkyStateButton playCountView = rootView.findViewById(id);
      if (playCountView == null) {
        break missingId;
      }

      id = R.id.save_local_view;
      FrameLayout saveLocalView = rootView.findViewById(id);
      if (saveLocalView == null) {
        break missingId;
      }

      id = R.id.screen_shoot_layout;
      CardRelativeLayout screenShootLayout = rootView.findViewById(id);
      if (screenShootLayout == null) {
        break missingId;
      }

      id = R.id.share_pengyouquan_view;
      FrameLayout sharePengyouquanView = rootView.findViewById(id);
      if (sharePengyouquanView == null) {
        break missingId;
      }

      id = R.id.share_qq_view;
      FrameLayout shareQqView = rootView.findViewById(id);
      if (shareQqView == null) {
        break missingId;
      }

      id = R.id.share_qzone_view;
      FrameLayout shareQzoneView = rootView.findViewById(id);
      if (shareQzoneView == null) {
        break missingId;
      }

      id = R.id.share_weibo_view;
      FrameLayout shareWeiboView = rootView.findViewById(id);
      if (shareWeiboView == null) {
        break missingId;
      }

      id = R.id.share_weixin_view;
      FrameLayout shareWeixinView = rootView.findViewById(id);
      if (shareWeixinView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeeded; the cast requires the layout's root
      // element to be a LinearLayout.
      return new ActivitySharePosterBinding((LinearLayout) rootView, avatarListLayout,
          avatarListText, avatarListView, backgroundView, cancelButton, coverView, descView,
          infoLayout, likeCountView, logoTitle, logoView, playCountView, saveLocalView,
          screenShootLayout, sharePengyouquanView, shareQqView, shareQzoneView, shareWeiboView,
          shareWeixinView, titleView);
    }
    // For instance, if share_qq_view were missing, the lookups through share_pengyouquan_view
    // pass, id stays at R.id.share_qq_view, and the exception message ends with share_qq_view. The
    // views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
