/*
 * Exposes the theme's large and small button text appearance styles as int constants under Style,
 * read from the generated R.
 */
package com.theme.resources;

import com.crucio.theme.R;

/**
 * The theme's button text appearances, taken from the generated R.
 */
public final class ResourceIds {

    public static final class Style {
        public static final int buttonTextLarge = R.style.ThemeButtonTextLarge;
        public static final int buttonTextSmall = R.style.ThemeButtonTextSmall;
    }
}
