/*
 * Binds a story detail screen rooted in a LinearLayout. It holds a cover SimpleDraweeView, title
 * and chapter texts, a header FrameLayout and a toolbar. It also holds a SmoothRefreshLayout and
 * RecyclerView with an empty view, a text view with a photo-pick image, and a nested comment
 * section. bind finds eleven views by id in order, wraps the section view in its own
 * CommentSectionBinding, and constructs the binding only when everything is present. Callers reach
 * the section's views through sectionView rather than through fields here.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class StoryDetailBinding2 implements ViewBinding {
    private final LinearLayout rootView;

    public final SimpleDraweeView coverView;

    /**
     * This id is cast to TextView here, while CommentInputBinding casts an id of the same name to
     * EditText. Each binding casts to the type its own layout uses.
     */
    public final TextView editTextView;

    public final EmptyView2 emptyView;

    public final AppCompatImageView pickPhotoView;

    public final RecyclerView recyclerView;

    public final SmoothRefreshLayout refreshLayout;

    /**
     * This field holds a nested binding built from the view found under R.id.section_view, not the
     * view itself.
     */
    public final CommentSectionBinding sectionView;

    public final TextView storyChapterView;

    public final FrameLayout storyHeaderLayout;

    public final TextView titleView;

    public final Toolbar toolbar;

    private StoryDetailBinding2(
            LinearLayout rootView,
            SimpleDraweeView coverView,
            TextView editTextView,
            EmptyView2 emptyView,
            AppCompatImageView pickPhotoView,
            RecyclerView recyclerView,
            SmoothRefreshLayout refreshLayout,
            CommentSectionBinding sectionView,
            TextView storyChapterView,
            FrameLayout storyHeaderLayout,
            TextView titleView,
            Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.coverView = coverView;
        this.editTextView = editTextView;
        this.emptyView = emptyView;
        this.pickPhotoView = pickPhotoView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.sectionView = sectionView;
        this.storyChapterView = storyChapterView;
        this.storyHeaderLayout = storyHeaderLayout;
        this.titleView = titleView;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static StoryDetailBinding2 bind(View rootView) {
        int id;
        missingId: {
            id = R.id.cover_view;
            SimpleDraweeView coverView = (SimpleDraweeView) rootView.findViewById(id);
            if (coverView == null) {
                break missingId;
            }

            id = R.id.edit_text_view;
            TextView editTextView = (TextView) rootView.findViewById(id);
            if (editTextView == null) {
                break missingId;
            }

            id = R.id.empty_view;
            EmptyView2 emptyView = (EmptyView2) rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.pick_photo_view;
            AppCompatImageView pickPhotoView = (AppCompatImageView) rootView.findViewById(id);
            if (pickPhotoView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SmoothRefreshLayout refreshLayout = (SmoothRefreshLayout) rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.section_view;
            // The lookup keeps the plain View type because the view is handed to
            // CommentSectionBinding.bind instead of being stored. The null check comes first, so
            // that call never receives null.
            View sectionView = rootView.findViewById(id);
            if (sectionView == null) {
                break missingId;
            }
            // Any exception from CommentSectionBinding.bind is not caught here. It leaves this
            // method directly, before the remaining four lookups run.
            CommentSectionBinding _sectionView = CommentSectionBinding.bind(sectionView);

            id = R.id.story_chapter_view;
            TextView storyChapterView = (TextView) rootView.findViewById(id);
            if (storyChapterView == null) {
                break missingId;
            }

            id = R.id.story_header_layout;
            FrameLayout storyHeaderLayout = (FrameLayout) rootView.findViewById(id);
            if (storyHeaderLayout == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = (TextView) rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new StoryDetailBinding2((LinearLayout) rootView, coverView, editTextView,
                    emptyView, pickPhotoView, recyclerView, refreshLayout, _sectionView,
                    storyChapterView, storyHeaderLayout, titleView, toolbar);
        }
        // For example, if the refresh layout is absent after the first five views are found, id is
        // R.id.refresh_layout here and the message carries its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
