/*
 * Inflates dialog_reply_comment_page into a ConstraintLayout-rooted holder. It exposes a toolbar
 * layout, title text, close and photo-picker images, a RecyclerView, an EmptyView2 and a send bar.
 * inflate looks up seven children in a fixed order and either builds the holder or throws a
 * NullPointerException naming the first missing id.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

public final class ReplyCommentPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  /**
   * The lookup only checks that a view with the id empty_view exists and can be cast to
   * EmptyView2.
   */
  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final AppCompatImageView pickPhotoView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout sendBar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final FrameLayout toolbarLayout;

  private ReplyCommentPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull EmptyView2 emptyView,
      @NonNull AppCompatImageView pickPhotoView, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout sendBar, @NonNull TextView titleView,
      @NonNull FrameLayout toolbarLayout) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.emptyView = emptyView;
    this.pickPhotoView = pickPhotoView;
    this.recyclerView = recyclerView;
    this.sendBar = sendBar;
    this.titleView = titleView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplyCommentPageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and its XML layout params are not applied
    // against a container.
    View root = inflater.inflate(R.layout.dialog_reply_comment_page, null, false);
    int id;
    // id is assigned before each lookup, so a break leaves it on the failed child.
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = root.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.pick_photo_view;
      AppCompatImageView pickPhotoView = root.findViewById(id);
      if (pickPhotoView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = root.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The layout id is sendbar, with no underscore, while the field is sendBar.
      id = R.id.sendbar;
      LinearLayout sendBar = root.findViewById(id);
      if (sendBar == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = root.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = root.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, even though
      // every child was found.
      return new ReplyCommentPageBinding((ConstraintLayout) root, closeView, emptyView,
          pickPhotoView, recyclerView, sendBar, titleView, toolbarLayout);
    }
    // Only the first missing id is reported. For example, if both sendbar and title_view are
    // absent, the message ends in id/sendbar.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
