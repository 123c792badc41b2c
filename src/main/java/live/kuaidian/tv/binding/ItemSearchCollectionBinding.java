/*
 * Inflates one search-result collection item against an optional parent without attaching it, and
 * binds seven required children of its LinearLayout root. These include cover, title and author
 * texts, a subscript container, a SkyStateButton and a UniExView at track_event_view. Each is
 * looked up under the item root in a fixed order. The first missing id aborts with a
 * NullPointerException naming it.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.unicorn.widget.UniExView;

import live.kuaidian.tv.R;

public final class ItemSearchCollectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final SimpleDraweeView cover;

  @NonNull
  public final LinearLayout subscript;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Required like the other views, so a layout variant without track_event_view makes inflate
   * throw.
   */
  @NonNull
  public final UniExView trackEvent;

  @NonNull
  public final SkyStateButton type;

  private ItemSearchCollectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorText, @NonNull SimpleDraweeView cover,
      @NonNull LinearLayout subscript, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull UniExView trackEvent, @NonNull SkyStateButton type) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.cover = cover;
    this.subscript = subscript;
    this.subtitle = subtitle;
    this.title = title;
    this.trackEvent = trackEvent;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // With attachToRoot false the item stays detached, while a non-null parent still supplies
    // layout params. The caller adds the root itself.
    View root = inflater.inflate(R.layout.item_search_collection, parent, false);
    int id;
    // id tracks the lookup in progress, so the error after the block names the precise missing
    // view.
    missingId: {
      id = R.id.author_text_view;
      TextView authorText = root.findViewById(R.id.author_text_view);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView cover = root.findViewById(R.id.cover_view);
      if (cover == null) {
        break missingId;
      }

      id = R.id.subscript_view;
      LinearLayout subscript = root.findViewById(R.id.subscript_view);
      if (subscript == null) {
        break missingId;
      }

      // title and subtitle use bare ids without the _view suffix the other lookups carry, so the
      // layout must declare them under exactly these names.
      id = R.id.subtitle;
      TextView subtitle = root.findViewById(R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = root.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.track_event_view;
      UniExView trackEvent = root.findViewById(R.id.track_event_view);
      if (trackEvent == null) {
        break missingId;
      }

      id = R.id.type_view;
      SkyStateButton type = root.findViewById(R.id.type_view);
      if (type == null) {
        break missingId;
      }

      // The item root must be a LinearLayout for this cast.
      return new ItemSearchCollectionBinding((LinearLayout) root, authorText, cover, subscript,
          subtitle, title, trackEvent, type);
    }
    // For example, a missing type_view reaches this line with id set to that resource, and its
    // name appears in the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
