/*
 * Binds a FrameLayout-rooted layout that holds a RecyclerView and a title TextView, resolving both
 * by id in one pass and failing fast if either is absent.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class ChapterListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView chapterRecyclerView;

  @NonNull
  public final TextView titleView;

  private ChapterListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView chapterRecyclerView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.chapterRecyclerView = chapterRecyclerView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChapterListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.chapter_recycler_view;
      // The generic findViewById casts to RecyclerView on assignment, so a view with this id but
      // another type throws ClassCastException instead of taking the break.
      RecyclerView chapterRecyclerView = rootView.findViewById(id);
      if (chapterRecyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new ChapterListBinding((FrameLayout) rootView, chapterRecyclerView, titleView);
    }
    // Example: with the title view absent, id still equals R.id.title here, and getResourceName
    // turns it into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
