/*
 * Binds nine required views of a header layout, rooted in a ConstraintLayout, to typed fields. One
 * of them is a Barrier. bind looks up each ID in field order and stops at the first absent one,
 * throwing with its resource name. Otherwise it casts the root and passes the views to the
 * constructor. A Barrier is itself a View in ConstraintLayout, so it is found and checked like the
 * visible children, and a layout that drops it fails to bind.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

/**
 * Holds the views of the green-mode collection detail header (header_layout): cover, name,
 * author, counts, the play button and the toolbar title.
 */
public final class StoryDetailHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView authorView;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final SimpleDraweeView coverView;

  /**
   * A Barrier draws nothing; its position is derived from the views it references. Holding it lets
   * callers read or change which views it follows.
   */
  @NonNull
  public final Barrier infoBarrier;

  @NonNull
  public final SkyButton likeCountView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final SkyButton playCountView;

  /**
   * playStoryView is a SkyStateButton, while the two count views are SkyButton. Each field's class
   * must match the view under its ID in the layout.
   */
  @NonNull
  public final SkyStateButton playStoryView;

  @NonNull
  public final TextView toolbarTitle;

  StoryDetailHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorView,
      @NonNull ImageView closeView, @NonNull SimpleDraweeView coverView,
      @NonNull Barrier infoBarrier, @NonNull SkyButton likeCountView, @NonNull TextView nameView,
      @NonNull SkyButton playCountView, @NonNull SkyStateButton playStoryView,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.authorView = authorView;
    this.closeView = closeView;
    this.coverView = coverView;
    this.infoBarrier = infoBarrier;
    this.likeCountView = likeCountView;
    this.nameView = nameView;
    this.playCountView = playCountView;
    this.playStoryView = playStoryView;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoryDetailHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.author_view;
      TextView authorView = rootView.findViewById(id);
      if (authorView == null) {
        break missingId;
      }

      // close_view is read as a plain ImageView here, whereas the toolbar binding reads the same
      // ID as AppCompatImageView. Because AppCompatImageView extends ImageView, either view class
      // satisfies this lookup.
      id = R.id.close_view;
      ImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = rootView.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      // The Barrier is required like any visible view; if it is missing, bind throws and names
      // info_barrier.
      id = R.id.info_barrier;
      Barrier infoBarrier = rootView.findViewById(id);
      if (infoBarrier == null) {
        break missingId;
      }

      id = R.id.like_count_view;
      SkyButton likeCountView = rootView.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.play_count_view;
      SkyButton playCountView = rootView.findViewById(id);
      if (playCountView == null) {
        break missingId;
      }

      id = R.id.play_story_view;
      SkyStateButton playStoryView = rootView.findViewById(id);
      if (playStoryView == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new StoryDetailHeaderBinding((ConstraintLayout) rootView, authorView, closeView,
          coverView, infoBarrier, likeCountView, nameView, playCountView, playStoryView,
          toolbarTitle);
    }
    // The message names only the first ID that failed, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
