/*
 * Binds an already inflated rank booster item view, whose root is a RelativeLayout, to typed
 * references for its avatar, description, name, rank and booster views. It has no inflate method,
 * so the caller inflates the layout and passes the root in. bind looks up seven ids in order and
 * throws a NullPointerException naming the first one that is absent.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.strok.StrokedTextView;

import live.kuaidian.tv.R;

public final class RankBoosterItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SimpleDraweeView avatarView;

    @NonNull
    public final TextView descView;

    /**
     * A SkyStateButton with the id month_booster_text_view. It is looked up separately from
     * monthBoosterView, a FrameLayout with the id month_booster_view.
     */
    @NonNull
    public final SkyStateButton monthBoosterTextView;

    @NonNull
    public final FrameLayout monthBoosterView;

    @NonNull
    public final AppCompatTextView nameView;

    /**
     * Typed as StrokedTextView, so the view with id rank_view must be that class or a subclass, or
     * the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final StrokedTextView rankView;

    @NonNull
    public final SkyStateButton totalBoosterView;

    private RankBoosterItemBinding(@NonNull RelativeLayout rootView, @NonNull SimpleDraweeView avatarView,
            @NonNull TextView descView, @NonNull SkyStateButton monthBoosterTextView,
            @NonNull FrameLayout monthBoosterView, @NonNull AppCompatTextView nameView,
            @NonNull StrokedTextView rankView, @NonNull SkyStateButton totalBoosterView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.descView = descView;
        this.monthBoosterTextView = monthBoosterTextView;
        this.monthBoosterView = monthBoosterView;
        this.nameView = nameView;
        this.rankView = rankView;
        this.totalBoosterView = totalBoosterView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Has no null check on rootView. A null argument surfaces as a NullPointerException from the
     * first findViewById call, without the rootView message the single-view bindings use.
     */
    @NonNull
    public static RankBoosterItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // For example, if month_booster_view is missing, the avatar, desc and
            // month_booster_text lookups pass, id becomes R.id.month_booster_view, and the later
            // name, rank and total lookups are skipped.
            id = R.id.avatar_view;
            SimpleDraweeView avatarView = rootView.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.desc_view;
            TextView descView = rootView.findViewById(id);
            if (descView == null) {
                break missingId;
            }

            id = R.id.month_booster_text_view;
            SkyStateButton monthBoosterTextView = rootView.findViewById(id);
            if (monthBoosterTextView == null) {
                break missingId;
            }

            id = R.id.month_booster_view;
            FrameLayout monthBoosterView = rootView.findViewById(id);
            if (monthBoosterView == null) {
                break missingId;
            }

            id = R.id.name_view;
            AppCompatTextView nameView = rootView.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.rank_view;
            StrokedTextView rankView = rootView.findViewById(id);
            if (rankView == null) {
                break missingId;
            }

            id = R.id.total_booster_view;
            SkyStateButton totalBoosterView = rootView.findViewById(id);
            if (totalBoosterView == null) {
                break missingId;
            }

            // The cast requires the passed root to be a RelativeLayout. All seven views have
            // already been checked for null.
            return new RankBoosterItemBinding((RelativeLayout) rootView, avatarView, descView,
                    monthBoosterTextView, monthBoosterView, nameView, rankView, totalBoosterView);
        }
        // Reached only through a break, so id is the first of the seven ids that was not found
        // under rootView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
