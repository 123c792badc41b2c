/*
 * Inflates the item_notify_page_unavailable layout and holds typed references to its
 * RelativeLayout root and four child views: an avatar image plus name, text and time labels.
 * Instances come only from inflate, which looks up each child by ID once and throws if any is
 * absent. As a result, every public field is non-null once an instance exists.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_notify_page_unavailable layout file.
 */
public final class NotifyPageUnavailableBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView timeView;

  private NotifyPageUnavailableBinding(@NonNull RelativeLayout root,
      @NonNull SimpleDraweeView avatarView, @NonNull TextView nameView, @NonNull TextView textView,
      @NonNull TextView timeView) {
    this.root = root;
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.textView = textView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static NotifyPageUnavailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // attachToRoot is false, so parent only supplies layout params and the caller must add the
    // returned root to a container itself.
    View view = inflater.inflate(R.layout.item_notify_page_unavailable, parent, false);
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id holding the ID of the
    // view that was not found. The four lookups run in the order shown, so that order decides
    // which missing view gets reported.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = view.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = view.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = view.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.time_view;
      TextView timeView = view.findViewById(id);
      if (timeView == null) {
        break missingId;
      }

      return new NotifyPageUnavailableBinding((RelativeLayout) view, avatarView, nameView, textView,
          timeView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
