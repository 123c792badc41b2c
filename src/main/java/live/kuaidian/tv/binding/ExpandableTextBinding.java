/*
 * Binds an already-inflated view, whose root is a LinearLayout, to its expand/collapse text, its
 * expandable text and its ExpandableTextView children. bind searches the given view's subtree for
 * each ID in turn. It either returns the filled binding or throws, naming the first absent ID.
 * Nothing is inflated here, so the caller supplies the view.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.ExpandableTextView;

import live.kuaidian.tv.R;

public final class ExpandableTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expandCollapse;

  @NonNull
  public final TextView expandableText;

  @NonNull
  public final ExpandableTextView expandableTextView;

  private ExpandableTextBinding(@NonNull LinearLayout rootView, @NonNull TextView expandCollapse,
      @NonNull TextView expandableText, @NonNull ExpandableTextView expandableTextView) {
    this.rootView = rootView;
    this.expandCollapse = expandCollapse;
    this.expandableText = expandableText;
    this.expandableTextView = expandableTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableTextBinding bind(@NonNull View rootView) {
    // id always holds the ID being searched, so after a break out of the labelled block it names
    // exactly the missing view. For example, if expandable_text is absent, expand_collapse has
    // passed and id is still R.id.expandable_text.
    int id;
    missingId: {
      id = R.id.expand_collapse;
      TextView expandCollapse = rootView.findViewById(id);
      if (expandCollapse == null) {
        break missingId;
      }

      id = R.id.expandable_text;
      TextView expandableText = rootView.findViewById(id);
      if (expandableText == null) {
        break missingId;
      }

      id = R.id.expandable_text_view;
      ExpandableTextView expandableTextView = rootView.findViewById(id);
      if (expandableTextView == null) {
        break missingId;
      }

      return new ExpandableTextBinding((LinearLayout) rootView, expandCollapse, expandableText,
          expandableTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
