/*
 * Inflates the story play-setting dialog and binds it at once: two FrameLayout rows each paired
 * with a SwitchCompat, three SkyStateButton entries, a TextView title and texture_type_layout, all
 * under a LinearLayout root. There is no bind method, so the binding exists only for a freshly
 * inflated layout. The nine lookups run in a fixed order. The first missing one leaves the
 * labelled block and becomes a NullPointerException with that view's resource name.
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

/** 剧集播放设置 */
public final class StoryPlaySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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
  public final SkyStateButton textureFit;

  @NonNull
  public final SkyStateButton textureStuff;

  @NonNull
  public final TextView textureTitle;

  @NonNull
  public final LinearLayout textureTypeLayout;

  private StoryPlaySettingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout continueWatchLayout, @NonNull SwitchCompat continueWatchSwitch,
      @NonNull FrameLayout danmakuLayout, @NonNull SwitchCompat danmakuSwitch,
      @NonNull SkyStateButton report, @NonNull SkyStateButton textureFit,
      @NonNull SkyStateButton textureStuff, @NonNull TextView textureTitle,
      @NonNull LinearLayout textureTypeLayout) {
    this.rootView = rootView;
    this.continueWatchLayout = continueWatchLayout;
    this.continueWatchSwitch = continueWatchSwitch;
    this.danmakuLayout = danmakuLayout;
    this.danmakuSwitch = danmakuSwitch;
    this.report = report;
    this.textureFit = textureFit;
    this.textureStuff = textureStuff;
    this.textureTitle = textureTitle;
    this.textureTypeLayout = textureTypeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoryPlaySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false gives a detached root with no LayoutParams from any
    // parent.
    View root = inflater.inflate(R.layout.dialog_story_play_setting, null, false);
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.continue_watch_layout;
      FrameLayout continueWatchLayout = root.findViewById(id);
      if (continueWatchLayout == null) {
        break missingId;
      }

      // Each switch is searched across the whole tree from root, not within its row layout, so the
      // switch need not sit inside the matching FrameLayout.
      id = R.id.continue_watch_switch;
      SwitchCompat continueWatchSwitch = root.findViewById(id);
      if (continueWatchSwitch == null) {
        break missingId;
      }

      id = R.id.danmaku_layout;
      FrameLayout danmakuLayout = root.findViewById(id);
      if (danmakuLayout == null) {
        break missingId;
      }

      id = R.id.danmaku_switch;
      SwitchCompat danmakuSwitch = root.findViewById(id);
      if (danmakuSwitch == null) {
        break missingId;
      }

      id = R.id.report;
      SkyStateButton report = root.findViewById(id);
      if (report == null) {
        break missingId;
      }

      // textureFit and textureStuff are found independently, and this binding enforces no relation
      // between them.
      id = R.id.texture_fit;
      SkyStateButton textureFit = root.findViewById(id);
      if (textureFit == null) {
        break missingId;
      }

      id = R.id.texture_stuff;
      SkyStateButton textureStuff = root.findViewById(id);
      if (textureStuff == null) {
        break missingId;
      }

      id = R.id.texture_title;
      TextView textureTitle = root.findViewById(id);
      if (textureTitle == null) {
        break missingId;
      }

      id = R.id.texture_type_layout;
      LinearLayout textureTypeLayout = root.findViewById(id);
      if (textureTypeLayout == null) {
        break missingId;
      }

      // Casting root to LinearLayout happens after every child was found, so a root of another
      // type fails with ClassCastException.
      return new StoryPlaySettingBinding((LinearLayout) root, continueWatchLayout,
          continueWatchSwitch, danmakuLayout, danmakuSwitch, report, textureFit, textureStuff,
          textureTitle, textureTypeLayout);
    }
    // If report is the first missing view, id equals R.id.report and the message ends with that
    // resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
