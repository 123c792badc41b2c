/*
 * Inflates dialog_green_story_play_setting into a LinearLayout-rooted holder. It exposes a
 * continue-watch layout and switch, a report button, two texture buttons with a title view, and a
 * texture type row. inflate runs seven id lookups in a fixed order. It returns the holder when all
 * succeed and otherwise throws a NullPointerException naming the first id not found.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class GreenStoryPlaySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout continueWatchLayout;

  @NonNull
  public final SwitchCompat continueWatchSwitch;

  @NonNull
  public final SkyStateButton reportButton;

  @NonNull
  public final SkyStateButton textureFitButton;

  @NonNull
  public final SkyStateButton textureStuffButton;

  @NonNull
  public final TextView textureTitleView;

  /**
   * textureTypeLayout is a LinearLayout like the root, but it is a distinct child found by its own
   * id.
   */
  @NonNull
  public final LinearLayout textureTypeLayout;

  private GreenStoryPlaySettingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout continueWatchLayout, @NonNull SwitchCompat continueWatchSwitch,
      @NonNull SkyStateButton reportButton, @NonNull SkyStateButton textureFitButton,
      @NonNull SkyStateButton textureStuffButton, @NonNull TextView textureTitleView,
      @NonNull LinearLayout textureTypeLayout) {
    this.rootView = rootView;
    this.continueWatchLayout = continueWatchLayout;
    this.continueWatchSwitch = continueWatchSwitch;
    this.reportButton = reportButton;
    this.textureFitButton = textureFitButton;
    this.textureStuffButton = textureStuffButton;
    this.textureTitleView = textureTitleView;
    this.textureTypeLayout = textureTypeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreenStoryPlaySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root is returned unattached for the caller to
    // place.
    View root = inflater.inflate(R.layout.dialog_green_story_play_setting, null, false);
    int id;
    // Every lookup assigns id first, so the exit from this label always carries the id of the
    // child that was null.
    missingId: {
      id = R.id.continue_watch_layout;
      FrameLayout continueWatchLayout = root.findViewById(id);
      if (continueWatchLayout == null) {
        break missingId;
      }

      id = R.id.continue_watch_switch;
      SwitchCompat continueWatchSwitch = root.findViewById(id);
      if (continueWatchSwitch == null) {
        break missingId;
      }

      // Here the id report resolves to a SkyStateButton. The assignment cast enforces the declared
      // type, so a different widget class throws ClassCastException.
      id = R.id.report;
      SkyStateButton reportButton = root.findViewById(id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.texture_fit;
      SkyStateButton textureFitButton = root.findViewById(id);
      if (textureFitButton == null) {
        break missingId;
      }

      id = R.id.texture_stuff;
      SkyStateButton textureStuffButton = root.findViewById(id);
      if (textureStuffButton == null) {
        break missingId;
      }

      id = R.id.texture_title;
      TextView textureTitleView = root.findViewById(id);
      if (textureTitleView == null) {
        break missingId;
      }

      id = R.id.texture_type_layout;
      LinearLayout textureTypeLayout = root.findViewById(id);
      if (textureTypeLayout == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to succeed.
      return new GreenStoryPlaySettingBinding((LinearLayout) root, continueWatchLayout,
          continueWatchSwitch, reportButton, textureFitButton, textureStuffButton,
          textureTitleView, textureTypeLayout);
    }
    // Example: if texture_stuff is absent, the lookups for continue_watch_layout through
    // texture_fit succeed, and the message ends in id/texture_stuff.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
