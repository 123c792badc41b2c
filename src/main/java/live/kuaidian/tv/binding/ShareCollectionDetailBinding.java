/*
 * Builds the view binding for the collection-detail share dialog. inflate creates the dialog
 * layout with no parent and passes it to bind, which looks up ten FrameLayout entries (copy link,
 * save local, poster and seven share targets) under a LinearLayout root. Each lookup stores its id
 * first, so when one fails the labelled block exits with that id, and the method turns it into a
 * NullPointerException carrying the resource name. Callers that already hold the inflated view can
 * call bind directly.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/** 合集详情分享弹窗 */
public final class ShareCollectionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout copyLinkView;

  @NonNull
  public final FrameLayout saveLocalView;

  @NonNull
  public final FrameLayout shareDouyinView;

  @NonNull
  public final FrameLayout shareKuaishouView;

  @NonNull
  public final FrameLayout sharePengyouquanView;

  @NonNull
  public final FrameLayout sharePosterView;

  @NonNull
  public final FrameLayout shareQqView;

  @NonNull
  public final FrameLayout shareQzoneView;

  @NonNull
  public final FrameLayout shareWeiboView;

  @NonNull
  public final FrameLayout shareWeixinView;

  private ShareCollectionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout copyLinkView, @NonNull FrameLayout saveLocalView,
      @NonNull FrameLayout shareDouyinView, @NonNull FrameLayout shareKuaishouView,
      @NonNull FrameLayout sharePengyouquanView, @NonNull FrameLayout sharePosterView,
      @NonNull FrameLayout shareQqView, @NonNull FrameLayout shareQzoneView,
      @NonNull FrameLayout shareWeiboView, @NonNull FrameLayout shareWeixinView) {
    this.rootView = rootView;
    this.copyLinkView = copyLinkView;
    this.saveLocalView = saveLocalView;
    this.shareDouyinView = shareDouyinView;
    this.shareKuaishouView = shareKuaishouView;
    this.sharePengyouquanView = sharePengyouquanView;
    this.sharePosterView = sharePosterView;
    this.shareQqView = shareQqView;
    this.shareQzoneView = shareQzoneView;
    this.shareWeiboView = shareWeiboView;
    this.shareWeixinView = shareWeixinView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareCollectionDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in the order of the constructor arguments; if both share_qq_view and
      // share_weibo_view are absent, the exception names share_qq_view because it is checked
      // first.
      id = R.id.copy_link_view;
      FrameLayout copyLinkView = rootView.findViewById(id);
      if (copyLinkView == null) {
        break missingId;
      }

      id = R.id.save_local_view;
      FrameLayout saveLocalView = rootView.findViewById(id);
      if (saveLocalView == null) {
        break missingId;
      }

      id = R.id.share_douyin_view;
      FrameLayout shareDouyinView = rootView.findViewById(id);
      if (shareDouyinView == null) {
        break missingId;
      }

      id = R.id.share_kuaishou_view;
      FrameLayout shareKuaishouView = rootView.findViewById(id);
      if (shareKuaishouView == null) {
        break missingId;
      }

      id = R.id.share_pengyouquan_view;
      FrameLayout sharePengyouquanView = rootView.findViewById(id);
      if (sharePengyouquanView == null) {
        break missingId;
      }

      id = R.id.share_poster_view;
      FrameLayout sharePosterView = rootView.findViewById(id);
      if (sharePosterView == null) {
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

      // The LinearLayout cast runs only after all ten children were found, so a root of the wrong
      // type surfaces as ClassCastException, not as the missing-view message.
      return new ShareCollectionDetailBinding((LinearLayout) rootView, copyLinkView, saveLocalView,
          shareDouyinView, shareKuaishouView, sharePengyouquanView, sharePosterView, shareQqView,
          shareQzoneView, shareWeiboView, shareWeixinView);
    }
    // Reached only by a break, where id still holds the last id assigned; getResourceName turns it
    // into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ShareCollectionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns a detached view with no parent-supplied
    // LayoutParams, which bind then checks like any other root.
    return bind(inflater.inflate(R.layout.dialog_share_collection_detail, null, false));
  }
}
