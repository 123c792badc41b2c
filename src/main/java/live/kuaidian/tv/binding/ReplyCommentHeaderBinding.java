/*
 * Inflates item_reply_comment_header and binds its RelativeLayout root to avatar, name, text and
 * time views, a like area (a layout, an animated like view and a count button) and an included
 * image grid. Unlike the other children, the grid is not stored as a view: inflate passes the
 * found view to GridImageBinding.bind and keeps the returned binding. All lookups run in a fixed
 * order, and the first missing one aborts with an exception.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;

/**
 * The binding class for the item_reply_comment_header layout file.
 */
public final class ReplyCommentHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final SimpleDraweeView avatarView;

  /**
   * Holds the GridImageBinding built from the grid_image_layout view, not the view itself.
   */
  @NonNull
  public final GridImageBinding gridImageLayout;

  @NonNull
  public final SkyStateButton likeCountView;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final LikeAnimateView likeView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final TextView timeView;

  private ReplyCommentHeaderBinding(@NonNull RelativeLayout root,
      @NonNull SimpleDraweeView avatarView, @NonNull GridImageBinding gridImageLayout,
      @NonNull SkyStateButton likeCountView, @NonNull LinearLayout likeLayout,
      @NonNull LikeAnimateView likeView, @NonNull TextView nameView,
      @NonNull AppCompatTextView textView, @NonNull TextView timeView) {
    this.root = root;
    this.avatarView = avatarView;
    this.gridImageLayout = gridImageLayout;
    this.likeCountView = likeCountView;
    this.likeLayout = likeLayout;
    this.likeView = likeView;
    this.nameView = nameView;
    this.textView = textView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ReplyCommentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_reply_comment_header, parent, false);
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = view.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      // The null check covers only the grid_image_layout view itself. The nested binding is
      // created right after it, before the remaining lookups, so it is discarded if a later ID
      // turns out to be missing.
      id = R.id.grid_image_layout;
      View gridImageLayout = view.findViewById(id);
      if (gridImageLayout == null) {
        break missingId;
      }
      GridImageBinding binding_gridImageLayout = GridImageBinding.bind(gridImageLayout);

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

      id = R.id.name_view;
      TextView nameView = view.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.text_view;
      // Declared as AppCompatTextView, so the view under text_view must be that class or a
      // subclass, or the assignment throws ClassCastException.
      AppCompatTextView textView = view.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.time_view;
      TextView timeView = view.findViewById(id);
      if (timeView == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded; the nested binding, not the raw grid view,
      // is passed to the constructor.
      return new ReplyCommentHeaderBinding((RelativeLayout) view, avatarView,
          binding_gridImageLayout, likeCountView, likeLayout, likeView, nameView, textView,
          timeView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
