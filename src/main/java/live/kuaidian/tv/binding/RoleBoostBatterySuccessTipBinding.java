/*
 * Inflates dialog_role_boost_battery_success_tip into a ConstraintLayout-rooted holder with a
 * SimpleDraweeView background and a SkyStateButton message. inflate checks both ids in order and
 * throws a NullPointerException naming the first one missing.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class RoleBoostBatterySuccessTipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView boostBackgroundView;

  @NonNull
  public final SkyStateButton messageButton;

  private RoleBoostBatterySuccessTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView boostBackgroundView, @NonNull SkyStateButton messageButton) {
    this.rootView = rootView;
    this.boostBackgroundView = boostBackgroundView;
    this.messageButton = messageButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleBoostBatterySuccessTipBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root comes back detached for the caller to show.
    View root = inflater.inflate(R.layout.dialog_role_boost_battery_success_tip, null, false);
    int id;
    missingId: {
      id = R.id.boost_background_view;
      SimpleDraweeView boostBackgroundView = root.findViewById(id);
      if (boostBackgroundView == null) {
        break missingId;
      }

      // The id message is a SkyStateButton here, while other layouts use the same id for a
      // TextView. Lookups search only this tree, so the declared type must match this layout.
      id = R.id.message;
      SkyStateButton messageButton = root.findViewById(id);
      if (messageButton == null) {
        break missingId;
      }

      return new RoleBoostBatterySuccessTipBinding((ConstraintLayout) root, boostBackgroundView,
          messageButton);
    }
    // For example, a missing message view yields a message ending in id/message, after
    // boost_background_view was found.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
