/*
 * Inflates item_role_follow_page and binds its FrameLayout root to an avatar image, a
 * FollowRoleButton, and name and subtitle labels. inflate resolves the four children in a fixed
 * order. It either builds the binding with all of them or throws a NullPointerException naming the
 * first ID that could not be found.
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
import live.kuaidian.tv.view.followrole.FollowRoleButton;

/**
 * The binding class for the item_role_follow_page layout file.
 */
public final class RoleFollowPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final SimpleDraweeView avatarView;

  /**
   * Typed as FollowRoleButton even though the layout ID is follow_button. The lookup casts to
   * FollowRoleButton, so any other class under that ID throws ClassCastException.
   */
  @NonNull
  public final FollowRoleButton followButton;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView subtitleView;

  private RoleFollowPageBinding(@NonNull FrameLayout root, @NonNull SimpleDraweeView avatarView,
      @NonNull FollowRoleButton followButton, @NonNull TextView nameView,
      @NonNull TextView subtitleView) {
    this.root = root;
    this.avatarView = avatarView;
    this.followButton = followButton;
    this.nameView = nameView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoleFollowPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_role_follow_page, parent, false);
    int id;
    // id is reassigned before each lookup, so at a break it names the lookup that failed. For
    // example, a missing subtitle_view is reported only after the first three are found.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = view.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowRoleButton followButton = view.findViewById(id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = view.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = view.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      return new RoleFollowPageBinding((FrameLayout) view, avatarView, followButton, nameView,
          subtitleView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
