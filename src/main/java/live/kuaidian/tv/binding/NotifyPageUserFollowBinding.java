/*
 * Inflates item_notify_page_user_follow and binds its FrameLayout root to an avatar image, a
 * FollowButton, and name and time labels. inflate is the only way to build one. It resolves the
 * four children by ID in a fixed order, casts the root, and either returns a binding whose fields
 * are all non-null or throws.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.follow.FollowButton;

/**
 * The binding class for the item_notify_page_user_follow layout file.
 */
public final class NotifyPageUserFollowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final FollowButton followButton;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView timeView;

  private NotifyPageUserFollowBinding(@NonNull FrameLayout root,
      @NonNull SimpleDraweeView avatarView, @NonNull FollowButton followButton,
      @NonNull TextView nameView, @NonNull TextView timeView) {
    this.root = root;
    this.avatarView = avatarView;
    this.followButton = followButton;
    this.nameView = nameView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static NotifyPageUserFollowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The view is inflated without being attached to parent. The root is later cast to
    // FrameLayout, so a layout whose top element is another type fails with ClassCastException.
    View view = inflater.inflate(R.layout.item_notify_page_user_follow, parent, false);
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = view.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowButton followButton = view.findViewById(id);
      if (followButton == null) {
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

      return new NotifyPageUserFollowBinding((FrameLayout) view, avatarView, followButton, nameView,
          timeView);
    }
    // Reached only through a break, so id still names the lookup that failed. For example, if
    // follow_button is absent, the message ends with that ID's full resource name and the lookups
    // for name_view and time_view never run.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
