/*
 * Binds the three required children of a toolbar layout, with a ConstraintLayout root, to typed
 * fields. bind looks up close_view, follow_button and toolbar_title in that order. The first one
 * not found ends the search and becomes the ID named in the thrown exception. Otherwise the root
 * is cast and all the views go to the constructor.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.followrole.FollowRoleButton;

/**
 * Holds the views of the role detail toolbar (toolbar of activity_role_detail): close button,
 * follow button and title.
 */
public final class RoleToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final FollowRoleButton followButton;

  @NonNull
  public final TextView toolbarTitle;

  RoleToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView closeView,
      @NonNull FollowRoleButton followButton, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.followButton = followButton;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // close_view is typed AppCompatImageView here; a view of an unrelated class under this ID
      // makes the assignment throw ClassCastException.
      id = R.id.close_view;
      AppCompatImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowRoleButton followButton = rootView.findViewById(id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new RoleToolbarBinding((ConstraintLayout) rootView, closeView, followButton,
          toolbarTitle);
    }
    // The int id left by the break becomes a full resource name, so the message names the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
