package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

/**
 * Holds typed references to the views of a FrameLayout-rooted layout with an avatar, three bind
 * rows (mobile, QQ, Weixin), each pairing a FrameLayout with a SkyButton, a user code button, a
 * SkyStateButton and a toolbar. Only the static bind method can build one, because the constructor
 * is private. bind checks that every child exists before anything is stored, so a returned binding
 * never holds a null view. getRoot returns the root object that was passed in.
 */
public final class AccountBindBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final FrameLayout bindMobileLayout;

  @NonNull
  public final SkyButton bindMobileTextView;

  @NonNull
  public final FrameLayout bindQqLayout;

  @NonNull
  public final SkyButton bindQqTextView;

  @NonNull
  public final FrameLayout bindWeixinLayout;

  @NonNull
  public final SkyButton bindWeixinTextView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final SkyStateButton suicideView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SkyButton userCodeView;

  /**
   * Copies the references as given; bind is its only caller, and bind has already rejected any
   * null.
   */
  private AccountBindBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView avatarView,
      @NonNull FrameLayout bindMobileLayout, @NonNull SkyButton bindMobileTextView,
      @NonNull FrameLayout bindQqLayout, @NonNull SkyButton bindQqTextView,
      @NonNull FrameLayout bindWeixinLayout, @NonNull SkyButton bindWeixinTextView,
      @NonNull LinearLayout contentLayout, @NonNull SkyStateButton suicideView,
      @NonNull Toolbar toolbar, @NonNull SkyButton userCodeView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.bindMobileLayout = bindMobileLayout;
    this.bindMobileTextView = bindMobileTextView;
    this.bindQqLayout = bindQqLayout;
    this.bindQqTextView = bindQqTextView;
    this.bindWeixinLayout = bindWeixinLayout;
    this.bindWeixinTextView = bindWeixinTextView;
    this.contentLayout = contentLayout;
    this.suicideView = suicideView;
    this.toolbar = toolbar;
    this.userCodeView = userCodeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in field order with findViewById over the whole subtree and stops at the
   * first null. For example, if bind_qq_layout is missing, bind_qq_text_view and every later view
   * are never searched, and the error names bind_qq_layout.
   */
  @NonNull
  public static AccountBindBinding bind(@NonNull View rootView) {
    // Always holds the ID last searched, which is what the error message reports after a break.
    int id;
    // Each failed lookup breaks out of this labelled block; the block itself finishes only by
    // returning.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.bind_mobile_layout;
      FrameLayout bindMobileLayout = rootView.findViewById(id);
      if (bindMobileLayout == null) {
        break missingId;
      }

      id = R.id.bind_mobile_text_view;
      SkyButton bindMobileTextView = rootView.findViewById(id);
      if (bindMobileTextView == null) {
        break missingId;
      }

      id = R.id.bind_qq_layout;
      FrameLayout bindQqLayout = rootView.findViewById(id);
      if (bindQqLayout == null) {
        break missingId;
      }

      id = R.id.bind_qq_text_view;
      SkyButton bindQqTextView = rootView.findViewById(id);
      if (bindQqTextView == null) {
        break missingId;
      }

      id = R.id.bind_weixin_layout;
      FrameLayout bindWeixinLayout = rootView.findViewById(id);
      if (bindWeixinLayout == null) {
        break missingId;
      }

      id = R.id.bind_weixin_text_view;
      SkyButton bindWeixinTextView = rootView.findViewById(id);
      if (bindWeixinTextView == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.suicide_view;
      // Unlike the other buttons here this one is typed SkyStateButton, so a view with this ID of
      // another class fails the assignment at runtime.
      SkyStateButton suicideView = rootView.findViewById(id);
      if (suicideView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_code_view;
      SkyButton userCodeView = rootView.findViewById(id);
      if (userCodeView == null) {
        break missingId;
      }

      // The cast to FrameLayout comes after all lookups, so a root of another type throws
      // ClassCastException only once every child has been found.
      return new AccountBindBinding((FrameLayout) rootView, avatarView, bindMobileLayout,
          bindMobileTextView, bindQqLayout, bindQqTextView, bindWeixinLayout, bindWeixinTextView,
          contentLayout, suicideView, toolbar, userCodeView);
    }
    // Converts the numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
