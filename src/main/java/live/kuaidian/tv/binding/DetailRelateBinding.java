/*
 * Wraps a detail screen's view tree, which has a NestedScrollView root, in typed references. bind
 * looks up each required view by id, stops at the first one that is missing, and otherwise returns
 * an instance whose public fields hold the found views. The relate section is its own nested
 * binding: its thirteen children are searched only inside the relate view and passed straight to
 * the RoleDetailInfoRelateBinding constructor. bind needs a tree that already holds every listed
 * id, and getRoot gives back the same root it received.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;
import live.kuaidian.tv.view.follow.FollowTextButton;
import live.kuaidian.tv.view.layout.AutoSpaceGridLayout;

public final class DetailRelateBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AutoSpaceGridLayout attributeLayout;

  @NonNull
  public final TextView attributeTitleView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final SkyButton moreView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the relate section as a nested binding built in bind from the relate view and its
   * thirteen children, so callers reach those children through this field.
   */
  @NonNull
  public final RoleDetailInfoRelateBinding relateLayout;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling it.
   */
  private DetailRelateBinding(@NonNull NestedScrollView rootView,
      @NonNull AutoSpaceGridLayout attributeLayout, @NonNull TextView attributeTitleView,
      @NonNull EmptyView2 emptyView, @NonNull SkyButton moreView,
      @NonNull RecyclerView recyclerView, @NonNull RoleDetailInfoRelateBinding relateLayout) {
    this.rootView = rootView;
    this.attributeLayout = attributeLayout;
    this.attributeTitleView = attributeTitleView;
    this.emptyView = emptyView;
    this.moreView = moreView;
    this.recyclerView = recyclerView;
    this.relateLayout = relateLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the same object bind received, already cast to NestedScrollView when this instance
    // was built.
    return rootView;
  }

  /**
   * Looks up the six top-level views in a fixed order and stops at the first null, so the order
   * decides which id the error names. For example, if both empty_view and more_view are absent, id
   * holds R.id.empty_view when the break happens, and only that name is reported.
   */
  @NonNull
  public static DetailRelateBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.attribute_layout;
      // findViewById's generic result is cast on assignment, so a view with this id but another
      // type throws ClassCastException instead of reaching the null check.
      AutoSpaceGridLayout attributeLayout = rootView.findViewById(id);
      if (attributeLayout == null) {
        break missingId;
      }

      id = R.id.attribute_title_view;
      TextView attributeTitleView = rootView.findViewById(id);
      if (attributeTitleView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.more_view;
      SkyButton moreView = rootView.findViewById(id);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relate_layout;
      // Typed as plain View because it serves first as the search scope for its children and is
      // later cast to CardLinearLayout as the nested binding's root.
      View relateLayout = rootView.findViewById(id);
      if (relateLayout == null) {
        break missingId;
      }

      // The relate layout's children are looked up inside the relate layout itself.
      int relateChildId;
      // A second labeled block keeps its own id variable, so a missing child is reported by its
      // own id rather than by the outer id, which still holds R.id.relate_layout.
      missingRelateChildId: {
        relateChildId = R.id.actor_avatar_view;
        SimpleDraweeView actorAvatarView = relateLayout.findViewById(relateChildId);
        if (actorAvatarView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.actor_desc_view;
        TextView actorDescView = relateLayout.findViewById(relateChildId);
        if (actorDescView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.actor_follow_button;
        FollowTextButton actorFollowButton = relateLayout.findViewById(relateChildId);
        if (actorFollowButton == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.actor_name_view;
        TextView actorNameView = relateLayout.findViewById(relateChildId);
        if (actorNameView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.collection_name_view;
        TextView collectionNameView = relateLayout.findViewById(relateChildId);
        if (collectionNameView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.cover_view;
        SimpleDraweeView coverView = relateLayout.findViewById(relateChildId);
        if (coverView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.like_count_view;
        SkyButton likeCountView = relateLayout.findViewById(relateChildId);
        if (likeCountView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.play_count_view;
        SkyButton playCountView = relateLayout.findViewById(relateChildId);
        if (playCountView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.role_actor_layout;
        ConstraintLayout roleActorLayout = relateLayout.findViewById(relateChildId);
        if (roleActorLayout == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.role_actor_title_view;
        TextView roleActorTitleView = relateLayout.findViewById(relateChildId);
        if (roleActorTitleView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.role_collection_layout;
        ConstraintLayout roleCollectionLayout = relateLayout.findViewById(relateChildId);
        if (roleCollectionLayout == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.role_collection_title_view;
        TextView roleCollectionTitleView = relateLayout.findViewById(relateChildId);
        if (roleCollectionTitleView == null) {
          break missingRelateChildId;
        }

        relateChildId = R.id.subscribe_view;
        SkyStateButton subscribeView = relateLayout.findViewById(relateChildId);
        if (subscribeView == null) {
          break missingRelateChildId;
        }

        // The cast throws ClassCastException if the relate view is not a CardLinearLayout, even
        // after every child was found.
        RoleDetailInfoRelateBinding binding_relateLayout = new RoleDetailInfoRelateBinding(
            (CardLinearLayout) relateLayout, actorAvatarView, actorDescView, actorFollowButton,
            actorNameView, collectionNameView, coverView, likeCountView, playCountView,
            roleActorLayout, roleActorTitleView, roleCollectionLayout, roleCollectionTitleView,
            subscribeView);

        // Casting rootView throws ClassCastException when the root is not a NestedScrollView,
        // because none of the null checks above test the root's type.
        return new DetailRelateBinding((NestedScrollView) rootView, attributeLayout, attributeTitleView,
            emptyView, moreView, recyclerView, binding_relateLayout);
      }
      // Reached only when an inner break fires; the name is resolved through the relate view's
      // resources from relateChildId.
      String missingRelateChild = relateLayout.getResources().getResourceName(relateChildId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingRelateChild));
    }
    // Reached only by breaking out of missingId, so id names the last top-level view tried, which
    // is the one that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
