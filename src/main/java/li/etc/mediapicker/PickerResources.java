/*
 * Aliases the picker's generated view, layout, color and string ids under the names its bindings
 * and adapters use. Several aliases point at one resource: cardImageItem and Media are both
 * mp_item_media, and LoadMore, loadStateItem and fullSpanItem are all mp_item_load_more. Comparing
 * a view type with any alias of a group therefore gives the same answer. The holders carry only
 * constants.
 */
package li.etc.mediapicker;

/**
 * The picker's resource ids under the names its adapters and bindings use. Layout ids double as
 * view types, so a footer row is full-span when its layout is {@link LayoutIds#fullSpanItem}.
 */
public final class PickerResources {

    public static final class ViewIds {
        public static final int actionButton = R.id.mp_action_button;
        public static final int albumContainer = R.id.mp_album_container;
        public static final int albumListLayout = R.id.mp_album_list_layout;
        public static final int captionView = R.id.mp_caption_view;
        public static final int cardLayout = R.id.mp_card_layout;
        public static final int checkView = R.id.mp_check_view;
        public static final int cornerLayout = R.id.mp_corner_layout;
        public static final int draweeView = R.id.mp_drawee_view;
        public static final int emptyView = R.id.mp_empty_view;
        public static final int folderList = R.id.mp_folder_list;
        public static final int iconView = R.id.mp_icon_view;
        public static final int imageView = R.id.mp_image_view;
        public static final int loadingContainer = R.id.mp_loading_container;
        public static final int primaryText = R.id.mp_primary_text;
        public static final int recyclerView = R.id.mp_recycler_view;
        public static final int secondaryText = R.id.mp_secondary_text;
        public static final int subtitleView = R.id.mp_subtitle_view;
        public static final int titleView = R.id.mp_title_view;
        public static final int toolbar = R.id.mp_toolbar;
        public static final int toolbarLayout = R.id.mp_toolbar_layout;
        public static final int toolbarTitle = R.id.mp_toolbar_title;
    }

    public static final class LayoutIds {
        /**
         * albumList names the activity layout, mp_activity_picker, while the album row is
         * imageItem, mp_item_album.
         */
        public static final int albumList = R.layout.mp_activity_picker;
        public static final int cardImageItem = R.layout.mp_item_media;
        public static final int cardThumb = R.layout.mp_item_thumb;
        public static final int imageItem = R.layout.mp_item_album;
        public static final int largeImage = R.layout.mp_item_large_image;
        public static final int pickerLayout = R.layout.mp_picker_layout;
        /**
         * Item is the capture cell layout, mp_item_capture.
         */
        public static final int Item = R.layout.mp_item_capture;
        public static final int Media = R.layout.mp_item_media;
        public static final int LoadMore = R.layout.mp_item_load_more;
        public static final int loadStateItem = R.layout.mp_item_load_more;
        /**
         * Same id as LoadMore and loadStateItem, so the load-more footer is the row that spans the
         * full width.
         */
        public static final int fullSpanItem = R.layout.mp_item_load_more;
    }

    public static final class Colors {
        public static final int Selected = R.color.mp_media_selected;
        public static final int UnSelected = R.color.mp_media_unselected;
        /**
         * The stroke color for a selected thumbnail, kept apart from the Selected and UnSelected
         * media colors above.
         */
        public static final int selectedStroke = R.color.mp_thumb_selected_stroke;
    }

    public static final class Strings {
        public static final int album_all = R.string.mp_album_all;
        /**
         * album_title points at mp_album_count, not at a title string.
         */
        public static final int album_title = R.string.mp_album_count;
    }
}
