/*
 * Inflates one role leader-board row against an optional parent without attaching it, and binds
 * seven required children of its LinearLayout root. These include avatar, description, name and
 * rank text, two SkyStateButton counters and a month_booster_view FrameLayout. Lookups run under
 * the row root in a fixed order. The first missing id aborts with a NullPointerException naming
 * its resource.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class ItemRoleLeaderBoardPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final TextView desc;

  /**
   * Distinct from monthBooster: this is the SkyStateButton at month_booster_text_view, while
   * monthBooster is the FrameLayout at month_booster_view.
   */
  @NonNull
  public final SkyStateButton monthBoosterText;

  @NonNull
  public final FrameLayout monthBooster;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rank;

  @NonNull
  public final SkyStateButton totalBooster;

  private ItemRoleLeaderBoardPageBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleDraweeView avatar, @NonNull TextView desc,
      @NonNull SkyStateButton monthBoosterText, @NonNull FrameLayout monthBooster,
      @NonNull TextView name, @NonNull TextView rank, @NonNull SkyStateButton totalBooster) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.desc = desc;
    this.monthBoosterText = monthBoosterText;
    this.monthBooster = monthBooster;
    this.name = name;
    this.rank = rank;
    this.totalBooster = totalBooster;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoleLeaderBoardPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from parent
    // while leaving the row detached for the caller to add. A null parent skips those params.
    View root = inflater.inflate(R.layout.item_role_leader_board_page, parent, false);
    int id;
    // id is assigned before each lookup, so a break leaves it naming the failed view for the
    // message below.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatar = root.findViewById(R.id.avatar_view);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView desc = root.findViewById(R.id.desc_view);
      if (desc == null) {
        break missingId;
      }

      id = R.id.month_booster_text_view;
      SkyStateButton monthBoosterText = root.findViewById(R.id.month_booster_text_view);
      if (monthBoosterText == null) {
        break missingId;
      }

      id = R.id.month_booster_view;
      FrameLayout monthBooster = root.findViewById(R.id.month_booster_view);
      if (monthBooster == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView name = root.findViewById(R.id.name_view);
      if (name == null) {
        break missingId;
      }

      id = R.id.rank_view;
      TextView rank = root.findViewById(R.id.rank_view);
      if (rank == null) {
        break missingId;
      }

      id = R.id.total_booster_view;
      SkyStateButton totalBooster = root.findViewById(R.id.total_booster_view);
      if (totalBooster == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast requires the row root to be a
      // LinearLayout.
      return new ItemRoleLeaderBoardPageBinding((LinearLayout) root, avatar, desc, monthBoosterText,
          monthBooster, name, rank, totalBooster);
    }
    // Resolves the failing id through the row root's resources to build the exception message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
