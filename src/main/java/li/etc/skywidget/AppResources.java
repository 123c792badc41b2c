/*
 * Re-exports generated R ids as public static fields: Styleable groups each view's attribute array
 * with its attribute indexes, and Defaults holds two view ids. Each int[] lists the attribute ids
 * that obtainStyledAttributes takes. Each int beside it is the position of one attribute in the
 * TypedArray that call returns, so it is meaningful only with that same array.
 */
package li.etc.skywidget;

/**
 * The skywidget views' resource ids, taken from the generated R.
 */
public final class AppResources {

    /**
     * Every name outside the SkyButton group follows R's Styleable_attribute pattern, so the
     * prefix tells which array an index belongs to.
     */
    public static final class Styleable {
        /**
         * Passing this array to obtainStyledAttributes yields a TypedArray with one slot per
         * listed attribute, and the six indexes below address those slots.
         */
        public static final int[] CardViewLayout = R.styleable.CardViewLayout;
        /**
         * An attribute that a layout leaves out is absent from the TypedArray, and a getter called
         * with this index then returns the default value the caller passes in.
         */
        public static final int CardViewLayout_aspectRatio = R.styleable.CardViewLayout_aspectRatio;
        public static final int CardViewLayout_borderColor = R.styleable.CardViewLayout_borderColor;
        public static final int CardViewLayout_borderWidth = R.styleable.CardViewLayout_borderWidth;
        public static final int CardViewLayout_colorFrom = R.styleable.CardViewLayout_colorFrom;
        public static final int CardViewLayout_colorTo = R.styleable.CardViewLayout_colorTo;
        public static final int CardViewLayout_radius = R.styleable.CardViewLayout_radius;

        public static final int[] CornerViewLayout = R.styleable.CornerViewLayout;
        /**
         * CornerViewLayout has its own aspectRatio index. It need not equal
         * CardViewLayout_aspectRatio, because each index counts positions in its own array.
         */
        public static final int CornerViewLayout_aspectRatio = R.styleable.CornerViewLayout_aspectRatio;
        public static final int CornerViewLayout_backgroundColor = R.styleable.CornerViewLayout_backgroundColor;
        public static final int CornerViewLayout_cornerRadius = R.styleable.CornerViewLayout_cornerRadius;
        /**
         * There is one index per corner, so each corner is read from the TypedArray on its own.
         */
        public static final int CornerViewLayout_drawLeftBottom = R.styleable.CornerViewLayout_drawLeftBottom;
        public static final int CornerViewLayout_drawLeftTop = R.styleable.CornerViewLayout_drawLeftTop;
        public static final int CornerViewLayout_drawRightBottom = R.styleable.CornerViewLayout_drawRightBottom;
        public static final int CornerViewLayout_drawRightTop = R.styleable.CornerViewLayout_drawRightTop;
        public static final int CornerViewLayout_rippleColor = R.styleable.CornerViewLayout_rippleColor;

        /**
         * textViewId and toggleViewId index attributes that name child views. A layout may leave
         * them out, since Defaults covers that case.
         */
        public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;
        public static final int ExpandableTextView_animate = R.styleable.ExpandableTextView_animate;
        public static final int ExpandableTextView_collapseIndicator = R.styleable.ExpandableTextView_collapseIndicator;
        public static final int ExpandableTextView_expandIndicator = R.styleable.ExpandableTextView_expandIndicator;
        public static final int ExpandableTextView_expandToggleType = R.styleable.ExpandableTextView_expandToggleType;
        public static final int ExpandableTextView_maxCollapsedLines = R.styleable.ExpandableTextView_maxCollapsedLines;
        public static final int ExpandableTextView_textViewId = R.styleable.ExpandableTextView_textViewId;
        public static final int ExpandableTextView_toggleViewId = R.styleable.ExpandableTextView_toggleViewId;

        /**
         * A styleable with a single attribute: the array and the one index that reads it.
         */
        public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
        public static final int MaxHeightScrollView_maxHeight = R.styleable.MaxHeightScrollView_maxHeight;

        /**
         * Two indexes, both read from the TypedArray obtained with the StrokedTextView array.
         */
        public static final int[] StrokedTextView = R.styleable.StrokedTextView;
        public static final int StrokedTextView_strokeColor = R.styleable.StrokedTextView_strokeColor;
        public static final int StrokedTextView_strokeWidth = R.styleable.StrokedTextView_strokeWidth;

        /**
         * Background, stroke and text each have a plain index plus further ones named after view
         * states. All of them are separate attributes of the SkyStateButton array.
         */
        public static final int[] SkyStateButton = R.styleable.SkyStateButton;
        public static final int SkyStateButton_backgroundActivatedColor = R.styleable.SkyStateButton_backgroundActivatedColor;
        public static final int SkyStateButton_backgroundCheckedColor = R.styleable.SkyStateButton_backgroundCheckedColor;
        public static final int SkyStateButton_backgroundColor = R.styleable.SkyStateButton_backgroundColor;
        public static final int SkyStateButton_backgroundDisabledColor = R.styleable.SkyStateButton_backgroundDisabledColor;
        public static final int SkyStateButton_backgroundSelectedColor = R.styleable.SkyStateButton_backgroundSelectedColor;
        public static final int SkyStateButton_cornerRadius = R.styleable.SkyStateButton_cornerRadius;
        public static final int SkyStateButton_hasStateTint = R.styleable.SkyStateButton_hasStateTint;
        public static final int SkyStateButton_pressedColor = R.styleable.SkyStateButton_pressedColor;
        public static final int SkyStateButton_strokeActivatedColor = R.styleable.SkyStateButton_strokeActivatedColor;
        public static final int SkyStateButton_strokeCheckedColor = R.styleable.SkyStateButton_strokeCheckedColor;
        public static final int SkyStateButton_strokeColor = R.styleable.SkyStateButton_strokeColor;
        public static final int SkyStateButton_strokeDisabledColor = R.styleable.SkyStateButton_strokeDisabledColor;
        public static final int SkyStateButton_strokePressedColor = R.styleable.SkyStateButton_strokePressedColor;
        public static final int SkyStateButton_strokeSelectedColor = R.styleable.SkyStateButton_strokeSelectedColor;
        public static final int SkyStateButton_strokeWidth = R.styleable.SkyStateButton_strokeWidth;
        public static final int SkyStateButton_textActivatedColor = R.styleable.SkyStateButton_textActivatedColor;
        public static final int SkyStateButton_textCheckedColor = R.styleable.SkyStateButton_textCheckedColor;
        public static final int SkyStateButton_textColor = R.styleable.SkyStateButton_textColor;
        public static final int SkyStateButton_textDisabledColor = R.styleable.SkyStateButton_textDisabledColor;
        public static final int SkyStateButton_textPressedColor = R.styleable.SkyStateButton_textPressedColor;
        public static final int SkyStateButton_textSelectedColor = R.styleable.SkyStateButton_textSelectedColor;

        /**
         * These share the attribute names of SkyStateButton, but the indexes count positions in
         * the SkyStateImageView array. The two groups can't be swapped even where the names match.
         */
        public static final int[] SkyStateImageView = R.styleable.SkyStateImageView;
        public static final int SkyStateImageView_backgroundActivatedColor = R.styleable.SkyStateImageView_backgroundActivatedColor;
        public static final int SkyStateImageView_backgroundCheckedColor = R.styleable.SkyStateImageView_backgroundCheckedColor;
        public static final int SkyStateImageView_backgroundColor = R.styleable.SkyStateImageView_backgroundColor;
        public static final int SkyStateImageView_backgroundDisabledColor = R.styleable.SkyStateImageView_backgroundDisabledColor;
        public static final int SkyStateImageView_backgroundSelectedColor = R.styleable.SkyStateImageView_backgroundSelectedColor;
        public static final int SkyStateImageView_cornerRadius = R.styleable.SkyStateImageView_cornerRadius;
        public static final int SkyStateImageView_hasStateTint = R.styleable.SkyStateImageView_hasStateTint;
        public static final int SkyStateImageView_pressedColor = R.styleable.SkyStateImageView_pressedColor;
        public static final int SkyStateImageView_strokeActivatedColor = R.styleable.SkyStateImageView_strokeActivatedColor;
        public static final int SkyStateImageView_strokeCheckedColor = R.styleable.SkyStateImageView_strokeCheckedColor;
        public static final int SkyStateImageView_strokeColor = R.styleable.SkyStateImageView_strokeColor;
        public static final int SkyStateImageView_strokeDisabledColor = R.styleable.SkyStateImageView_strokeDisabledColor;
        public static final int SkyStateImageView_strokePressedColor = R.styleable.SkyStateImageView_strokePressedColor;
        public static final int SkyStateImageView_strokeSelectedColor = R.styleable.SkyStateImageView_strokeSelectedColor;
        public static final int SkyStateImageView_strokeWidth = R.styleable.SkyStateImageView_strokeWidth;

        // SkyButton reads these by their bare attribute names
        public static final int[] SkyButton = R.styleable.SkyButton;
        /**
         * These hold the same values as R.styleable.SkyButton_leftIcon and the rest, only with the
         * prefix dropped; they still index the SkyButton array and no other.
         */
        public static final int leftIcon = R.styleable.SkyButton_leftIcon;
        public static final int rightIcon = R.styleable.SkyButton_rightIcon;
        public static final int iconTint = R.styleable.SkyButton_iconTint;
        public static final int rightIconTint = R.styleable.SkyButton_rightIconTint;
        public static final int iconWidth = R.styleable.SkyButton_iconWidth;
        public static final int iconHeight = R.styleable.SkyButton_iconHeight;
        public static final int rightIconWidth = R.styleable.SkyButton_rightIconWidth;
        public static final int rightIconHeight = R.styleable.SkyButton_rightIconHeight;
        public static final int iconGravity = R.styleable.SkyButton_iconGravity;
        public static final int iconMode = R.styleable.SkyButton_iconMode;
        public static final int disableIcon = R.styleable.SkyButton_disableIcon;
        public static final int textAutoCenter = R.styleable.SkyButton_textAutoCenter;
        /**
         * Indexes the framework attribute android:includeFontPadding as listed in the SkyButton
         * styleable; R spells such entries with an _android_ infix.
         */
        public static final int includeFontPadding = R.styleable.SkyButton_android_includeFontPadding;
    }

    /** The child ids ExpandableTextView looks up when the layout names none. */
    public static final class Defaults {
        /**
         * Ids from this module's R.id. A layout that omits textViewId or toggleViewId must give
         * its children exactly these ids for the lookup to find them.
         */
        public static final int textViewId = R.id.expandable_text;
        public static final int toggleViewId = R.id.expand_collapse;
    }
}
