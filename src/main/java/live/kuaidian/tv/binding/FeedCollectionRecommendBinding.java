/*
 * Binds item_feed_collection_recommend, a RelativeLayout card with an avatar, name, title,
 * description, count button, subscript container, author list container, tracking view and a
 * HorizontalRecyclerView. inflate checks the nine children in alphabetical id order and returns a
 * binding only when every one is present, otherwise it throws naming the first missing id.
 * countView here is a SkyStateButton and subscriptView a LinearLayout, unlike the TextView fields
 * with those names in the hot child bindings, so fill code cannot be shared between them.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.recyclerview.widget.HorizontalRecyclerView;

/**
 * 推荐流
 */
public final class FeedCollectionRecommendBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Only the container is bound; whatever views it holds are not looked up here.
   */
  @NonNull
  public final LinearLayout authorListLayout;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SkyStateButton countView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final HorizontalRecyclerView recyclerView;

  @NonNull
  public final LinearLayout subscriptView;

  @NonNull
  public final TextView title;

  @NonNull
  public final UniExView trackEventView;

  private FeedCollectionRecommendBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout authorListLayout, @NonNull SimpleDraweeView avatarView,
      @NonNull SkyStateButton countView, @NonNull TextView descView, @NonNull TextView nameView,
      @NonNull HorizontalRecyclerView recyclerView, @NonNull LinearLayout subscriptView,
      @NonNull TextView title, @NonNull UniExView trackEventView) {
    this.rootView = rootView;
    this.authorListLayout = authorListLayout;
    this.avatarView = avatarView;
    this.countView = countView;
    this.descView = descView;
    this.nameView = nameView;
    this.recyclerView = recyclerView;
    this.subscriptView = subscriptView;
    this.title = title;
    this.trackEventView = trackEventView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCollectionRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflated unattached; a non-null parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.item_feed_collection_recommend, parent, false);
    // id is set before every lookup, so a break leaves it at the first absent view.
    int id;
    missingId: {
      id = R.id.author_list_layout;
      LinearLayout authorListLayout = root.findViewById(R.id.author_list_layout);
      if (authorListLayout == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      SimpleDraweeView avatarView = root.findViewById(R.id.avatar_view);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.count_view;
      // The assignment casts to SkyStateButton; a plain TextView declared under count_view in this
      // layout would throw ClassCastException here.
      SkyStateButton countView = root.findViewById(R.id.count_view);
      if (countView == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = root.findViewById(R.id.desc_view);
      if (descView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = root.findViewById(R.id.name_view);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      HorizontalRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.subscript_view;
      // Bound as a LinearLayout container, not a text view, so any text inside it is outside this
      // binding.
      LinearLayout subscriptView = root.findViewById(R.id.subscript_view);
      if (subscriptView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = root.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.track_event_view;
      UniExView trackEventView = root.findViewById(R.id.track_event_view);
      if (trackEventView == null) {
        break missingId;
      }

      // Ten arguments in constructor order; several TextViews and two LinearLayouts sit side by
      // side, so a swap compiles but mislabels fields. The cast needs a RelativeLayout root.
      return new FeedCollectionRecommendBinding((RelativeLayout) root, authorListLayout, avatarView,
          countView, descView, nameView, recyclerView, subscriptView, title, trackEventView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
