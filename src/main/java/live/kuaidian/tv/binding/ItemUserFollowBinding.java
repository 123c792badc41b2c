/*
 * Inflates a user-follow row against an optional parent without attaching it, and binds four
 * required children of its FrameLayout root: avatar, FollowButton, name and sign views. Each is
 * found under the row root in a fixed order. The first missing id aborts with a
 * NullPointerException naming its resource.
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

public final class ItemUserFollowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatar;

  /**
   * The view at follow_button must be a FollowButton; another class makes the lookup assignment
   * throw ClassCastException.
   */
  @NonNull
  public final FollowButton followButton;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView sign;

  private ItemUserFollowBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView avatar,
      @NonNull FollowButton followButton, @NonNull TextView name, @NonNull TextView sign) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.followButton = followButton;
    this.name = name;
    this.sign = sign;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserFollowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // attachToRoot false keeps the row detached while a non-null parent still provides layout
    // params.
    View root = inflater.inflate(R.layout.item_user_follow, parent, false);
    int id;
    // id is set before each of the four lookups, so a break always names the view that returned
    // null.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatar = root.findViewById(R.id.avatar_view);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowButton followButton = root.findViewById(R.id.follow_button);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView name = root.findViewById(R.id.name_view);
      if (name == null) {
        break missingId;
      }

      id = R.id.sign_view;
      TextView sign = root.findViewById(R.id.sign_view);
      if (sign == null) {
        break missingId;
      }

      // Reached only when all four views exist. The row root must be a FrameLayout.
      return new ItemUserFollowBinding((FrameLayout) root, avatar, followButton, name, sign);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
