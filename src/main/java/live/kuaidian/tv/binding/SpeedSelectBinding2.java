/*
 * Wraps a FrameLayout-rooted picker of four SkyStateButton speed buttons. bind looks up each one
 * by ID, throws naming the first absent one, and otherwise returns the binding.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

/**
 * @noinspection ALL
 */
public final class SpeedSelectBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SkyStateButton speed05;

  @NonNull
  public final SkyStateButton speed10;

  @NonNull
  public final SkyStateButton speed15;

  @NonNull
  public final SkyStateButton speed20;

  private SpeedSelectBinding2(@NonNull FrameLayout rootView, @NonNull SkyStateButton speed05,
      @NonNull SkyStateButton speed10, @NonNull SkyStateButton speed15, @NonNull SkyStateButton speed20) {
    this.rootView = rootView;
    this.speed05 = speed05;
    this.speed10 = speed10;
    this.speed15 = speed15;
    this.speed20 = speed20;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeedSelectBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These IDs are speed_05 through speed_20, not the speed_0_5 style IDs that
      // PlayerSettingsBinding uses, so the two bindings cannot bind the same views.
      id = R.id.speed_05;
      SkyStateButton speed05 = rootView.findViewById(id);
      if (speed05 == null) {
        break missingId;
      }

      id = R.id.speed_10;
      SkyStateButton speed10 = rootView.findViewById(id);
      if (speed10 == null) {
        break missingId;
      }

      id = R.id.speed_15;
      SkyStateButton speed15 = rootView.findViewById(id);
      if (speed15 == null) {
        break missingId;
      }

      id = R.id.speed_20;
      SkyStateButton speed20 = rootView.findViewById(id);
      if (speed20 == null) {
        break missingId;
      }

      // All four buttons were found; the root cast still throws ClassCastException if rootView is
      // not a FrameLayout.
      return new SpeedSelectBinding2((FrameLayout) rootView, speed05, speed10, speed15, speed20);
    }
    // id still holds the ID of the failed lookup, for example R.id.speed_15 when only that button
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
