/*
 * Gives typed access to twelve children of a header tree rooted at a ConstraintLayout, including a
 * layout Barrier that is not a visible widget. bind checks every id in a fixed order and throws
 * naming the first absent one. Otherwise it hands the views to the package-private constructor,
 * which stores them without further checks. All fields are final and non-null after bind, so the
 * code that fills in names, counts and buttons can use them directly.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

/**
 * Holds the views of the role detail header (header_layout of activity_role_detail): avatar,
 * name, description, counts and the two leader board entries.
 */
public final class RoleDetailHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  /**
   * A ConstraintLayout helper rather than a visible widget, yet bind still requires it, so
   * removing it from the layout makes bind throw even though this class never reads it.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView descView;

  @NonNull
  public final SimpleDraweeView electricView;

  @NonNull
  public final TextView expandView;

  /**
   * The three count views are AppCompatTextView while the name and description are plain TextView.
   * bind casts each lookup to these types, so a view of another type under one of these ids fails
   * with ClassCastException at the assignment, before the null check.
   */
  @NonNull
  public final AppCompatTextView followerCountView;

  @NonNull
  public final AppCompatTextView monthElectricCountView;

  @NonNull
  public final TextView nameView;

  /**
   * Both leader board entries and tagView are SkyStateButton lookups; each is required separately,
   * so a layout that has only one of the two boards fails bind.
   */
  @NonNull
  public final SkyStateButton roleMonthLeaderBoard;

  @NonNull
  public final SkyStateButton roleTotalLeaderBoard;

  @NonNull
  public final SkyStateButton tagView;

  @NonNull
  public final AppCompatTextView totalElectricCountView;

  RoleDetailHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull SimpleDraweeView avatarView,
      @NonNull Barrier barrier, @NonNull TextView descView, @NonNull SimpleDraweeView electricView,
      @NonNull TextView expandView, @NonNull AppCompatTextView followerCountView,
      @NonNull AppCompatTextView monthElectricCountView, @NonNull TextView nameView,
      @NonNull SkyStateButton roleMonthLeaderBoard, @NonNull SkyStateButton roleTotalLeaderBoard,
      @NonNull SkyStateButton tagView, @NonNull AppCompatTextView totalElectricCountView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.barrier = barrier;
    this.descView = descView;
    this.electricView = electricView;
    this.expandView = expandView;
    this.followerCountView = followerCountView;
    this.monthElectricCountView = monthElectricCountView;
    this.nameView = nameView;
    this.roleMonthLeaderBoard = roleMonthLeaderBoard;
    this.roleTotalLeaderBoard = roleTotalLeaderBoard;
    this.tagView = tagView;
    this.totalElectricCountView = totalElectricCountView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleDetailHeaderBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the labelled break leaves it naming the missing view. For
    // example, if avatar_view exists but barrier does not, id becomes R.id.barrier, the break
    // fires, and the ten remaining lookups never run.
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = rootView.findViewById(id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.electric_view;
      SimpleDraweeView electricView = rootView.findViewById(id);
      if (electricView == null) {
        break missingId;
      }

      id = R.id.expand_view;
      TextView expandView = rootView.findViewById(id);
      if (expandView == null) {
        break missingId;
      }

      id = R.id.follower_count_view;
      AppCompatTextView followerCountView = rootView.findViewById(id);
      if (followerCountView == null) {
        break missingId;
      }

      id = R.id.month_electric_count_view;
      AppCompatTextView monthElectricCountView = rootView.findViewById(id);
      if (monthElectricCountView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.role_month_leader_board;
      SkyStateButton roleMonthLeaderBoard = rootView.findViewById(id);
      if (roleMonthLeaderBoard == null) {
        break missingId;
      }

      id = R.id.role_total_leader_board;
      SkyStateButton roleTotalLeaderBoard = rootView.findViewById(id);
      if (roleTotalLeaderBoard == null) {
        break missingId;
      }

      id = R.id.tag_view;
      SkyStateButton tagView = rootView.findViewById(id);
      if (tagView == null) {
        break missingId;
      }

      id = R.id.total_electric_count_view;
      AppCompatTextView totalElectricCountView = rootView.findViewById(id);
      if (totalElectricCountView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new RoleDetailHeaderBinding((ConstraintLayout) rootView, avatarView, barrier, descView,
          electricView, expandView, followerCountView, monthElectricCountView, nameView,
          roleMonthLeaderBoard, roleTotalLeaderBoard, tagView, totalElectricCountView);
    }
    // Only a break reaches this line; the message names the first absent id in the order above,
    // e.g. desc_view when the avatar and barrier were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
