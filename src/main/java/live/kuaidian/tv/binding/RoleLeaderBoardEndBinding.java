/*
 * Inflates the leader-board end item, whose layout root is itself a single TextView, and wraps
 * that root without any child lookups.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class RoleLeaderBoardEndBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private RoleLeaderBoardEndBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleLeaderBoardEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.item_role_leader_board_end, parent, false);
    // The root is the only bound view, so failure is reported with the literal rootView rather
    // than a resource name.
    if (root == null) {
      throw new NullPointerException("rootView");
    }
    // The layout root must be a TextView or this cast throws ClassCastException.
    return new RoleLeaderBoardEndBinding((TextView) root);
  }

}
