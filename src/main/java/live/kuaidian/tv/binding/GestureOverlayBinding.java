/*
 * Gives typed access to the panels, progress bars, duration labels and speed images of a gesture
 * overlay tree rooted at a FrameLayout. bind checks twelve ids in a fixed order and throws naming
 * the first absent one; otherwise it builds the binding through the package-private constructor.
 * Every field is final and non-null once bind returns, so code driving the overlay can update bars
 * and labels without null checks. The binding keeps no state beyond these references: showing a
 * panel, hiding it and setting its values all go straight to the views.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;

/**
 * Holds the views of the player gesture overlay (include_story_player_gesture_ui): the
 * brightness, volume, seek and speed panels shown while a gesture runs.
 */
public final class GestureOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each panel layout and its progress bar are looked up as separate ids, so a layout that has a
   * panel but lacks its bar still fails bind.
   */
  @NonNull
  public final CardLinearLayout brightnessLayout;

  @NonNull
  public final ProgressBar brightnessProgressBar;

  @NonNull
  public final TextView currentDurationView;

  @NonNull
  public final CardLinearLayout seekLayout;

  @NonNull
  public final ProgressBar seekProgressBar;

  /**
   * The three speed images come from the ids speed_image_view_1 to speed_image_view_3 in matching
   * order, and bind requires all three to exist.
   */
  @NonNull
  public final AppCompatImageView speedImageView1;

  @NonNull
  public final AppCompatImageView speedImageView2;

  @NonNull
  public final AppCompatImageView speedImageView3;

  @NonNull
  public final CardLinearLayout speedLayout;

  @NonNull
  public final TextView totalDurationView;

  @NonNull
  public final CardLinearLayout volumeLayout;

  @NonNull
  public final ProgressBar volumeProgressBar;

  GestureOverlayBinding(@NonNull FrameLayout rootView, @NonNull CardLinearLayout brightnessLayout,
      @NonNull ProgressBar brightnessProgressBar, @NonNull TextView currentDurationView,
      @NonNull CardLinearLayout seekLayout, @NonNull ProgressBar seekProgressBar,
      @NonNull AppCompatImageView speedImageView1, @NonNull AppCompatImageView speedImageView2,
      @NonNull AppCompatImageView speedImageView3, @NonNull CardLinearLayout speedLayout,
      @NonNull TextView totalDurationView, @NonNull CardLinearLayout volumeLayout,
      @NonNull ProgressBar volumeProgressBar) {
    this.rootView = rootView;
    this.brightnessLayout = brightnessLayout;
    this.brightnessProgressBar = brightnessProgressBar;
    this.currentDurationView = currentDurationView;
    this.seekLayout = seekLayout;
    this.seekProgressBar = seekProgressBar;
    this.speedImageView1 = speedImageView1;
    this.speedImageView2 = speedImageView2;
    this.speedImageView3 = speedImageView3;
    this.speedLayout = speedLayout;
    this.totalDurationView = totalDurationView;
    this.volumeLayout = volumeLayout;
    this.volumeProgressBar = volumeProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureOverlayBinding bind(@NonNull View rootView) {
    // id tracks the lookup being checked, so the exception names the earliest absent view in this
    // order. For example, if both seek_layout and volume_layout are missing, the message names
    // seek_layout because its check runs first and the break skips the rest.
    int id;
    missingId: {
      id = R.id.brightness_layout;
      CardLinearLayout brightnessLayout = rootView.findViewById(id);
      if (brightnessLayout == null) {
        break missingId;
      }

      id = R.id.brightness_progress_bar;
      ProgressBar brightnessProgressBar = rootView.findViewById(id);
      if (brightnessProgressBar == null) {
        break missingId;
      }

      id = R.id.current_duration_view;
      TextView currentDurationView = rootView.findViewById(id);
      if (currentDurationView == null) {
        break missingId;
      }

      id = R.id.seek_layout;
      CardLinearLayout seekLayout = rootView.findViewById(id);
      if (seekLayout == null) {
        break missingId;
      }

      id = R.id.seek_progress_bar;
      ProgressBar seekProgressBar = rootView.findViewById(id);
      if (seekProgressBar == null) {
        break missingId;
      }

      id = R.id.speed_image_view_1;
      AppCompatImageView speedImageView1 = rootView.findViewById(id);
      if (speedImageView1 == null) {
        break missingId;
      }

      id = R.id.speed_image_view_2;
      AppCompatImageView speedImageView2 = rootView.findViewById(id);
      if (speedImageView2 == null) {
        break missingId;
      }

      id = R.id.speed_image_view_3;
      AppCompatImageView speedImageView3 = rootView.findViewById(id);
      if (speedImageView3 == null) {
        break missingId;
      }

      id = R.id.speed_layout;
      CardLinearLayout speedLayout = rootView.findViewById(id);
      if (speedLayout == null) {
        break missingId;
      }

      id = R.id.total_duration_view;
      TextView totalDurationView = rootView.findViewById(id);
      if (totalDurationView == null) {
        break missingId;
      }

      id = R.id.volume_layout;
      CardLinearLayout volumeLayout = rootView.findViewById(id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = R.id.volume_progress_bar;
      ProgressBar volumeProgressBar = rootView.findViewById(id);
      if (volumeProgressBar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new GestureOverlayBinding((FrameLayout) rootView, brightnessLayout,
          brightnessProgressBar, currentDurationView, seekLayout, seekProgressBar, speedImageView1,
          speedImageView2, speedImageView3, speedLayout, totalDurationView, volumeLayout,
          volumeProgressBar);
    }
    // Only a break reaches this line, with id still set to the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
