/*
 * Gives typed access to the six child views of a toolbar tree rooted at a FrameLayout. bind finds
 * each child by id in a fixed order and stops with an exception naming the first one that is
 * missing. Otherwise it passes them all to the package-private constructor, whose fields stay
 * fixed from then on.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;

/**
 * Holds the views of the discussion detail toolbar (toolbar): close and more buttons, title
 * and the author shown in it.
 */
public final class CommentToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final ImageView moreView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView titleView;

  /**
   * A separate FrameLayout found by id under the root returned by getRoot; findViewById also
   * matches the view it is called on, so the two can be the same object if the root itself carries
   * this id.
   */
  @NonNull
  public final FrameLayout toolbarLayout;

  CommentToolbarBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView avatarView,
      @NonNull ImageView closeView, @NonNull ImageView moreView, @NonNull TextView nameView,
      @NonNull TextView titleView, @NonNull FrameLayout toolbarLayout) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.closeView = closeView;
    this.moreView = moreView;
    this.nameView = nameView;
    this.titleView = titleView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentToolbarBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup being checked, so a break out of the labelled block
    // leaves it naming the missing view for the message after the block.
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.close_view;
      ImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView moreView = rootView.findViewById(id);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new CommentToolbarBinding((FrameLayout) rootView, avatarView, closeView, moreView,
          nameView, titleView, toolbarLayout);
    }
    // Only a break reaches this line; it names the first id in the order above that was not found,
    // e.g. title when avatar, close, more and name exist but title does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
