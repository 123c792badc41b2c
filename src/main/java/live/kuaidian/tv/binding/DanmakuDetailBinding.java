/*
 * Inflates the dialog_danmaku_detail layout and keeps its danmaku text, three emoji icon/count
 * pairs and report icon as final fields. inflate resolves eight children in a fixed order. The
 * first null lookup abandons construction and becomes a NullPointerException naming that id.
 * Otherwise a holder rooted at the FrameLayout is returned.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class DanmakuDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView danmakuTextView;

  /**
   * Counts are AppCompatTextView and icons are plain ImageView. findViewById casts to the declared
   * type on assignment, so a layout view of another class throws ClassCastException rather than
   * yielding null.
   */
  @NonNull
  public final AppCompatTextView emojiDislikeCount;

  @NonNull
  public final ImageView emojiDislikeIcon;

  @NonNull
  public final AppCompatTextView emojiLikeCount;

  @NonNull
  public final ImageView emojiLikeIcon;

  @NonNull
  public final AppCompatTextView emojiNormalCount;

  @NonNull
  public final ImageView emojiNormalIcon;

  @NonNull
  public final ImageView reportView;

  private DanmakuDetailBinding(@NonNull FrameLayout rootView, @NonNull TextView danmakuTextView,
      @NonNull AppCompatTextView emojiDislikeCount, @NonNull ImageView emojiDislikeIcon,
      @NonNull AppCompatTextView emojiLikeCount, @NonNull ImageView emojiLikeIcon,
      @NonNull AppCompatTextView emojiNormalCount, @NonNull ImageView emojiNormalIcon,
      @NonNull ImageView reportView) {
    this.rootView = rootView;
    this.danmakuTextView = danmakuTextView;
    this.emojiDislikeCount = emojiDislikeCount;
    this.emojiDislikeIcon = emojiDislikeIcon;
    this.emojiLikeCount = emojiLikeCount;
    this.emojiLikeIcon = emojiLikeIcon;
    this.emojiNormalCount = emojiNormalCount;
    this.emojiNormalIcon = emojiNormalIcon;
    this.reportView = reportView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DanmakuDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not resolved against any container. The
    // returned root is unattached, and the caller adds it.
    View root = inflater.inflate(R.layout.dialog_danmaku_detail, null, false);
    int id;
    // Each step overwrites id before its lookup, so after a break id names exactly the failed
    // child, and the children already found are discarded.
    missingId: {
      id = R.id.danmaku_text_view;
      TextView danmakuTextView = root.findViewById(id);
      if (danmakuTextView == null) {
        break missingId;
      }

      id = R.id.emoji_dislike_count;
      AppCompatTextView emojiDislikeCount = root.findViewById(id);
      if (emojiDislikeCount == null) {
        break missingId;
      }

      id = R.id.emoji_dislike_icon;
      ImageView emojiDislikeIcon = root.findViewById(id);
      if (emojiDislikeIcon == null) {
        break missingId;
      }

      id = R.id.emoji_like_count;
      AppCompatTextView emojiLikeCount = root.findViewById(id);
      if (emojiLikeCount == null) {
        break missingId;
      }

      id = R.id.emoji_like_icon;
      ImageView emojiLikeIcon = root.findViewById(id);
      if (emojiLikeIcon == null) {
        break missingId;
      }

      id = R.id.emoji_normal_count;
      AppCompatTextView emojiNormalCount = root.findViewById(id);
      if (emojiNormalCount == null) {
        break missingId;
      }

      id = R.id.emoji_normal_icon;
      ImageView emojiNormalIcon = root.findViewById(id);
      if (emojiNormalIcon == null) {
        break missingId;
      }

      // The resource id report maps to the field reportView; only the id has to match the layout.
      id = R.id.report;
      ImageView reportView = root.findViewById(id);
      if (reportView == null) {
        break missingId;
      }

      return new DanmakuDetailBinding((FrameLayout) root, danmakuTextView, emojiDislikeCount,
          emojiDislikeIcon, emojiLikeCount, emojiLikeIcon, emojiNormalCount, emojiNormalIcon,
          reportView);
    }
    // Example: a layout lacking emoji_like_icon passes the first four checks and breaks at the
    // fifth, and the message ends in id/emoji_like_icon.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
