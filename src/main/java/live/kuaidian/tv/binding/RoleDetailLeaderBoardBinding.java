/*
 * Inflates item_role_detail_leader_board and binds its FrameLayout root to an avatar image, a
 * count button and two labels for name and number. The static inflate method finds each child by
 * ID in turn. It either builds the binding with all four or throws, naming the first one it could
 * not find.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_role_detail_leader_board layout file.
 */
public final class RoleDetailLeaderBoardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final SimpleDraweeView avatarView;

  /**
   * Typed as SkyButton, so the lookup for count_view fails with ClassCastException if the layout
   * puts a different class under that ID.
   */
  @NonNull
  public final SkyButton countView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView numberView;

  private RoleDetailLeaderBoardBinding(@NonNull FrameLayout root,
      @NonNull SimpleDraweeView avatarView, @NonNull SkyButton countView,
      @NonNull TextView nameView, @NonNull TextView numberView) {
    this.root = root;
    this.avatarView = avatarView;
    this.countView = countView;
    this.nameView = nameView;
    this.numberView = numberView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoleDetailLeaderBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The view is not attached to parent, which only contributes layout params when non-null.
    View view = inflater.inflate(R.layout.item_role_detail_leader_board, parent, false);
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = view.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.count_view;
      SkyButton countView = view.findViewById(id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = view.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.number_view;
      TextView numberView = view.findViewById(id);
      if (numberView == null) {
        break missingId;
      }

      return new RoleDetailLeaderBoardBinding((FrameLayout) view, avatarView, countView, nameView,
          numberView);
    }
    // id is whatever the last lookup set before breaking out. For example, a missing number_view
    // is checked last and is reported only after the other three were found.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
