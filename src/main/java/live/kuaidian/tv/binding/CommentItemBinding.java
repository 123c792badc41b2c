/*
 * Wraps an inflated discussion-entry view tree so callers reach its eleven child views through
 * typed final fields instead of repeated lookups. The static bind method is the way in from
 * outside the package. It looks up each child by id in a fixed order and throws on the first one
 * it cannot find, so a binding is never built with a null field. The package-private constructor
 * only stores what bind found, and getRoot hands back the same root view that was passed to bind.
 * No field changes after construction, so a binding can be kept for as long as the view it wraps.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.ExpandableTextView;
import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;
import live.kuaidian.tv.view.media.MultipleDraweeView;

/**
 * Holds the views of one discussion entry (discuss_layout of item_base_discuss_page): author,
 * expandable text, images and the like and comment buttons.
 */
public final class CommentItemBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout, which is the cast target in bind, so getRoot
   * returns it without callers casting again.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SkyStateButton commentView;

  @NonNull
  public final TextView createTimeView;

  @NonNull
  public final TextView expandCollapse;

  @NonNull
  public final TextView expandableText;

  @NonNull
  public final ExpandableTextView expandableView;

  @NonNull
  public final SkyStateButton likeCountView;

  @NonNull
  public final LikeAnimateView likeView;

  @NonNull
  public final AppCompatImageView moreView;

  @NonNull
  public final MultipleDraweeView multiImageView;

  @NonNull
  public final TextView nameView;

  /**
   * Stores references only and does no lookup or null check of its own, so callers in the package
   * must pass views that were already found, as bind does.
   */
  CommentItemBinding(@NonNull ConstraintLayout rootView, @NonNull SimpleDraweeView avatarView,
      @NonNull SkyStateButton commentView, @NonNull TextView createTimeView,
      @NonNull TextView expandCollapse, @NonNull TextView expandableText,
      @NonNull ExpandableTextView expandableView, @NonNull SkyStateButton likeCountView,
      @NonNull LikeAnimateView likeView, @NonNull AppCompatImageView moreView,
      @NonNull MultipleDraweeView multiImageView, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.commentView = commentView;
    this.createTimeView = createTimeView;
    this.expandCollapse = expandCollapse;
    this.expandableText = expandableText;
    this.expandableView = expandableView;
    this.likeCountView = likeCountView;
    this.likeView = likeView;
    this.moreView = moreView;
    this.multiImageView = multiImageView;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each step sets id before calling findViewById, so when a lookup returns null the labelled
   * break leaves the block with id still naming that view. For example, if expand_collapse is
   * absent, the checks for avatar_view, comment_view and create_time_view pass, id becomes
   * R.id.expand_collapse, and the break fires; lookups after the first missing view never run.
   */
  @NonNull
  public static CommentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.comment_view;
      SkyStateButton commentView = rootView.findViewById(id);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.create_time_view;
      TextView createTimeView = rootView.findViewById(id);
      if (createTimeView == null) {
        break missingId;
      }

      id = R.id.expand_collapse;
      TextView expandCollapse = rootView.findViewById(id);
      if (expandCollapse == null) {
        break missingId;
      }

      id = R.id.expandable_text;
      TextView expandableText = rootView.findViewById(id);
      if (expandableText == null) {
        break missingId;
      }

      id = R.id.expandable_view;
      ExpandableTextView expandableView = rootView.findViewById(id);
      if (expandableView == null) {
        break missingId;
      }

      id = R.id.like_count_view;
      SkyStateButton likeCountView = rootView.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.like_view;
      LikeAnimateView likeView = rootView.findViewById(id);
      if (likeView == null) {
        break missingId;
      }

      id = R.id.more;
      AppCompatImageView moreView = rootView.findViewById(id);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.multi_image_view;
      MultipleDraweeView multiImageView = rootView.findViewById(id);
      if (multiImageView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new CommentItemBinding((ConstraintLayout) rootView, avatarView, commentView,
          createTimeView, expandCollapse, expandableText, expandableView, likeCountView, likeView,
          moreView, multiImageView, nameView);
    }
    // Reached only through a break, because a full set of views returns from inside the block;
    // getResourceName turns the int id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
