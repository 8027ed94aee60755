/*
 * Groups R ids into nested holder classes by resource kind, so other code can reach them through
 * one class. Each field holds the same value as the R field it is assigned from. Nothing here
 * loads or checks the resources.
 */
package cn.sydano.bsbase;

/**
 * The base module's resource ids under the names its classes use; each points at R.
 */
public final class AppResources {

    /**
     * Layout ids for the dialogs, the spinner item, the loading view, the toast and the scan
     * fragment layout fragment_sacn_zbar.
     */
    public static final class LayoutIds {
        public static final int dialog_back_reason_list_item = R.layout.dialog_back_reason_list_item;
        public static final int dialog_list_item = R.layout.dialog_list_item;
        public static final int dialog_waiting = R.layout.dialog_waiting;
        public static final int fragment_sacn_zbar = R.layout.fragment_sacn_zbar;
        public static final int item_spinner = R.layout.item_spinner;
        public static final int loading_view = R.layout.loading_view;
        public static final int toast_layout = R.layout.toast_layout;
    }

    /**
     * View ids from the layouts above; these are plain ints, so findViewById returns null when the
     * current layout lacks the view.
     */
    public static final class ViewIds {
        public static final int content = R.id.content;
        public static final int iNavBack = R.id.iNavBack;
        public static final int ictv_rescan = R.id.ictv_rescan;
        public static final int ictv_torch = R.id.ictv_torch;
        public static final int iv_waiting_img = R.id.iv_waiting_img;
        public static final int ll_search_item = R.id.ll_search_item;
        public static final int ll_spinner_item = R.id.ll_spinner_item;
        public static final int loading_text = R.id.loading_text;
        public static final int title = R.id.title;
        public static final int toast_icon = R.id.toast_icon;
        public static final int toast_text = R.id.toast_text;
        public static final int toolbar_rightbutton = R.id.toolbar_rightbutton;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int tv_ExpStatus = R.id.tv_ExpStatus;
        public static final int tv_item_spinner = R.id.tv_item_spinner;
        public static final int zbarview = R.id.zbarview;
    }

    /**
     * String ids, including the iconfont_ texts shown by icon-font views.
     */
    public static final class StringIds {
        public static final int error = R.string.error;
        public static final int iconfont_back = R.string.iconfont_back;
        public static final int iconfont_torch_off = R.string.iconfont_torch_off;
        public static final int iconfont_torch_on = R.string.iconfont_torch_on;
        public static final int permission_apply = R.string.permission_apply;
        public static final int success = R.string.success;
    }

    /**
     * Color ids; resolve them against a Context, because these ints are resource ids and not color
     * values.
     */
    public static final class ColorIds {
        public static final int base_text_color_black = R.color.base_text_color_black;
        public static final int colorBack = R.color.colorBack;
        public static final int home_toolbar_bg = R.color.home_toolbar_bg;
        public static final int white = R.color.white;
    }

    /**
     * Drawable ids for the toast frames.
     */
    public static final class DrawableIds {
        public static final int shape_toast_frame = R.drawable.shape_toast_frame;
        public static final int toast_frame = R.drawable.toast_frame;
    }

    /**
     * Raw resource id: read as a stream, not parsed by the resource system.
     */
    public static final class RawIds {
        public static final int zxing_beep = R.raw.zxing_beep;
    }

    /**
     * Animation ids, ready for AnimationLoader.loadAnimation.
     */
    public static final class Anims {
        public static final int modal_in = R.anim.modal_in;
        public static final int modal_out = R.anim.modal_out;
    }

    /**
     * Styles and StyleIds both expose R.style.dialog, so either name gives the same id.
     */
    public static final class Styles {
        public static final int alert_dialog = R.style.alert_dialog;
        public static final int dialog = R.style.dialog;
    }

    public static final class StyleIds {
        public static final int dialog = R.style.dialog;
    }
}
