/*
 * Wraps a player settings panel rooted in a FrameLayout: two SwitchCompat toggles and two
 * FrameLayouts named after them, a report button, four speed buttons and two texture buttons. bind
 * checks all eleven children in the order the constructor takes them and throws on the first one
 * that is absent, so a returned binding never holds a null field. Callers then reach the views
 * through the public final fields and the root through getRoot.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

/**
 * @noinspection ALL
 */
public final class PlayerSettingsBinding implements ViewBinding {
  /**
   * The view passed to bind, kept private and exposed only through getRoot as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout continueWatchLayout;

  @NonNull
  public final SwitchCompat continueWatchSwitch;

  @NonNull
  public final FrameLayout danmakuLayout;

  @NonNull
  public final SwitchCompat danmakuSwitch;

  @NonNull
  public final SkyStateButton report;

  @NonNull
  public final SkyStateButton speed05;

  @NonNull
  public final SkyStateButton speed10;

  @NonNull
  public final SkyStateButton speed15;

  @NonNull
  public final SkyStateButton speed20;

  @NonNull
  public final SkyStateButton textureFit;

  @NonNull
  public final SkyStateButton textureStuff;

  private PlayerSettingsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout continueWatchLayout,
      @NonNull SwitchCompat continueWatchSwitch, @NonNull FrameLayout danmakuLayout, @NonNull SwitchCompat danmakuSwitch,
      @NonNull SkyStateButton report, @NonNull SkyStateButton speed05, @NonNull SkyStateButton speed10,
      @NonNull SkyStateButton speed15, @NonNull SkyStateButton speed20, @NonNull SkyStateButton textureFit,
      @NonNull SkyStateButton textureStuff) {
    this.rootView = rootView;
    this.continueWatchLayout = continueWatchLayout;
    this.continueWatchSwitch = continueWatchSwitch;
    this.danmakuLayout = danmakuLayout;
    this.danmakuSwitch = danmakuSwitch;
    this.report = report;
    this.speed05 = speed05;
    this.speed10 = speed10;
    this.speed15 = speed15;
    this.speed20 = speed20;
    this.textureFit = textureFit;
    this.textureStuff = textureStuff;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerSettingsBinding bind(@NonNull View rootView) {
    // Assigned before each lookup and read only after the labeled block, where it holds the ID
    // that failed.
    int id;
    missingId: {
      // When several IDs are missing, only the first in this order is reported; fixing it may
      // reveal the next one on a later call.
      id = R.id.continue_watch_layout;
      FrameLayout continueWatchLayout = rootView.findViewById(id);
      if (continueWatchLayout == null) {
        break missingId;
      }

      id = R.id.continue_watch_switch;
      SwitchCompat continueWatchSwitch = rootView.findViewById(id);
      if (continueWatchSwitch == null) {
        break missingId;
      }

      id = R.id.danmaku_layout;
      FrameLayout danmakuLayout = rootView.findViewById(id);
      if (danmakuLayout == null) {
        break missingId;
      }

      id = R.id.danmaku_switch;
      SwitchCompat danmakuSwitch = rootView.findViewById(id);
      if (danmakuSwitch == null) {
        break missingId;
      }

      id = R.id.report;
      SkyStateButton report = rootView.findViewById(id);
      if (report == null) {
        break missingId;
      }

      // Each of the four speed buttons is required, so a layout lacking any one of them makes bind
      // throw instead of leaving a gap.
      id = R.id.speed_0_5;
      SkyStateButton speed05 = rootView.findViewById(id);
      if (speed05 == null) {
        break missingId;
      }

      id = R.id.speed_1_0;
      SkyStateButton speed10 = rootView.findViewById(id);
      if (speed10 == null) {
        break missingId;
      }

      id = R.id.speed_1_5;
      SkyStateButton speed15 = rootView.findViewById(id);
      if (speed15 == null) {
        break missingId;
      }

      id = R.id.speed_2_0;
      SkyStateButton speed20 = rootView.findViewById(id);
      if (speed20 == null) {
        break missingId;
      }

      id = R.id.texture_fit;
      SkyStateButton textureFit = rootView.findViewById(id);
      if (textureFit == null) {
        break missingId;
      }

      id = R.id.texture_stuff;
      SkyStateButton textureStuff = rootView.findViewById(id);
      if (textureStuff == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds. A root that is not a FrameLayout throws
      // ClassCastException here rather than the missing-view error.
      return new PlayerSettingsBinding((FrameLayout) rootView, continueWatchLayout, continueWatchSwitch, danmakuLayout, danmakuSwitch, report, speed05, speed10, speed15, speed20, textureFit, textureStuff);
    }
    // getResourceName returns the package-qualified form, so when texture_fit is absent the
    // message is the fixed prefix followed by a name ending in id/texture_fit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
