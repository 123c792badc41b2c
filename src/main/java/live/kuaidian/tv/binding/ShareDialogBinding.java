/*
 * Wraps a view tree rooted in a FrameLayout that holds one save view, seven share views (all
 * FrameLayouts) and a title TextView. bind resolves the nine children in a fixed order and throws
 * NullPointerException with the resource name of the first one missing. Otherwise it hands every
 * view to the constructor, which stores them in public final fields.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/**
 * @noinspection ALL
 */
public final class ShareDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * All eight save and share fields are typed FrameLayout, and each lookup is assigned to that
   * type, so a view of another class under one of these IDs throws ClassCastException inside bind.
   */
  @NonNull
  public final FrameLayout saveLocalView;

  @NonNull
  public final FrameLayout shareDouyinView;

  @NonNull
  public final FrameLayout shareKuaishouView;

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
  public final TextView title;

  private ShareDialogBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout saveLocalView,
      @NonNull FrameLayout shareDouyinView, @NonNull FrameLayout shareKuaishouView, @NonNull FrameLayout sharePengyouquanView, @NonNull FrameLayout shareQqView,
      @NonNull FrameLayout shareQzoneView, @NonNull FrameLayout shareWeiboView, @NonNull FrameLayout shareWeixinView,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.saveLocalView = saveLocalView;
    this.shareDouyinView = shareDouyinView;
    this.shareKuaishouView = shareKuaishouView;
    this.sharePengyouquanView = sharePengyouquanView;
    this.shareQqView = shareQqView;
    this.shareQzoneView = shareQzoneView;
    this.shareWeiboView = shareWeiboView;
    this.shareWeixinView = shareWeixinView;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareDialogBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the code after the block knows which one failed.
    int id;
    missingId: {
      // Lookups follow the constructor's parameter order; the save view is checked before any
      // share view.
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

      // Looked up last. findViewById only searches this root and its descendants, so the same
      // title ID used by other layouts does not clash.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all nine lookups return non-null.
      return new ShareDialogBinding((FrameLayout) rootView, saveLocalView, shareDouyinView, shareKuaishouView, sharePengyouquanView, shareQqView, shareQzoneView, shareWeiboView, shareWeixinView, title);
    }
    // The thrown type is NullPointerException, so callers that want to catch missing-view errors
    // must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
