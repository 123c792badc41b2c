/*
 * Binds a playback settings panel that has already been inflated. bind looks up a continue-watch
 * row and its switch, a report button, four speed buttons and two texture buttons beneath the
 * given root. It inflates and attaches nothing, so the caller supplies and owns the view. If any
 * id is missing, the first one in lookup order is reported in a NullPointerException and no
 * binding is made.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class PlaybackSettingsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The row and its switch are separate fields, and both are required. A layout with only the
     * switch still fails to bind.
     */
    @NonNull
    public final FrameLayout continueWatchLayout;

    @NonNull
    public final SwitchCompat continueWatchSwitch;

    @NonNull
    public final SkyStateButton report;

    /**
     * The four speed fields use the ids speed_0_5, speed_1_0, speed_1_5 and speed_2_0. These are
     * different resources from the speed_05-style ids that SpeedSelectBinding uses, so a layout
     * written for one class will not bind with the other.
     */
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

    private PlaybackSettingsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout continueWatchLayout,
            @NonNull SwitchCompat continueWatchSwitch, @NonNull SkyStateButton report,
            @NonNull SkyStateButton speed05, @NonNull SkyStateButton speed10, @NonNull SkyStateButton speed15,
            @NonNull SkyStateButton speed20, @NonNull SkyStateButton textureFit, @NonNull SkyStateButton textureStuff) {
        this.rootView = rootView;
        this.continueWatchLayout = continueWatchLayout;
        this.continueWatchSwitch = continueWatchSwitch;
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

    /**
     * The given view must already hold all nine children and must itself be a FrameLayout, or bind
     * throws.
     */
    @NonNull
    public static PlaybackSettingsBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup stores its id and breaks to the throw below. With continue_watch_layout
        // and report both missing, for example, the error names continue_watch_layout because it
        // is checked first.
        missingId: {
            FrameLayout continueWatchLayout = rootView.findViewById(R.id.continue_watch_layout);
            if (continueWatchLayout == null) {
                id = R.id.continue_watch_layout;
                break missingId;
            }

            SwitchCompat continueWatchSwitch = rootView.findViewById(R.id.continue_watch_switch);
            if (continueWatchSwitch == null) {
                id = R.id.continue_watch_switch;
                break missingId;
            }

            SkyStateButton report = rootView.findViewById(R.id.report);
            if (report == null) {
                id = R.id.report;
                break missingId;
            }

            SkyStateButton speed05 = rootView.findViewById(R.id.speed_0_5);
            if (speed05 == null) {
                id = R.id.speed_0_5;
                break missingId;
            }

            SkyStateButton speed10 = rootView.findViewById(R.id.speed_1_0);
            if (speed10 == null) {
                id = R.id.speed_1_0;
                break missingId;
            }

            SkyStateButton speed15 = rootView.findViewById(R.id.speed_1_5);
            if (speed15 == null) {
                id = R.id.speed_1_5;
                break missingId;
            }

            SkyStateButton speed20 = rootView.findViewById(R.id.speed_2_0);
            if (speed20 == null) {
                id = R.id.speed_2_0;
                break missingId;
            }

            SkyStateButton textureFit = rootView.findViewById(R.id.texture_fit);
            if (textureFit == null) {
                id = R.id.texture_fit;
                break missingId;
            }

            SkyStateButton textureStuff = rootView.findViewById(R.id.texture_stuff);
            if (textureStuff == null) {
                id = R.id.texture_stuff;
                break missingId;
            }

            // Throws ClassCastException if the view passed in is not a FrameLayout.
            return new PlaybackSettingsBinding((FrameLayout) rootView, continueWatchLayout, continueWatchSwitch,
                    report, speed05, speed10, speed15, speed20, textureFit, textureStuff);
        }
        // Builds the error text from the resource name of the first missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
