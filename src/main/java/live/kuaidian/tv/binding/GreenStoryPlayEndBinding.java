/*
 * Inflates the story play-end layout under an optional parent and gathers its children into one
 * binding. inflate checks the required views in a fixed order and throws on the first one missing.
 * Three views, endingLandscapePanelContainer, middleGuideline and topGuideline, are taken as
 * found, so the binding still builds when the inflated layout lacks them. Callers must null-check
 * those three fields before use. Every other field is non-null once inflate returns.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class GreenStoryPlayEndBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final AppCompatImageView close;

    @NonNull
    public final AppStyleButton continueView;

    /**
     * Null when the inflated layout has no view with this id, because inflate stores whatever
     * findViewById returns.
     */
    @Nullable
    public final FrameLayout endingLandscapePanelContainer;

    /**
     * Like endingLandscapePanelContainer, this may be null and must be checked before use.
     */
    @Nullable
    public final Guideline middleGuideline;

    @NonNull
    public final AppStyleButton replayView;

    @NonNull
    public final AppCompatTextView storyStateView;

    @NonNull
    public final SkyStateButton timeHourView;

    @NonNull
    public final LinearLayout timeLayout;

    @NonNull
    public final SkyStateButton timeMinuteView;

    @NonNull
    public final SkyStateButton timeSecondView;

    @NonNull
    public final FrameLayout toolbarLayout;

    /**
     * May be null for the same reason. It is looked up last, after every required check has
     * passed.
     */
    @Nullable
    public final Guideline topGuideline;

    /**
     * Takes nullable arguments in the same positions as the nullable fields, so a null lookup
     * result passes straight through.
     */
    private GreenStoryPlayEndBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline bottomGuideline,
            @NonNull AppCompatImageView close, @NonNull AppStyleButton continueView,
            @Nullable FrameLayout endingLandscapePanelContainer, @Nullable Guideline middleGuideline,
            @NonNull AppStyleButton replayView, @NonNull AppCompatTextView storyStateView,
            @NonNull SkyStateButton timeHourView, @NonNull LinearLayout timeLayout, @NonNull SkyStateButton timeMinuteView,
            @NonNull SkyStateButton timeSecondView, @NonNull FrameLayout toolbarLayout, @Nullable Guideline topGuideline) {
        this.rootView = rootView;
        this.bottomGuideline = bottomGuideline;
        this.close = close;
        this.continueView = continueView;
        this.endingLandscapePanelContainer = endingLandscapePanelContainer;
        this.middleGuideline = middleGuideline;
        this.replayView = replayView;
        this.storyStateView = storyStateView;
        this.timeHourView = timeHourView;
        this.timeLayout = timeLayout;
        this.timeMinuteView = timeMinuteView;
        this.timeSecondView = timeSecondView;
        this.toolbarLayout = toolbarLayout;
        this.topGuideline = topGuideline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GreenStoryPlayEndBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The parent only supplies layout parameters for the root's layout attributes.
        // attachToRoot false keeps the view out of the parent, so the caller must still add
        // getRoot() to a container.
        View rootView = inflater.inflate(R.layout.fragment_green_story_play_end, parent, false);
        int id;
        // A failed required lookup stores its id and leaves this block, which skips the return and
        // reaches the throw below.
        missingId: {
            Guideline bottomGuideline = rootView.findViewById(R.id.bottom_guideline);
            if (bottomGuideline == null) {
                id = R.id.bottom_guideline;
                break missingId;
            }

            AppCompatImageView close = rootView.findViewById(R.id.close);
            if (close == null) {
                id = R.id.close;
                break missingId;
            }

            AppStyleButton continueView = rootView.findViewById(R.id.continue_view);
            if (continueView == null) {
                id = R.id.continue_view;
                break missingId;
            }

            // Optional views, not checked for null.
            FrameLayout endingLandscapePanelContainer = rootView.findViewById(R.id.ending_landscape_panel_container);

            // Also unchecked, so its position in the lookup order cannot affect which error is
            // raised.
            Guideline middleGuideline = rootView.findViewById(R.id.middle_guideline);

            // Required checks resume here. A missing replay_view is reported only if
            // bottom_guideline, close and continue_view were all found first.
            AppStyleButton replayView = rootView.findViewById(R.id.replay_view);
            if (replayView == null) {
                id = R.id.replay_view;
                break missingId;
            }

            AppCompatTextView storyStateView = rootView.findViewById(R.id.story_state_view);
            if (storyStateView == null) {
                id = R.id.story_state_view;
                break missingId;
            }

            SkyStateButton timeHourView = rootView.findViewById(R.id.time_hour_view);
            if (timeHourView == null) {
                id = R.id.time_hour_view;
                break missingId;
            }

            LinearLayout timeLayout = rootView.findViewById(R.id.time_layout);
            if (timeLayout == null) {
                id = R.id.time_layout;
                break missingId;
            }

            SkyStateButton timeMinuteView = rootView.findViewById(R.id.time_minute_view);
            if (timeMinuteView == null) {
                id = R.id.time_minute_view;
                break missingId;
            }

            SkyStateButton timeSecondView = rootView.findViewById(R.id.time_second_view);
            if (timeSecondView == null) {
                id = R.id.time_second_view;
                break missingId;
            }

            FrameLayout toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
            if (toolbarLayout == null) {
                id = R.id.toolbar_layout;
                break missingId;
            }

            // Optional view, not checked for null.
            Guideline topGuideline = rootView.findViewById(R.id.top_guideline);

            // The three optional values go in unchanged, possibly null. The cast requires the
            // layout's root to be a ConstraintLayout.
            return new GreenStoryPlayEndBinding((ConstraintLayout) rootView, bottomGuideline, close, continueView,
                    endingLandscapePanelContainer, middleGuideline, replayView, storyStateView, timeHourView, timeLayout,
                    timeMinuteView, timeSecondView, toolbarLayout, topGuideline);
        }
        // Builds the error text from the resource name of the first missing required id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
