/*
 * Binds the views of one inflated layout to typed fields, so callers can reach them without
 * repeated lookups. The static bind method is the entry point. It searches the given root for each
 * required child ID in turn and stops at the first one that is absent. If all are present, it
 * casts the root and passes every view to the constructor. The result is immutable: its fields and
 * getRoot expose the same view references for the binding's whole life, and it keeps no other
 * state.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.follow.FollowTextButton;

/**
 * Holds the views of the related block on the role info page (relate_layout): the collection
 * the role plays in and the actor who plays it.
 */
public final class RoleDetailInfoRelateBinding implements ViewBinding {
  /**
   * The layout's top view is kept private and returned through getRoot, typed as CardLinearLayout
   * rather than plain View.
   */
  @NonNull
  private final CardLinearLayout rootView;

  @NonNull
  public final SimpleDraweeView actorAvatarView;

  @NonNull
  public final TextView actorDescView;

  @NonNull
  public final FollowTextButton actorFollowButton;

  @NonNull
  public final TextView actorNameView;

  @NonNull
  public final TextView collectionNameView;

  @NonNull
  public final SimpleDraweeView coverView;

  @NonNull
  public final SkyButton likeCountView;

  @NonNull
  public final SkyButton playCountView;

  @NonNull
  public final ConstraintLayout roleActorLayout;

  @NonNull
  public final TextView roleActorTitleView;

  @NonNull
  public final ConstraintLayout roleCollectionLayout;

  @NonNull
  public final TextView roleCollectionTitleView;

  @NonNull
  public final SkyStateButton subscribeView;

  /**
   * Package-private, so code outside the package gets an instance only through bind. The
   * constructor stores the references without checking them and relies on bind to pass non-null
   * views.
   */
  RoleDetailInfoRelateBinding(@NonNull CardLinearLayout rootView,
      @NonNull SimpleDraweeView actorAvatarView, @NonNull TextView actorDescView,
      @NonNull FollowTextButton actorFollowButton, @NonNull TextView actorNameView,
      @NonNull TextView collectionNameView, @NonNull SimpleDraweeView coverView,
      @NonNull SkyButton likeCountView, @NonNull SkyButton playCountView,
      @NonNull ConstraintLayout roleActorLayout, @NonNull TextView roleActorTitleView,
      @NonNull ConstraintLayout roleCollectionLayout, @NonNull TextView roleCollectionTitleView,
      @NonNull SkyStateButton subscribeView) {
    this.rootView = rootView;
    this.actorAvatarView = actorAvatarView;
    this.actorDescView = actorDescView;
    this.actorFollowButton = actorFollowButton;
    this.actorNameView = actorNameView;
    this.collectionNameView = collectionNameView;
    this.coverView = coverView;
    this.likeCountView = likeCountView;
    this.playCountView = playCountView;
    this.roleActorLayout = roleActorLayout;
    this.roleActorTitleView = roleActorTitleView;
    this.roleCollectionLayout = roleCollectionLayout;
    this.roleCollectionTitleView = roleCollectionTitleView;
    this.subscribeView = subscribeView;
  }

  @Override
  @NonNull
  public CardLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches the subtree under rootView, including rootView itself, so a view nested
   * at any depth is found. The labeled block gives every failed lookup one shared exit: break
   * leaves the block with id still holding the ID that failed, and the lines after the block turn
   * that ID into the error.
   */
  @NonNull
  public static RoleDetailInfoRelateBinding bind(@NonNull View rootView) {
    // Declared outside the block so that its last assignment survives a break and names the view
    // that was not found.
    int id;
    missingId: {
      // Lookups run in field order, and the first absent view ends the search. For example, if
      // both actor_desc_view and cover_view were absent, the error names only actor_desc_view.
      id = R.id.actor_avatar_view;
      SimpleDraweeView actorAvatarView = rootView.findViewById(id);
      if (actorAvatarView == null) {
        break missingId;
      }

      id = R.id.actor_desc_view;
      TextView actorDescView = rootView.findViewById(id);
      if (actorDescView == null) {
        break missingId;
      }

      id = R.id.actor_follow_button;
      FollowTextButton actorFollowButton = rootView.findViewById(id);
      if (actorFollowButton == null) {
        break missingId;
      }

      id = R.id.actor_name_view;
      TextView actorNameView = rootView.findViewById(id);
      if (actorNameView == null) {
        break missingId;
      }

      id = R.id.collection_name_view;
      TextView collectionNameView = rootView.findViewById(id);
      if (collectionNameView == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = rootView.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.like_count_view;
      // Here like_count_view must be a SkyButton. A view of an incompatible class under this ID
      // makes the assignment throw ClassCastException, which bind does not catch.
      SkyButton likeCountView = rootView.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.play_count_view;
      SkyButton playCountView = rootView.findViewById(id);
      if (playCountView == null) {
        break missingId;
      }

      id = R.id.role_actor_layout;
      ConstraintLayout roleActorLayout = rootView.findViewById(id);
      if (roleActorLayout == null) {
        break missingId;
      }

      id = R.id.role_actor_title_view;
      TextView roleActorTitleView = rootView.findViewById(id);
      if (roleActorTitleView == null) {
        break missingId;
      }

      id = R.id.role_collection_layout;
      ConstraintLayout roleCollectionLayout = rootView.findViewById(id);
      if (roleCollectionLayout == null) {
        break missingId;
      }

      id = R.id.role_collection_title_view;
      TextView roleCollectionTitleView = rootView.findViewById(id);
      if (roleCollectionTitleView == null) {
        break missingId;
      }

      id = R.id.subscribe_view;
      SkyStateButton subscribeView = rootView.findViewById(id);
      if (subscribeView == null) {
        break missingId;
      }

      // The root must be a CardLinearLayout, or the cast throws ClassCastException.
      return new RoleDetailInfoRelateBinding((CardLinearLayout) rootView, actorAvatarView,
          actorDescView, actorFollowButton, actorNameView, collectionNameView, coverView,
          likeCountView, playCountView, roleActorLayout, roleActorTitleView, roleCollectionLayout,
          roleCollectionTitleView, subscribeView);
    }
    // getResourceName gives the full name in package:type/entry form, so the message reads like
    // "Missing required view with ID: <package>:id/cover_view". It throws
    // Resources.NotFoundException instead if the ID has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces when bind is called, not at a later field access, and bind never
    // returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
