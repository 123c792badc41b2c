/*
 * Binds four speed buttons under a given FrameLayout root. bind checks speed_05, speed_10,
 * speed_15 and speed_20 in that order and throws on the first one missing. The view is neither
 * inflated nor attached here.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class SpeedSelectBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Found under the id speed_05, not the speed_0_5 id that PlaybackSettingsBinding uses. The two
     * classes cannot be swapped on one layout.
     */
    @NonNull
    public final SkyStateButton speed05;

    @NonNull
    public final SkyStateButton speed10;

    @NonNull
    public final SkyStateButton speed15;

    @NonNull
    public final SkyStateButton speed20;

    private SpeedSelectBinding(@NonNull FrameLayout rootView, @NonNull SkyStateButton speed05,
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
    public static SpeedSelectBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup stores its id and breaks past the return to the throw. With speed_10 and
        // speed_20 both missing, the message names speed_10.
        missingId: {
            SkyStateButton speed05 = rootView.findViewById(R.id.speed_05);
            if (speed05 == null) {
                id = R.id.speed_05;
                break missingId;
            }

            SkyStateButton speed10 = rootView.findViewById(R.id.speed_10);
            if (speed10 == null) {
                id = R.id.speed_10;
                break missingId;
            }

            SkyStateButton speed15 = rootView.findViewById(R.id.speed_15);
            if (speed15 == null) {
                id = R.id.speed_15;
                break missingId;
            }

            SkyStateButton speed20 = rootView.findViewById(R.id.speed_20);
            if (speed20 == null) {
                id = R.id.speed_20;
                break missingId;
            }

            // Throws ClassCastException if the view passed in is not a FrameLayout.
            return new SpeedSelectBinding((FrameLayout) rootView, speed05, speed10, speed15, speed20);
        }
        // getResourceName turns the missing numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
