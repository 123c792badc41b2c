/*
 * Binds item_feed_collection_leader_board_child, a CardLinearLayout card with three entries, a
 * more button, a tip and a title. Each entry is a container found under its own id and wrapped by
 * FeedCollectionLeaderBoardItemBinding.bind, so the three item fields share one binding type, each
 * scoped to its own subtree. inflate works top to bottom: find an entry, bind it, go to the next,
 * then resolve the three plain views.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;

public final class FeedCollectionLeaderBoardChildBinding implements ViewBinding {
  @NonNull
  private final CardLinearLayout rootView;

  /**
   * Views reached through item1 are searched inside the feed_collection_leader_board_child_item_1
   * container, not across the whole card, so the same inner ids in item2 and item3 do not clash.
   */
  @NonNull
  public final FeedCollectionLeaderBoardItemBinding item1;

  @NonNull
  public final FeedCollectionLeaderBoardItemBinding item2;

  @NonNull
  public final FeedCollectionLeaderBoardItemBinding item3;

  @NonNull
  public final SkyButton moreView;

  @NonNull
  public final TextView tipView;

  @NonNull
  public final TextView titleView;

  private FeedCollectionLeaderBoardChildBinding(@NonNull CardLinearLayout rootView,
      @NonNull FeedCollectionLeaderBoardItemBinding item1,
      @NonNull FeedCollectionLeaderBoardItemBinding item2,
      @NonNull FeedCollectionLeaderBoardItemBinding item3, @NonNull SkyButton moreView,
      @NonNull TextView tipView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.moreView = moreView;
    this.tipView = tipView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCollectionLeaderBoardChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.item_feed_collection_leader_board_child, parent, false);
    int id;
    missingId: {
      id = R.id.feed_collection_leader_board_child_item_1;
      View item1 = root.findViewById(R.id.feed_collection_leader_board_child_item_1);
      if (item1 == null) {
        break missingId;
      }
      // bind runs before item_2 is even looked up and throws its own NullPointerException when the
      // entry lacks a child, so a broken first entry is reported, with the inner id such as
      // cover_view, ahead of a missing second container.
      FeedCollectionLeaderBoardItemBinding binding_item1 = FeedCollectionLeaderBoardItemBinding.bind(item1);

      id = R.id.feed_collection_leader_board_child_item_2;
      View item2 = root.findViewById(R.id.feed_collection_leader_board_child_item_2);
      if (item2 == null) {
        break missingId;
      }
      FeedCollectionLeaderBoardItemBinding binding_item2 = FeedCollectionLeaderBoardItemBinding.bind(item2);

      id = R.id.feed_collection_leader_board_child_item_3;
      View item3 = root.findViewById(R.id.feed_collection_leader_board_child_item_3);
      if (item3 == null) {
        break missingId;
      }
      FeedCollectionLeaderBoardItemBinding binding_item3 = FeedCollectionLeaderBoardItemBinding.bind(item3);

      id = R.id.more_view;
      SkyButton moreView = root.findViewById(R.id.more_view);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.tip_view;
      TextView tipView = root.findViewById(R.id.tip_view);
      if (tipView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = root.findViewById(R.id.title_view);
      if (titleView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a CardLinearLayout.
      return new FeedCollectionLeaderBoardChildBinding((CardLinearLayout) root, binding_item1,
          binding_item2, binding_item3, moreView, tipView, titleView);
    }
    // This message names only ids of the card itself; failures inside an entry escape from bind
    // carrying that entry's inner id.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
