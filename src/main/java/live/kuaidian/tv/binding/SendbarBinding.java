/*
 * Binds the six required children of a send bar layout, rooted in a LinearLayout, to typed fields.
 * bind checks comment_view, like_count_view, like_layout, like_view, pick_photo_view and text_view
 * in that order. Any absent view stops the search and is reported by name. For example, a layout
 * that lacks like_view fails with that ID even if later views are also absent. The binding holds
 * only references, and callers set text, visibility and listeners on the fields directly.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;

/**
 * Holds the views of the send bar at the bottom of the discussion detail page (sendbar):
 * input text, photo picker and the like button with its count.
 */
public final class SendbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commentView;

  @NonNull
  public final SkyStateButton likeCountView;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final LikeAnimateView likeView;

  @NonNull
  public final AppCompatImageView pickPhotoView;

  @NonNull
  public final TextView textView;

  SendbarBinding(@NonNull LinearLayout rootView, @NonNull TextView commentView,
      @NonNull SkyStateButton likeCountView, @NonNull LinearLayout likeLayout,
      @NonNull LikeAnimateView likeView, @NonNull AppCompatImageView pickPhotoView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.commentView = commentView;
    this.likeCountView = likeCountView;
    this.likeLayout = likeLayout;
    this.likeView = likeView;
    this.pickPhotoView = pickPhotoView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.comment_view;
      TextView commentView = rootView.findViewById(id);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.like_count_view;
      // Here like_count_view must be a SkyStateButton, while the other bindings read the same ID
      // as SkyButton. Each layout's view under this ID must match the class that its own binding
      // expects, or the assignment throws ClassCastException.
      SkyStateButton likeCountView = rootView.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.like_layout;
      LinearLayout likeLayout = rootView.findViewById(id);
      if (likeLayout == null) {
        break missingId;
      }

      id = R.id.like_view;
      LikeAnimateView likeView = rootView.findViewById(id);
      if (likeView == null) {
        break missingId;
      }

      id = R.id.pick_photo_view;
      AppCompatImageView pickPhotoView = rootView.findViewById(id);
      if (pickPhotoView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new SendbarBinding((LinearLayout) rootView, commentView, likeCountView, likeLayout,
          likeView, pickPhotoView, textView);
    }
    // The ID that stopped the search is turned into a readable resource name for the exception, so
    // no partial binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
