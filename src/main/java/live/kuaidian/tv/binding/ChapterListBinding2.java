/*
 * Pairs a FrameLayout root with the chapter RecyclerView and the title TextView inside it, so
 * callers reach these views through final fields. The static bind method does each lookup once and
 * passes the results to the private constructor. getRoot hands back that same root.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class ChapterListBinding2 implements ViewBinding {
    private final FrameLayout rootView;

    public final RecyclerView chapterRecyclerView;

    public final TextView titleView;

    private ChapterListBinding2(
            FrameLayout rootView,
            RecyclerView chapterRecyclerView,
            TextView titleView
    ) {
        this.rootView = rootView;
        this.chapterRecyclerView = chapterRecyclerView;
        this.titleView = titleView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ChapterListBinding2 bind(View rootView) {
        int id;
        // id is set before each search, so a break leaves it holding the view that was not found.
        // If the RecyclerView is found but R.id.title is absent, the exception names title.
        missingId: {
            id = R.id.chapter_recycler_view;
            RecyclerView chapterRecyclerView = (RecyclerView) rootView.findViewById(id);
            if (chapterRecyclerView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView titleView = (TextView) rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            // This cast throws ClassCastException when the root passed in is not a FrameLayout,
            // even if both children were found.
            return new ChapterListBinding2((FrameLayout) rootView, chapterRecyclerView, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
