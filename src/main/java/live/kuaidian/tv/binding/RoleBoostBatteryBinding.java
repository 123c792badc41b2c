/*
 * Inflates dialog_role_boost_battery into a RelativeLayout-rooted holder of thirteen child views.
 * These are an avatar container and image, name and title text, a subtitle row and its count text,
 * four charge buttons, a FlexboxLayout, a close image and a confirm button. inflate runs the
 * thirteen lookups in a fixed order and returns the holder only when every one succeeds. The first
 * null result ends construction and becomes a NullPointerException naming that id. The caller
 * attaches the returned root itself.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;

import li.etc.skywidget.button.SkyStateButton;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class RoleBoostBatteryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout avatarLayout;

  /**
   * avatarView is a Fresco SimpleDraweeView, so its image is loaded through that library rather
   * than set as a plain drawable.
   */
  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SkyStateButton chargeBatteryAllView;

  @NonNull
  public final SkyStateButton chargeBatteryX1View;

  @NonNull
  public final SkyStateButton chargeBatteryX50View;

  @NonNull
  public final SkyStateButton chargeBatteryX5View;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppStyleButton confirmButton;

  /**
   * FlexboxLayout comes from the Google flexbox library; the lookup only requires a view of that
   * class with the id flexbox_layout.
   */
  @NonNull
  public final FlexboxLayout flexboxLayout;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView subtitleBatteryCountView;

  @NonNull
  public final LinearLayout subtitleView;

  @NonNull
  public final TextView titleView;

  private RoleBoostBatteryBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout avatarLayout, @NonNull SimpleDraweeView avatarView,
      @NonNull SkyStateButton chargeBatteryAllView, @NonNull SkyStateButton chargeBatteryX1View,
      @NonNull SkyStateButton chargeBatteryX50View, @NonNull SkyStateButton chargeBatteryX5View,
      @NonNull AppCompatImageView closeView, @NonNull AppStyleButton confirmButton,
      @NonNull FlexboxLayout flexboxLayout, @NonNull TextView nameView,
      @NonNull TextView subtitleBatteryCountView, @NonNull LinearLayout subtitleView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.avatarLayout = avatarLayout;
    this.avatarView = avatarView;
    this.chargeBatteryAllView = chargeBatteryAllView;
    this.chargeBatteryX1View = chargeBatteryX1View;
    this.chargeBatteryX50View = chargeBatteryX50View;
    this.chargeBatteryX5View = chargeBatteryX5View;
    this.closeView = closeView;
    this.confirmButton = confirmButton;
    this.flexboxLayout = flexboxLayout;
    this.nameView = nameView;
    this.subtitleBatteryCountView = subtitleBatteryCountView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleBoostBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent leaves the root unattached, with its XML layout params unresolved until the
    // caller places it.
    View root = inflater.inflate(R.layout.dialog_role_boost_battery, null, false);
    int id;
    // A break from any of the thirteen checks lands below with id holding that check's id;
    // children found earlier are dropped.
    missingId: {
      id = R.id.avatar_layout;
      LinearLayout avatarLayout = root.findViewById(id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      SimpleDraweeView avatarView = root.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.charge_battery_all_view;
      SkyStateButton chargeBatteryAllView = root.findViewById(id);
      if (chargeBatteryAllView == null) {
        break missingId;
      }

      // Lookups run all, x1, x50, x5 in that order. A layout missing both charge_battery_x50_view
      // and charge_battery_x5_view therefore reports only the x50 one.
      id = R.id.charge_battery_x1_view;
      SkyStateButton chargeBatteryX1View = root.findViewById(id);
      if (chargeBatteryX1View == null) {
        break missingId;
      }

      id = R.id.charge_battery_x50_view;
      SkyStateButton chargeBatteryX50View = root.findViewById(id);
      if (chargeBatteryX50View == null) {
        break missingId;
      }

      id = R.id.charge_battery_x5_view;
      SkyStateButton chargeBatteryX5View = root.findViewById(id);
      if (chargeBatteryX5View == null) {
        break missingId;
      }

      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      // The layout id confirm_view maps to the field confirmButton, an AppStyleButton.
      id = R.id.confirm_view;
      AppStyleButton confirmButton = root.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.flexbox_layout;
      FlexboxLayout flexboxLayout = root.findViewById(id);
      if (flexboxLayout == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = root.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.subtitle_battery_count_view;
      TextView subtitleBatteryCountView = root.findViewById(id);
      if (subtitleBatteryCountView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      LinearLayout subtitleView = root.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = root.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // Arguments are positional, and four SkyStateButtons sit in a row. Swapping
      // chargeBatteryX50View and chargeBatteryX5View here would still compile but wire up the
      // wrong buttons.
      return new RoleBoostBatteryBinding((RelativeLayout) root, avatarLayout, avatarView,
          chargeBatteryAllView, chargeBatteryX1View, chargeBatteryX50View, chargeBatteryX5View,
          closeView, confirmButton, flexboxLayout, nameView, subtitleBatteryCountView, subtitleView,
          titleView);
    }
    // Example: a layout whose name_view is absent passes the first nine lookups and throws with a
    // message ending in id/name_view.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
