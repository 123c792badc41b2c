/*
 * Inflates the danmaku send dialog and binds its views in one step, including a role panel that is
 * itself wrapped in a FrameRecyclerViewBinding. There is no separate bind method, so the checks
 * run only on views this class inflates itself. Lookups stop at the first missing id and throw a
 * NullPointerException naming it. The one exception is a missing recycler inside the role panel,
 * which throws directly.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.LoadingView;
import li.etc.skywidget.corners.CornerLinearLayout;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

/** 发送弹幕 */
public final class StoryDanmakuSendBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText editTextView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final SimpleDraweeView openRolePanelView;

  @NonNull
  public final SimpleDraweeView roleAvatarView;

  @NonNull
  public final TextView roleNameView;

  @NonNull
  public final FrameRecyclerViewBinding rolePanel;

  @NonNull
  public final LinearLayout roleSendLayout;

  @NonNull
  public final CornerLinearLayout sendBarLayout;

  @NonNull
  public final AppStyleButton sendView;

  @NonNull
  public final TextView textCountView;

  private StoryDanmakuSendBinding(@NonNull FrameLayout rootView, @NonNull EditText editTextView,
      @NonNull LoadingView loadingView, @NonNull SimpleDraweeView openRolePanelView,
      @NonNull SimpleDraweeView roleAvatarView, @NonNull TextView roleNameView,
      @NonNull FrameRecyclerViewBinding rolePanel, @NonNull LinearLayout roleSendLayout,
      @NonNull CornerLinearLayout sendBarLayout, @NonNull AppStyleButton sendView,
      @NonNull TextView textCountView) {
    this.rootView = rootView;
    this.editTextView = editTextView;
    this.loadingView = loadingView;
    this.openRolePanelView = openRolePanelView;
    this.roleAvatarView = roleAvatarView;
    this.roleNameView = roleNameView;
    this.rolePanel = rolePanel;
    this.roleSendLayout = roleSendLayout;
    this.sendBarLayout = sendBarLayout;
    this.sendView = sendView;
    this.textCountView = textCountView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoryDanmakuSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Passing the parent with attachToRoot false lets the inflater build LayoutParams for the root
    // from the parent's type while leaving the view detached; with a null parent, none are
    // created.
    View root = inflater.inflate(R.layout.dialog_story_danmaku_send, parent, false);
    int id;
    missingId: {
      id = R.id.edit_text_view;
      EditText editTextView = root.findViewById(id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = root.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.open_role_panel_view;
      SimpleDraweeView openRolePanelView = root.findViewById(id);
      if (openRolePanelView == null) {
        break missingId;
      }

      id = R.id.role_avatar_view;
      SimpleDraweeView roleAvatarView = root.findViewById(id);
      if (roleAvatarView == null) {
        break missingId;
      }

      id = R.id.role_name_view;
      TextView roleNameView = root.findViewById(id);
      if (roleNameView == null) {
        break missingId;
      }

      id = R.id.role_panel;
      View rolePanel = root.findViewById(id);
      if (rolePanel == null) {
        break missingId;
      }
      // The panel's recycler_view is looked up inside rolePanel, not root, so a recycler_view
      // elsewhere in the dialog does not satisfy it.
      RecyclerView rolePanelRecyclerView = rolePanel.findViewById(R.id.recycler_view);
      if (rolePanelRecyclerView == null) {
        // This failure throws here instead of breaking out, because id still holds role_panel,
        // which was found; a break would report the wrong view.
        String missingPanelId = rolePanel.getResources().getResourceName(R.id.recycler_view);
        throw new NullPointerException("Missing required view with ID: ".concat(missingPanelId));
      }
      // The nested binding is built through its constructor with the panel cast to FrameLayout, so
      // a role_panel of another type throws ClassCastException.
      FrameRecyclerViewBinding binding_rolePanel =
          new FrameRecyclerViewBinding((FrameLayout) rolePanel, rolePanelRecyclerView);

      // Lookups resume against root after the nested panel, keeping the fixed order.
      id = R.id.role_send_layout;
      LinearLayout roleSendLayout = root.findViewById(id);
      if (roleSendLayout == null) {
        break missingId;
      }

      id = R.id.send_bar_layout;
      CornerLinearLayout sendBarLayout = root.findViewById(id);
      if (sendBarLayout == null) {
        break missingId;
      }

      id = R.id.send_view;
      AppStyleButton sendView = root.findViewById(id);
      if (sendView == null) {
        break missingId;
      }

      id = R.id.text_count_view;
      TextView textCountView = root.findViewById(id);
      if (textCountView == null) {
        break missingId;
      }

      return new StoryDanmakuSendBinding((FrameLayout) root, editTextView, loadingView,
          openRolePanelView, roleAvatarView, roleNameView, binding_rolePanel, roleSendLayout,
          sendBarLayout, sendView, textCountView);
    }
    // For example, a layout lacking send_view but holding every earlier view reaches here with id
    // equal to R.id.send_view.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
