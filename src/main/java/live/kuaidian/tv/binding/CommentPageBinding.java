/*
 * Binds a comment page rooted in a FrameLayout to its children: an empty view, a list, a refresh
 * layout, an offline ViewStub, and three included sub-layouts for the section, send bar and
 * toolbar. bind checks the children in a fixed order and stops at the first one missing, throwing
 * a NullPointerException that names its resource. The section include is handed to
 * CommentSectionBinding.bind. The send bar and toolbar children are looked up here, inside their
 * own include roots, and packed into SendbarBinding and CommentToolbarBinding. The result exposes
 * every part as a public final field.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;
import live.kuaidian.tv.view.like.LikeAnimateView;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class CommentPageBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final EmptyView2 emptyView;

  public final RecyclerView recyclerView;

  public final SmoothRefreshLayout refreshLayout;

  public final CommentSectionBinding sectionBinding;

  public final SendbarBinding sendbarBinding;

  public final CommentToolbarBinding toolbarBinding;

  /**
   * Kept as a ViewStub; bind never inflates it, so its layout exists only after a caller inflates
   * the stub.
   */
  public final ViewStub offlineStub;

  private CommentPageBinding(FrameLayout rootView, EmptyView2 emptyView,
      RecyclerView recyclerView, SmoothRefreshLayout refreshLayout,
      CommentSectionBinding sectionBinding, SendbarBinding sendbarBinding,
      CommentToolbarBinding toolbarBinding, ViewStub offlineStub) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.sectionBinding = sectionBinding;
    this.sendbarBinding = sendbarBinding;
    this.toolbarBinding = toolbarBinding;
    this.offlineStub = offlineStub;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static CommentPageBinding bind(View rootView) {
    int id;
    // Each top-level lookup stores its ID in id before searching, so a break from anywhere in this
    // block reports exactly the child that was not found.
    missingId: {
      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmoothRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.section_view;
      View sectionView = rootView.findViewById(id);
      if (sectionView == null) {
        break missingId;
      }
      // Only the presence of the section root is checked here; any lookups beneath it happen
      // inside CommentSectionBinding.bind.
      CommentSectionBinding _sectionBinding = CommentSectionBinding.bind(sectionView);

      id = R.id.sendbar;
      View sendbar = rootView.findViewById(id);
      if (sendbar == null) {
        break missingId;
      }

      // Send bar views are looked up inside the included send bar layout.
      SendbarBinding _sendbarBinding = null;
      // sendbarId plays the role of id for lookups under the send bar root, so a failure names the
      // inner ID, for example like_view, rather than sendbar.
      int sendbarId;
      // A break out of this inner block skips the constructor and leaves _sendbarBinding null. The
      // null check after the block then throws; control never reaches the outer missingId path
      // from here.
      missingSendbarId: {
        sendbarId = R.id.comment_view;
        TextView commentView = sendbar.findViewById(sendbarId);
        if (commentView == null) {
          break missingSendbarId;
        }

        sendbarId = R.id.like_count_view;
        SkyStateButton likeCountView = sendbar.findViewById(sendbarId);
        if (likeCountView == null) {
          break missingSendbarId;
        }

        sendbarId = R.id.like_layout;
        LinearLayout likeLayout = sendbar.findViewById(sendbarId);
        if (likeLayout == null) {
          break missingSendbarId;
        }

        sendbarId = R.id.like_view;
        LikeAnimateView likeView = sendbar.findViewById(sendbarId);
        if (likeView == null) {
          break missingSendbarId;
        }

        sendbarId = R.id.pick_photo_view;
        AppCompatImageView pickPhotoView = sendbar.findViewById(sendbarId);
        if (pickPhotoView == null) {
          break missingSendbarId;
        }

        sendbarId = R.id.text_view;
        TextView textView = sendbar.findViewById(sendbarId);
        if (textView == null) {
          break missingSendbarId;
        }

        // The send bar include root must be a LinearLayout for this cast to succeed.
        _sendbarBinding = new SendbarBinding((LinearLayout) sendbar, commentView, likeCountView,
            likeLayout, likeView, pickPhotoView, textView);
      }
      if (_sendbarBinding == null) {
        // The name is resolved from sendbarId, the inner ID tried last, not from id, which still
        // holds sendbar.
        String missingSendbarName = sendbar.getResources().getResourceName(sendbarId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingSendbarName));
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Toolbar views are looked up inside the included toolbar layout.
      CommentToolbarBinding _toolbarBinding = null;
      int toolbarId;
      // Same pattern as the send bar: toolbarId records the last inner ID tried, and a break
      // leaves _toolbarBinding null so the check below throws.
      missingToolbarId: {
        toolbarId = R.id.avatar_view;
        SimpleDraweeView avatarView = toolbar.findViewById(toolbarId);
        if (avatarView == null) {
          break missingToolbarId;
        }

        toolbarId = R.id.close_view;
        ImageView closeView = toolbar.findViewById(toolbarId);
        if (closeView == null) {
          break missingToolbarId;
        }

        toolbarId = R.id.more;
        ImageView moreView = toolbar.findViewById(toolbarId);
        if (moreView == null) {
          break missingToolbarId;
        }

        toolbarId = R.id.name_view;
        TextView nameView = toolbar.findViewById(toolbarId);
        if (nameView == null) {
          break missingToolbarId;
        }

        toolbarId = R.id.title;
        TextView titleView = toolbar.findViewById(toolbarId);
        if (titleView == null) {
          break missingToolbarId;
        }

        toolbarId = R.id.toolbar_layout;
        FrameLayout toolbarLayout = toolbar.findViewById(toolbarId);
        if (toolbarLayout == null) {
          break missingToolbarId;
        }

        // The toolbar include root must be a FrameLayout for this cast.
        _toolbarBinding = new CommentToolbarBinding((FrameLayout) toolbar, avatarView, closeView,
            moreView, nameView, titleView, toolbarLayout);
      }
      if (_toolbarBinding == null) {
        String missingToolbarName = toolbar.getResources().getResourceName(toolbarId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingToolbarName));
      }

      // The offline stub is checked last, after both includes are bound. If it is missing, the
      // method still throws and the sub-bindings built above are discarded.
      id = R.id.view_stub_offline;
      ViewStub offlineStub = rootView.findViewById(id);
      if (offlineStub == null) {
        break missingId;
      }

      // Reached only when every top-level and inner lookup succeeded; the root cast requires a
      // FrameLayout.
      return new CommentPageBinding((FrameLayout) rootView, emptyView, recyclerView, refreshLayout,
          _sectionBinding, _sendbarBinding, _toolbarBinding, offlineStub);
    }
    // Only top-level misses arrive here. For example, if empty_view and recycler_view exist but
    // refresh_layout does not, the message names refresh_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
