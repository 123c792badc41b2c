package li.etc.skywidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Widget that shows a TextView which can be collapsed and expanded by clicking a toggle view included in
 * the Widget.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    /** The View displaying the expandable text */
    protected TextView textView;
    /** The expand/collapse toggle */
    protected View toggleView;
    /**
     * Listener for callback events when the expanded state changes.
     */
    private OnExpandStateChangeListener listener;

    /**
     * When not null, each toggle stores the new expanded value under position.
     */
    private SparseBooleanArray checkedStates;
    private int position;
    /** The height of the full text */
    private int fullTextHeight;
    /** Icon Indicator */
    private ExpandIndicator indicator;
    /** Flags */
    private boolean animate, expanded = true, needsMeasure;
    /** Line limit, view ids and values used for setting the height */
    private int maxCollapsedLines, collapseOffset, textViewId, toggleViewId, expandedHeight;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults first; readAttributes then sets the attribute value or the same default.
        textViewId = AppResources.Defaults.textViewId;
        toggleViewId = AppResources.Defaults.toggleViewId;
        readAttributes(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textViewId = AppResources.Defaults.textViewId;
        toggleViewId = AppResources.Defaults.toggleViewId;
        readAttributes(attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    /**
     * <p>
     * Initializes the TypedArray values
     * </p>
     *
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.ExpandableTextView);

        maxCollapsedLines = attributes.getInt(AppResources.Styleable.ExpandableTextView_maxCollapsedLines, 8);
        textViewId = attributes.getResourceId(AppResources.Styleable.ExpandableTextView_textViewId, AppResources.Defaults.textViewId);
        toggleViewId = attributes.getResourceId(AppResources.Styleable.ExpandableTextView_toggleViewId, AppResources.Defaults.toggleViewId);
        animate = attributes.getBoolean(AppResources.Styleable.ExpandableTextView_animate, true);
        indicator = createIndicator(attributes);
        attributes.recycle();

        setOrientation(LinearLayout.VERTICAL);

        // Hidden until setText gives non-empty text; the layout editor shows it right away.
        if (isInEditMode()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

    }

    /**
     * <p>
     * Creates the correct type of indicator based on the TypedArray values.
     * </p>
     *
     * @param attributes the TypedArray containing the indicator values
     * @return ExpandIndicator based on the indicator type attribute.
     */
    private static ExpandIndicator createIndicator(TypedArray attributes) {
        // 0 selects the image indicator and is the default, 1 the text indicator; any other value
        // throws.
        final int indicatorType = attributes.getInt(AppResources.Styleable.ExpandableTextView_expandToggleType, 0);

        switch (indicatorType) {
            case 0:
                Drawable toggleDrawable = attributes.getDrawable(AppResources.Styleable.ExpandableTextView_expandIndicator);
                Drawable toggleBackground = attributes.getDrawable(AppResources.Styleable.ExpandableTextView_collapseIndicator);

                // Plain colour drawables stand in when an indicator drawable is missing, so the
                // button always shows one.
                if (toggleDrawable == null) {
                    toggleDrawable = new ColorDrawable(Color.BLUE);
                }
                if (toggleBackground == null) {
                    toggleBackground = new ColorDrawable(Color.RED);
                }
                return new ImageIndicator(toggleDrawable, toggleBackground);
            case 1:
                String moreLabel = attributes.getString(AppResources.Styleable.ExpandableTextView_expandIndicator);
                String lessLabel = attributes.getString(AppResources.Styleable.ExpandableTextView_collapseIndicator);

                return new TextIndicator(moreLabel, lessLabel);
        }

        throw new IllegalStateException("Must be of enum: ExpandableTextView_expandToggleType, one of EXPAND_INDICATOR_IMAGE_BUTTON or EXPAND_INDICATOR_TEXT_VIEW.");
    }

    /**
     * Override setOrientation to reject a Horizontal orientation; only Vertical is supported.
     */
    @Override
    public void setOrientation(int orientation) {
        // Also called from readAttributes with VERTICAL; only HORIZONTAL is refused.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }

        super.setOrientation(orientation);
    }

    /**
     * <p>
     * The click listener toggles the expanded state of the TextView. This click listener is attached to
     * the ToggleView.
     * </p>
     * <p>
     * Sets the height for either the collapsed or the expanded state.
     * </p>
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The toggle is visible only when the text exceeds maxCollapsedLines, so clicks do nothing
        // otherwise.
        if (toggleView.getVisibility() != View.VISIBLE) return;
        expanded = !expanded;
        indicator.setExpanded(expanded);
        if (checkedStates != null) {
            checkedStates.put(position, expanded);
        }
        // Height of everything but the text, taken before the heights change.
        int heightWithoutText = (getHeight() - textView.getHeight());
        if (expanded) {
            // expandedHeight is the height measured with the line cap, so this restores the capped
            // view.
            setViewHeight(this, expandedHeight);
        } else {
            int shrinkHeight = fullTextHeight + heightWithoutText;
            setViewHeight(this, shrinkHeight);
        }
        // The listener gets !expanded, true when the full text is shown.
        if (null != listener) listener.onExpandStateChanged(textView, !expanded);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the children are not looked up and no click listener is set.
        if (isInEditMode()) return;

        // Both ids must resolve to children; otherwise the calls below throw NullPointerException.
        textView = findViewById(textViewId);
        toggleView = findViewById(toggleViewId);

        // The toggle must be an ImageButton for the image indicator or a TextView for the text
        // one; other types fail the cast.
        indicator.setView(toggleView);
        indicator.setExpanded(expanded);
        toggleView.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If this TextView needs measuring and isn't Gone, we will need to make space for the toggleView
        if (needsMeasure && getVisibility() != View.GONE) {
            // Set by setText, so the line check runs once per text change.
            needsMeasure = false;

            // Reset Max Lines and Hide ToggleView if present
            toggleView.setVisibility(View.GONE);
            // Uncapped, so getLineCount reports every line of the text.
            textView.setMaxLines(Integer.MAX_VALUE);

            // Will do initial measuring and return if it is not needed.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Short text keeps the toggle gone and the first measurement.
            if (textView.getLineCount() <= maxCollapsedLines) return;

            final int textPadding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
            // Top of the line after the last equals the text's bottom: 10 lines of 20 px plus 8 px
            // padding give 208.
            fullTextHeight = textPadding + textView.getLayout().getLineTop(textView.getLineCount());
            // While expanded is true the text is capped at maxCollapsedLines; otherwise all lines
            // stay.
            if (expanded) textView.setMaxLines(maxCollapsedLines);

            toggleView.setVisibility(View.VISIBLE);

            // Measures again with changes
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (expanded) {
                // Update the collapse offset once the TextView has been laid out.
                textView.post(this::updateCollapseOffset);
                expandedHeight = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void updateCollapseOffset() {
        // Height of everything but the text, e.g. 300 - 252 = 48; setViewHeight keeps that room
        // free.
        collapseOffset = getHeight() - textView.getHeight();
    }

    /**
     * <p>
     * Listener for listening to events when this widget is either expanded or collapsed.
     * </p>
     */
    public interface OnExpandStateChangeListener {
        /**
         * Called when the expanded state has changed
         *
         * @param textView         - TextView being expanded/collapsed
         * @param isExpanded whether the TextView is now expanded or not
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * <p>
     * The Max Lines a TextView can show before shrinking.
     * </p>
     *
     * @param maxLines The maximum number of lines shown while collapsed.
     */
    public void setMaxCollapsedLines(int maxLines) {
        // Takes effect on the next measure after setText.
        maxCollapsedLines = maxLines;
    }

    /**
     * <p>
     * The text of the TextView that expands and collapses
     * </p>
     *
     * @return The text shown in this widget, or an empty string if there is no TextView.
     */
    public CharSequence getText() {
        return textView == null ? "" : textView.getText();
    }

    /**
     * Sets the text and hides this widget if the text is empty.
     *
     * @param text The new text to show in this layout
     */
    public void setText(CharSequence text) {
        // Set before requestLayout so the next onMeasure redoes the line check.
        needsMeasure = true;
        textView.setText(text);
        // Null or empty text hides the whole widget.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);

        clearAnimation();
        // Clears a fixed height left by earlier toggles; needs layout params, so the view must
        // already be in a parent.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        requestLayout();
    }

    /**
     * Listener for when the expanded state changes.
     */
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * <p>
     * Sets the height of the given View and limits the max height of the TextView accordingly
     * </p>
     *
     * @param targetView the View to alter
     * @param height     new height to set
     */
    private void setViewHeight(View targetView, int height) {
        targetView.getLayoutParams().height = height;
        // E.g. height 500 and collapseOffset 48 limit the text to 452 px.
        textView.setMaxHeight(height - collapseOffset);
        targetView.requestLayout();
    }

    /**
     * <p>
     * Used for altering the ExpandToggle based on the two states, collapsed and expanded, that this
     * widget can be.
     * </p>
     */
    interface ExpandIndicator {
        void setExpanded(boolean isExpanded);

        void setView(View view);
    }

    /**
     * <p>
     * Uses a TextView's Text property to indicate what state the widget is in.
     * </p>
     */
    static final class TextIndicator implements ExpandIndicator {
        private final String expandText;
        private final String collapseText;
        private TextView textView;


        public TextIndicator(String expandText, String collapseText) {
            this.expandText = expandText;
            this.collapseText = collapseText;
        }

        @Override
        public final void setExpanded(boolean isExpanded) {
            textView.setText(isExpanded ? expandText : collapseText);
        }

        @Override
        public final void setView(View view) {
            this.textView = (TextView) view;
        }
    }

    /**
     * <p>
     * Uses an ImageButton to indicate by dynamically changing the drawable to the correct assets
     * </p>
     */
    static final class ImageIndicator implements ExpandIndicator {
        private final Drawable expandDrawable;
        private final Drawable collapseDrawable;
        private ImageButton imageButton;

        public ImageIndicator(Drawable expandDrawable, Drawable collapseDrawable) {
            this.expandDrawable = expandDrawable;
            this.collapseDrawable = collapseDrawable;
        }

        @Override
        public final void setExpanded(boolean isExpanded) {
            imageButton.setImageDrawable(isExpanded ? expandDrawable : collapseDrawable);
        }

        @Override
        public final void setView(View view) {
            this.imageButton = (ImageButton) view;
        }
    }

}
