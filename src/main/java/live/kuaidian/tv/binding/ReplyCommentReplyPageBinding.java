/*
 * Inflates item_reply_comment_reply_page and exposes its RelativeLayout root with eight children:
 * avatar and multi-image views, comment, name and time labels, and a like area made of a layout,
 * an animated view and a count button. inflate checks the children in the order their fields are
 * declared and keeps each non-null result in a local. It builds the binding only after the last
 * child is found, and any gap ends in a NullPointerException naming the absent ID.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;
import live.kuaidian.tv.view.media.MultipleDraweeView;

/**
 * The binding class for the item_reply_comment_reply_page layout file.
 */
public final class ReplyCommentReplyPageBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, while the child views are public final fields that
   * callers use directly.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final TextView commentView;

  @NonNull
  public final SkyStateButton likeCountView;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final LikeAnimateView likeView;

  @NonNull
  public final MultipleDraweeView multiImageView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView timeView;

  private ReplyCommentReplyPageBinding(@NonNull RelativeLayout root,
      @NonNull SimpleDraweeView avatarView, @NonNull TextView commentView,
      @NonNull SkyStateButton likeCountView, @NonNull LinearLayout likeLayout,
      @NonNull LikeAnimateView likeView, @NonNull MultipleDraweeView multiImageView,
      @NonNull TextView nameView, @NonNull TextView timeView) {
    this.root = root;
    this.avatarView = avatarView;
    this.commentView = commentView;
    this.likeCountView = likeCountView;
    this.likeLayout = likeLayout;
    this.likeView = likeView;
    this.multiImageView = multiImageView;
    this.nameView = nameView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ReplyCommentReplyPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The lookups below search this inflated tree, so they find views only in this layout and
    // never in parent.
    View view = inflater.inflate(R.layout.item_reply_comment_reply_page, parent, false);
    int id;
    // Example of the failure path: if multi_image_view is missing, the first five lookups succeed
    // and id is set to R.id.multi_image_view. The break then skips name_view and time_view, and
    // the message names multi_image_view.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = view.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.comment_view;
      TextView commentView = view.findViewById(id);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.like_count_view;
      SkyStateButton likeCountView = view.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.like_layout;
      LinearLayout likeLayout = view.findViewById(id);
      if (likeLayout == null) {
        break missingId;
      }

      id = R.id.like_view;
      LikeAnimateView likeView = view.findViewById(id);
      if (likeView == null) {
        break missingId;
      }

      id = R.id.multi_image_view;
      // The check is by both ID and class: a view under multi_image_view that is not a
      // MultipleDraweeView throws ClassCastException at this assignment.
      MultipleDraweeView multiImageView = view.findViewById(id);
      if (multiImageView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = view.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.time_view;
      TextView timeView = view.findViewById(id);
      if (timeView == null) {
        break missingId;
      }

      return new ReplyCommentReplyPageBinding((RelativeLayout) view, avatarView, commentView,
          likeCountView, likeLayout, likeView, multiImageView, nameView, timeView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
