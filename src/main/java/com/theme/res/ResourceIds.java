/*
 * Exposes the theme's action sheet dialog style, its popup menu and menu item layouts and its grey
 * text color as int constants, each read from the generated R and grouped by resource kind.
 */
package com.theme.res;

import com.crucio.theme.R;

/**
 * The theme's dialog and menu resources, taken from the generated R.
 */
public final class ResourceIds {

    public static final class Styles {
        public static final int actionSheet = R.style.ActionSheetDialog;
    }

    public static final class Layouts {
        /**
         * Shares the name actionSheet with the style above; only the holder, Layouts or Styles,
         * tells the layout from the style.
         */
        public static final int actionSheet = R.layout.app_dialog_action_sheet;
        public static final int menu = R.layout.popup_menu_layout;
        public static final int menuItem = R.layout.popup_menu_item;
    }

    public static final class Colors {
        public static final int textGrey = R.color.theme_text_grey;
    }
}
