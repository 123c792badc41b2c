package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.ClickRadiusTabLayout;

/**
 * Binds a LinearLayout root holding a tab layout, two text views and a FrameLayout into which
 * child fragments can be placed. The private constructor leaves the static bind method as the only
 * way to build an instance. bind resolves the four children in a fixed order and, if one is
 * absent, throws with that view's resource name instead of returning a partial binding. getRoot
 * gives back the root passed in.
 */
public final class LeaderBoardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final TextView leaderBoardTipsView;

  @NonNull
  public final TextView tabDescView;

  @NonNull
  public final ClickRadiusTabLayout tabLayout;

  private LeaderBoardBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull TextView leaderBoardTipsView,
      @NonNull TextView tabDescView, @NonNull ClickRadiusTabLayout tabLayout) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.leaderBoardTipsView = leaderBoardTipsView;
    this.tabDescView = tabDescView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Searches the root subtree for each child in field order; the first null breaks out and the
   * error names that ID, so later views are never checked. For example, a missing tab_desc_view is
   * reported even if tab_layout is also missing.
   */
  @NonNull
  public static LeaderBoardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = rootView.findViewById(id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.leader_board_tips_view;
      TextView leaderBoardTipsView = rootView.findViewById(id);
      if (leaderBoardTipsView == null) {
        break missingId;
      }

      id = R.id.tab_desc_view;
      TextView tabDescView = rootView.findViewById(id);
      if (tabDescView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      ClickRadiusTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast happens after every lookup succeeds, so a root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      return new LeaderBoardBinding((LinearLayout) rootView, childFragmentContainer,
          leaderBoardTipsView, tabDescView, tabLayout);
    }
    // Resolves the numeric ID of the failed lookup to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
