/*
 * Wraps an already inflated leaderboard entry instead of inflating one: bind takes the entry's
 * root, finds six children beneath it and returns a binding over them.
 * FeedCollectionLeaderBoardChildBinding calls it once per entry, so the same six ids are searched
 * three times, each search limited to one entry's subtree.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;

public final class FeedCollectionLeaderBoardItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final SimpleDraweeView coverView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final TextView title;

  @NonNull
  public final UniExView trackEventView;

  private FeedCollectionLeaderBoardItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView authorTextView, @NonNull SimpleDraweeView coverView,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView,
      @NonNull TextView title, @NonNull UniExView trackEventView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.coverView = coverView;
    this.imageView = imageView;
    this.textView = textView;
    this.title = title;
    this.trackEventView = trackEventView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the entry's FrameLayout; findViewById searches this view and its descendants
   * only, and the final cast throws ClassCastException for any other root type.
   */
  @NonNull
  public static FeedCollectionLeaderBoardItemBinding bind(@NonNull View rootView) {
    // id always holds the lookup being tried, which is what the error reports after a break.
    int id;
    missingId: {
      id = R.id.author_text_view;
      TextView authorTextView = rootView.findViewById(R.id.author_text_view);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = rootView.findViewById(R.id.cover_view);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.image_view;
      // The assignment casts the found view, so anything under image_view that is not an
      // AppCompatImageView throws ClassCastException; text_view below has the same rule for
      // AppCompatTextView.
      AppCompatImageView imageView = rootView.findViewById(R.id.image_view);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view;
      AppCompatTextView textView = rootView.findViewById(R.id.text_view);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.track_event_view;
      UniExView trackEventView = rootView.findViewById(R.id.track_event_view);
      if (trackEventView == null) {
        break missingId;
      }

      return new FeedCollectionLeaderBoardItemBinding((FrameLayout) rootView, authorTextView,
          coverView, imageView, textView, title, trackEventView);
    }
    // Resources come from the passed view; if the first lookup fails the message ends in
    // ":id/author_text_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
