/*
 * Binds item_role_detail_leader_board_footer, whose root is a single TextView exposed twice:
 * through getRoot and as footerTextView.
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

/**
 * The binding class for the item_role_detail_leader_board_footer layout file.
 */
public final class RoleDetailLeaderBoardFooterBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView footerTextView;

  private RoleDetailLeaderBoardFooterBinding(@NonNull TextView rootView,
      @NonNull TextView footerTextView) {
    this.rootView = rootView;
    this.footerTextView = footerTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleDetailLeaderBoardFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_role_detail_leader_board_footer, parent, false);
    // A null inflate result ends in a NullPointerException with the message rootView before the
    // cast is reached.
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    // The root is the footer view itself, so the same TextView object is passed as both
    // constructor arguments. Setting text through footerTextView changes the view getRoot returns,
    // because they are one view.
    TextView footerTextView = (TextView) view;
    return new RoleDetailLeaderBoardFooterBinding(footerTextView, footerTextView);
  }
}
