/*
 * Inflates the story player's control overlay and binds both its own controls and those of an
 * included gesture overlay. inflate walks the required ids in order. When it reaches the include
 * root, a nested check runs over the twelve gesture views inside that subtree and builds a
 * GestureOverlayBinding from them, stored as gestureBinding. Any missing view, outer or inner,
 * ends in a NullPointerException naming that id, and no partly built binding is ever returned. All
 * fields are final and non-null, so callers can read them directly after inflate.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.playerview.StoryProgressBar;

public final class GreenStoryPlayerUiBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout bottombarLayout;

    @NonNull
    public final AppCompatImageView closeView;

    /**
     * Holds the included gesture views. Its root is the include's view, not this binding's root.
     */
    @NonNull
    public final GestureOverlayBinding gestureBinding;

    @NonNull
    public final ImageView lockView;

    @NonNull
    public final AppCompatImageView moreView;

    @NonNull
    public final SkyStateButton nextComingUpTipView;

    @NonNull
    public final AppCompatTextView playerCurrentDurationView;

    @NonNull
    public final AppCompatImageView playerIconView;

    /**
     * Typed as plain View, so only View methods are available without a cast. The layout may put
     * any View subclass under this id.
     */
    @NonNull
    public final View playerOrientationView;

    @NonNull
    public final StoryProgressBar playerSeekProgressBar;

    /**
     * Plain View, like playerOrientationView.
     */
    @NonNull
    public final View playerSpeedView;

    @NonNull
    public final AppCompatTextView playerTotalDurationView;

    /**
     * Plain View as well. A cast is needed for anything beyond View methods.
     */
    @NonNull
    public final View storyChapterView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final FrameLayout toolbarLayout;

    private GreenStoryPlayerUiBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottombarLayout,
            @NonNull AppCompatImageView closeView, @NonNull GestureOverlayBinding gestureBinding,
            @NonNull ImageView lockView, @NonNull AppCompatImageView moreView, @NonNull SkyStateButton nextComingUpTipView,
            @NonNull AppCompatTextView playerCurrentDurationView, @NonNull AppCompatImageView playerIconView,
            @NonNull View playerOrientationView, @NonNull StoryProgressBar playerSeekProgressBar,
            @NonNull View playerSpeedView, @NonNull AppCompatTextView playerTotalDurationView,
            @NonNull View storyChapterView, @NonNull AppCompatTextView titleView, @NonNull FrameLayout toolbarLayout) {
        this.rootView = rootView;
        this.bottombarLayout = bottombarLayout;
        this.closeView = closeView;
        this.gestureBinding = gestureBinding;
        this.lockView = lockView;
        this.moreView = moreView;
        this.nextComingUpTipView = nextComingUpTipView;
        this.playerCurrentDurationView = playerCurrentDurationView;
        this.playerIconView = playerIconView;
        this.playerOrientationView = playerOrientationView;
        this.playerSeekProgressBar = playerSeekProgressBar;
        this.playerSpeedView = playerSpeedView;
        this.playerTotalDurationView = playerTotalDurationView;
        this.storyChapterView = storyChapterView;
        this.titleView = titleView;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GreenStoryPlayerUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The parent provides layout parameters only. The root is not attached, so the caller must
        // add getRoot() to a container.
        View rootView = inflater.inflate(R.layout.fragment_green_story_player_ui, parent, false);
        int id;
        // The outer label covers every required lookup. break missingId skips the return and falls
        // through to the throw at the end.
        missingId: {
            FrameLayout bottombarLayout = rootView.findViewById(R.id.bottombar_layout);
            if (bottombarLayout == null) {
                id = R.id.bottombar_layout;
                break missingId;
            }

            AppCompatImageView closeView = rootView.findViewById(R.id.close_view);
            if (closeView == null) {
                id = R.id.close_view;
                break missingId;
            }

            // This is found by the include's id. If it is absent, none of the gesture views are
            // searched and the error names this id.
            View includeStoryPlayerGestureUi = rootView.findViewById(R.id.include_story_player_gesture_ui);
            if (includeStoryPlayerGestureUi == null) {
                id = R.id.include_story_player_gesture_ui;
                break missingId;
            }

            // Views of the included gesture layout are looked up inside the included root.
            GestureOverlayBinding gestureBinding;
            // The gesture label lets a successful build jump past the inner throw. The inner
            // missingGestureId label collects the first gesture id that was not found.
            gesture: {
                int gestureId;
                missingGestureId: {
                    // Searching from includeStoryPlayerGestureUi instead of rootView limits
                    // matches to the included subtree. A view with the same id elsewhere in the
                    // outer layout therefore cannot be picked up.
                    CardLinearLayout brightnessLayout = includeStoryPlayerGestureUi.findViewById(R.id.brightness_layout);
                    if (brightnessLayout == null) {
                        gestureId = R.id.brightness_layout;
                        break missingGestureId;
                    }

                    ProgressBar brightnessProgressBar = includeStoryPlayerGestureUi.findViewById(R.id.brightness_progress_bar);
                    if (brightnessProgressBar == null) {
                        gestureId = R.id.brightness_progress_bar;
                        break missingGestureId;
                    }

                    TextView currentDurationView = includeStoryPlayerGestureUi.findViewById(R.id.current_duration_view);
                    if (currentDurationView == null) {
                        gestureId = R.id.current_duration_view;
                        break missingGestureId;
                    }

                    CardLinearLayout seekLayout = includeStoryPlayerGestureUi.findViewById(R.id.seek_layout);
                    if (seekLayout == null) {
                        gestureId = R.id.seek_layout;
                        break missingGestureId;
                    }

                    ProgressBar seekProgressBar = includeStoryPlayerGestureUi.findViewById(R.id.seek_progress_bar);
                    if (seekProgressBar == null) {
                        gestureId = R.id.seek_progress_bar;
                        break missingGestureId;
                    }

                    AppCompatImageView speedImageView1 = includeStoryPlayerGestureUi.findViewById(R.id.speed_image_view_1);
                    if (speedImageView1 == null) {
                        gestureId = R.id.speed_image_view_1;
                        break missingGestureId;
                    }

                    AppCompatImageView speedImageView2 = includeStoryPlayerGestureUi.findViewById(R.id.speed_image_view_2);
                    if (speedImageView2 == null) {
                        gestureId = R.id.speed_image_view_2;
                        break missingGestureId;
                    }

                    AppCompatImageView speedImageView3 = includeStoryPlayerGestureUi.findViewById(R.id.speed_image_view_3);
                    if (speedImageView3 == null) {
                        gestureId = R.id.speed_image_view_3;
                        break missingGestureId;
                    }

                    CardLinearLayout speedLayout = includeStoryPlayerGestureUi.findViewById(R.id.speed_layout);
                    if (speedLayout == null) {
                        gestureId = R.id.speed_layout;
                        break missingGestureId;
                    }

                    TextView totalDurationView = includeStoryPlayerGestureUi.findViewById(R.id.total_duration_view);
                    if (totalDurationView == null) {
                        gestureId = R.id.total_duration_view;
                        break missingGestureId;
                    }

                    CardLinearLayout volumeLayout = includeStoryPlayerGestureUi.findViewById(R.id.volume_layout);
                    if (volumeLayout == null) {
                        gestureId = R.id.volume_layout;
                        break missingGestureId;
                    }

                    ProgressBar volumeProgressBar = includeStoryPlayerGestureUi.findViewById(R.id.volume_progress_bar);
                    if (volumeProgressBar == null) {
                        gestureId = R.id.volume_progress_bar;
                        break missingGestureId;
                    }

                    // The include root is cast to FrameLayout, which throws ClassCastException if
                    // the included layout's root is another type.
                    gestureBinding = new GestureOverlayBinding((FrameLayout) includeStoryPlayerGestureUi,
                            brightnessLayout, brightnessProgressBar, currentDurationView, seekLayout, seekProgressBar,
                            speedImageView1, speedImageView2, speedImageView3, speedLayout, totalDurationView,
                            volumeLayout, volumeProgressBar);
                    // Skips the inner throw and carries on to lock_view. gestureBinding is
                    // assigned on this path only, and the other path throws.
                    break gesture;
                }
                // An inner failure throws here directly instead of going through missingId, with
                // the same message format.
                String missingGestureId = includeStoryPlayerGestureUi.getResources().getResourceName(gestureId);
                throw new NullPointerException("Missing required view with ID: ".concat(missingGestureId));
            }

            // Outer checks resume. A missing lock_view surfaces only after the whole gesture
            // overlay has been found.
            ImageView lockView = rootView.findViewById(R.id.lock_view);
            if (lockView == null) {
                id = R.id.lock_view;
                break missingId;
            }

            AppCompatImageView moreView = rootView.findViewById(R.id.more_view);
            if (moreView == null) {
                id = R.id.more_view;
                break missingId;
            }

            SkyStateButton nextComingUpTipView = rootView.findViewById(R.id.next_coming_up_tip_view);
            if (nextComingUpTipView == null) {
                id = R.id.next_coming_up_tip_view;
                break missingId;
            }

            AppCompatTextView playerCurrentDurationView = rootView.findViewById(R.id.player_current_duration_view);
            if (playerCurrentDurationView == null) {
                id = R.id.player_current_duration_view;
                break missingId;
            }

            AppCompatImageView playerIconView = rootView.findViewById(R.id.player_icon_view);
            if (playerIconView == null) {
                id = R.id.player_icon_view;
                break missingId;
            }

            View playerOrientationView = rootView.findViewById(R.id.player_orientation_view);
            if (playerOrientationView == null) {
                id = R.id.player_orientation_view;
                break missingId;
            }

            StoryProgressBar playerSeekProgressBar = rootView.findViewById(R.id.player_seek_progress_bar);
            if (playerSeekProgressBar == null) {
                id = R.id.player_seek_progress_bar;
                break missingId;
            }

            View playerSpeedView = rootView.findViewById(R.id.player_speed_view);
            if (playerSpeedView == null) {
                id = R.id.player_speed_view;
                break missingId;
            }

            AppCompatTextView playerTotalDurationView = rootView.findViewById(R.id.player_total_duration_view);
            if (playerTotalDurationView == null) {
                id = R.id.player_total_duration_view;
                break missingId;
            }

            View storyChapterView = rootView.findViewById(R.id.story_chapter_view);
            if (storyChapterView == null) {
                id = R.id.story_chapter_view;
                break missingId;
            }

            AppCompatTextView titleView = rootView.findViewById(R.id.title_view);
            if (titleView == null) {
                id = R.id.title_view;
                break missingId;
            }

            FrameLayout toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
            if (toolbarLayout == null) {
                id = R.id.toolbar_layout;
                break missingId;
            }

            // Requires the layout's root to be a FrameLayout, otherwise the cast throws.
            return new GreenStoryPlayerUiBinding((FrameLayout) rootView, bottombarLayout, closeView, gestureBinding,
                    lockView, moreView, nextComingUpTipView, playerCurrentDurationView, playerIconView,
                    playerOrientationView, playerSeekProgressBar, playerSpeedView, playerTotalDurationView,
                    storyChapterView, titleView, toolbarLayout);
        }
        // Builds the error text from the resource name of the first missing outer id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
