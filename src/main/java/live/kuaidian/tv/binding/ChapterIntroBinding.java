/*
 * Holds typed references to a NestedScrollView-rooted layout that includes two sub-layouts, each
 * wrapped in its own binding object. bind searches the root's hierarchy for each sub-layout's root
 * view, hands it to that binding's own bind, and builds this object only after both succeed. The
 * caller therefore gets either a complete binding or an exception.
 */
package live.kuaidian.tv.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class ChapterIntroBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final SeriesBinding2 chapterBinding;

  @NonNull
  public final ExpandableTextBinding introductionBinding;

  private ChapterIntroBinding(@NonNull NestedScrollView rootView,
      @NonNull SeriesBinding2 chapterBinding,
      @NonNull ExpandableTextBinding introductionBinding) {
    this.rootView = rootView;
    this.chapterBinding = chapterBinding;
    this.introductionBinding = introductionBinding;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChapterIntroBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Both includes are required: if chapter_layout is absent, id still holds R.id.chapter_layout
    // at the break, the message below names it, and introduction_layout is never searched.
    missingId: {
      id = R.id.chapter_layout;
      View chapterBinding = rootView.findViewById(id);
      if (chapterBinding == null) {
        break missingId;
      }
      // SeriesBinding2.bind runs before the second lookup, so anything it throws surfaces before
      // introduction_layout is checked.
      SeriesBinding2 binding_chapterBinding = SeriesBinding2.bind(chapterBinding);

      id = R.id.introduction_layout;
      View introductionBinding = rootView.findViewById(id);
      if (introductionBinding == null) {
        break missingId;
      }
      ExpandableTextBinding binding_introductionBinding =
          ExpandableTextBinding.bind(introductionBinding);

      // The root is cast only after every lookup succeeds, so a missing view is reported before a
      // root of the wrong type, which would throw ClassCastException here.
      return new ChapterIntroBinding((NestedScrollView) rootView, binding_chapterBinding,
          binding_introductionBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
