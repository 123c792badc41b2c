/*
 * Inflates the leader-board header against an optional parent without attaching it, and binds
 * three included rank layouts as RankBoosterItemBinding instances. The five children of the first
 * include are verified here under that include, before each include view is handed to
 * RankBoosterItemBinding.bind. Unlike the sibling bindings, id is assigned only after a lookup
 * fails. A missing child of the first include is reported through missingFirstId, and a missing
 * include at any stage is reported through the outer missingId.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class RoleLeaderBoardHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RankBoosterItemBinding firstLayout;

  @NonNull
  public final RankBoosterItemBinding secondLayout;

  @NonNull
  public final RankBoosterItemBinding thirdLayout;

  private RoleLeaderBoardHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RankBoosterItemBinding firstLayout,
      @NonNull RankBoosterItemBinding secondLayout, @NonNull RankBoosterItemBinding thirdLayout) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleLeaderBoardHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.item_role_leader_board_header, parent, false);
    int id;
    missingId: {
      // id is written only on this failure path, not before the lookup, so every break from
      // missingId must set it first.
      View firstLayout = root.findViewById(R.id.first_layout);
      if (firstLayout == null) {
        id = R.id.first_layout;
        break missingId;
      }
      // Views of the included first layout are looked up inside it
      int firstId;
      // firstId is set before each child lookup, so a break names the child of the first include
      // that is absent.
      missingFirstId: {
        // Searching firstLayout only means views with the same ids in the second and third
        // includes cannot satisfy these checks.
        firstId = R.id.avatar_view;
        SimpleDraweeView avatarView = firstLayout.findViewById(R.id.avatar_view);
        if (avatarView == null) {
          break missingFirstId;
        }

        firstId = R.id.month_booster_text_view;
        SkyStateButton monthBoosterTextView = firstLayout.findViewById(R.id.month_booster_text_view);
        if (monthBoosterTextView == null) {
          break missingFirstId;
        }

        firstId = R.id.month_booster_view;
        FrameLayout monthBoosterView = firstLayout.findViewById(R.id.month_booster_view);
        if (monthBoosterView == null) {
          break missingFirstId;
        }

        firstId = R.id.name_view;
        AppCompatTextView nameView = firstLayout.findViewById(R.id.name_view);
        if (nameView == null) {
          break missingFirstId;
        }

        firstId = R.id.total_booster_view;
        SkyStateButton totalBoosterView = firstLayout.findViewById(R.id.total_booster_view);
        if (totalBoosterView == null) {
          break missingFirstId;
        }

        // Runs only after all five children of the first include were found, so a missing child
        // there is named by the check above rather than inside bind.
        RankBoosterItemBinding binding_firstLayout = RankBoosterItemBinding.bind(firstLayout);
        // Looked up under root, not under firstLayout, even though this code sits inside the first
        // include's block.
        View secondLayout = root.findViewById(R.id.second_layout);
        if (secondLayout == null) {
          id = R.id.second_layout;
          // missingId labels the enclosing block, so this break leaves both blocks and reaches the
          // outer throw. For example, an absent second_layout sets id here, and the message names
          // second_layout.
          break missingId;
        }
        RankBoosterItemBinding binding_secondLayout = RankBoosterItemBinding.bind(secondLayout);
        View thirdLayout = root.findViewById(R.id.third_layout);
        if (thirdLayout == null) {
          id = R.id.third_layout;
          break missingId;
        }
        RankBoosterItemBinding binding_thirdLayout = RankBoosterItemBinding.bind(thirdLayout);
        // The header root must be a ConstraintLayout for this cast.
        return new RoleLeaderBoardHeaderBinding((ConstraintLayout) root, binding_firstLayout,
            binding_secondLayout, binding_thirdLayout);
      }
      // Reached only for a missing child of the first include; its name is resolved through that
      // include's resources.
      String missingFirstIdName = firstLayout.getResources().getResourceName(firstId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingFirstIdName));
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
