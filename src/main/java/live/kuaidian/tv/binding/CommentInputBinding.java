/*
 * Binds a comment input panel: a FrameLayout root holding an EditText, two FrameLayout panels, a
 * RecyclerView, a LinearLayout send area and two toggle TextViews. bind looks up all seven views
 * by id in a fixed order and only then calls the private constructor. A built binding therefore
 * has every field non-null, or it is never created. getRoot returns the root that the ids were
 * searched under.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class CommentInputBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final EditText editTextView;

    public final FrameLayout panelLayout;

    public final FrameLayout panelLayout2;

    public final RecyclerView recyclerView;

    public final LinearLayout sendLayout;

    public final TextView toggleView;

    public final TextView toggleView2;

    private CommentInputBinding(
            FrameLayout rootView,
            EditText editTextView,
            FrameLayout panelLayout,
            FrameLayout panelLayout2,
            RecyclerView recyclerView,
            LinearLayout sendLayout,
            TextView toggleView,
            TextView toggleView2
    ) {
        this.rootView = rootView;
        this.editTextView = editTextView;
        this.panelLayout = panelLayout;
        this.panelLayout2 = panelLayout2;
        this.recyclerView = recyclerView;
        this.sendLayout = sendLayout;
        this.toggleView = toggleView;
        this.toggleView2 = toggleView2;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CommentInputBinding bind(View rootView) {
        int id;
        // The lookups run in the same order as the constructor's parameters. The first null breaks
        // out of this block with id still set to that view's id, so only one missing view is
        // reported even when several are absent.
        missingId: {
            id = R.id.edit_text_view;
            EditText editTextView = (EditText) rootView.findViewById(id);
            if (editTextView == null) {
                break missingId;
            }

            id = R.id.panel_layout;
            FrameLayout panelLayout = (FrameLayout) rootView.findViewById(id);
            if (panelLayout == null) {
                break missingId;
            }

            id = R.id.panel_layout2;
            FrameLayout panelLayout2 = (FrameLayout) rootView.findViewById(id);
            if (panelLayout2 == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.send_layout;
            LinearLayout sendLayout = (LinearLayout) rootView.findViewById(id);
            if (sendLayout == null) {
                break missingId;
            }

            id = R.id.toggle_view;
            TextView toggleView = (TextView) rootView.findViewById(id);
            if (toggleView == null) {
                break missingId;
            }

            id = R.id.toggle_view2;
            TextView toggleView2 = (TextView) rootView.findViewById(id);
            if (toggleView2 == null) {
                break missingId;
            }

            // Even after all seven lookups succeed, this cast throws ClassCastException if the top
            // view of the bound hierarchy is not a FrameLayout.
            return new CommentInputBinding((FrameLayout) rootView, editTextView, panelLayout,
                    panelLayout2, recyclerView, sendLayout, toggleView, toggleView2);
        }
        // getResourceName turns the numeric id into a readable name of the form package:id/entry
        // for the message. For example, a missing send_layout after four successful lookups is
        // reported here by that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
