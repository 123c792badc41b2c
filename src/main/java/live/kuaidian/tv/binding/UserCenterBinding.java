/*
 * Collects a user center screen's seven required views under a ConstraintLayout root. bind looks
 * each one up by id in a fixed order, breaks out of the labeled block at the first null, and
 * throws NullPointerException with that id's resource name. When all seven are present it builds
 * the holder. Unlike RefreshEmptyBinding, the SmoothRefreshLayout here is a child found by id
 * rather than the root.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class UserCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SkyButton countView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final TextView rankView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Found by id under the root; the recycler and empty views are also searched from the root, not
   * from inside this layout.
   */
  @NonNull
  public final SmoothRefreshLayout refreshLayout;

  @NonNull
  public final CardLinearLayout selfBoostLayout;

  private UserCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView avatarView, @NonNull SkyButton countView,
      @NonNull EmptyView2 emptyView, @NonNull TextView rankView,
      @NonNull RecyclerView recyclerView, @NonNull SmoothRefreshLayout refreshLayout,
      @NonNull CardLinearLayout selfBoostLayout) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.countView = countView;
    this.emptyView = emptyView;
    this.rankView = rankView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.selfBoostLayout = selfBoostLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Every lookup runs from rootView, so each id may sit at any depth, including inside
   * refresh_layout or self_boost_layout. If avatar_view and rank_view are both missing, only
   * avatar_view is reported.
   */
  @NonNull
  public static UserCenterBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.count_view;
      // The assignment casts to SkyButton, so a view with this id but another type throws
      // ClassCastException before the null check.
      SkyButton countView = rootView.findViewById(id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.rank_view;
      TextView rankView = rootView.findViewById(id);
      if (rankView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmoothRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.self_boost_layout;
      CardLinearLayout selfBoostLayout = rootView.findViewById(id);
      if (selfBoostLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all seven
      // lookups succeeded.
      return new UserCenterBinding((ConstraintLayout) rootView, avatarView, countView, emptyView,
          rankView, recyclerView, refreshLayout, selfBoostLayout);
    }
    // id holds the value from whichever lookup broke the block, and getResourceName turns it into
    // the name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
