/*
 * Binds an existing RelativeLayout-rooted profile card view to its avatar, name, description,
 * gender icon, location row, invite and follow controls, and four count text views. bind resolves
 * twelve IDs one after another inside a labelled block. Each lookup must succeed for the next to
 * run, and the binding is built only once all twelve are non-null. Any gap stops the walk at that
 * ID and becomes a NullPointerException carrying the resource name, so a layout lacking even one
 * of these views cannot be bound with this class.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.follow.FollowButton;

public final class UserCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final AppCompatTextView fansCountView;

  @NonNull
  public final FollowButton followButton;

  @NonNull
  public final AppCompatTextView followingCountView;

  @NonNull
  public final AppCompatImageView genderView;

  @NonNull
  public final SkyStateButton inviteView;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final SkyStateButton locationView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final AppCompatTextView playCountView;

  @NonNull
  public final AppCompatTextView roleFollowCountView;

  private UserCardBinding(@NonNull RelativeLayout rootView, @NonNull SimpleDraweeView avatarView,
      @NonNull TextView descView, @NonNull AppCompatTextView fansCountView,
      @NonNull FollowButton followButton, @NonNull AppCompatTextView followingCountView,
      @NonNull AppCompatImageView genderView, @NonNull SkyStateButton inviteView,
      @NonNull LinearLayout locationLayout, @NonNull SkyStateButton locationView,
      @NonNull TextView nameView, @NonNull AppCompatTextView playCountView,
      @NonNull AppCompatTextView roleFollowCountView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.descView = descView;
    this.fansCountView = fansCountView;
    this.followButton = followButton;
    this.followingCountView = followingCountView;
    this.genderView = genderView;
    this.inviteView = inviteView;
    this.locationLayout = locationLayout;
    this.locationView = locationView;
    this.nameView = nameView;
    this.playCountView = playCountView;
    this.roleFollowCountView = roleFollowCountView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserCardBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so at any break it holds the ID being searched, and no
    // lookup after the failing one runs.
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = rootView.findViewById(id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.fans_count_view;
      AppCompatTextView fansCountView = rootView.findViewById(id);
      if (fansCountView == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowButton followButton = rootView.findViewById(id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.following_count_view;
      AppCompatTextView followingCountView = rootView.findViewById(id);
      if (followingCountView == null) {
        break missingId;
      }

      id = R.id.gender_view;
      AppCompatImageView genderView = rootView.findViewById(id);
      if (genderView == null) {
        break missingId;
      }

      id = R.id.invite_view;
      SkyStateButton inviteView = rootView.findViewById(id);
      if (inviteView == null) {
        break missingId;
      }

      // locationLayout and locationView are separate lookups, so the row container and the
      // SkyStateButton must each carry their own ID.
      id = R.id.location_layout;
      LinearLayout locationLayout = rootView.findViewById(id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.location_view;
      SkyStateButton locationView = rootView.findViewById(id);
      if (locationView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.play_count_view;
      AppCompatTextView playCountView = rootView.findViewById(id);
      if (playCountView == null) {
        break missingId;
      }

      id = R.id.role_follow_count_view;
      AppCompatTextView roleFollowCountView = rootView.findViewById(id);
      if (roleFollowCountView == null) {
        break missingId;
      }

      // The argument order must match the private constructor's parameter order. Several arguments
      // share the type AppCompatTextView or SkyStateButton, so a swap would still compile but wire
      // the wrong views to the fields.
      return new UserCardBinding((RelativeLayout) rootView, avatarView, descView, fansCountView,
          followButton, followingCountView, genderView, inviteView, locationLayout, locationView,
          nameView, playCountView, roleFollowCountView);
    }
    // For example, if avatar_view through follow_button are present but following_count_view is
    // absent, four lookups pass and the fifth breaks with id set to R.id.following_count_view.
    // getResourceName then yields its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
