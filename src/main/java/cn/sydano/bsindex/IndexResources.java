/*
 * Re-exports resource ids of R under nested classes named like R's own (Id, Layout, string, color,
 * array, style, drawable), each constant copying the R field of the same name. These constants and
 * the R fields can be used interchangeably; renaming or removing a resource means changing the
 * matching line here as well, or the class no longer compiles.
 */
package cn.sydano.bsindex;

/**
 * The index module's resource ids under the names its classes use; each points at R.
 */
public final class IndexResources {

    /**
     * View ids, looked up with findViewById within a given view, activity or dialog.
     */
    public static final class Id {
        /**
         * Each holds the same number as its R field.
         */
        public static final int clet_order_in_expcode = R.id.clet_order_in_expcode;
        public static final int clet_order_in_shelf_code = R.id.clet_order_in_shelf_code;
        public static final int clet_order_in_userphone1 = R.id.clet_order_in_userphone1;
        public static final int et_warehous_today = R.id.et_warehous_today;
        public static final int fl_ocr = R.id.fl_ocr;
        public static final int fl_parent_view_comp = R.id.fl_parent_view_comp;
        public static final int ictv_order_in_voice = R.id.ictv_order_in_voice;
        public static final int iv_ocr = R.id.iv_ocr;
        public static final int ll_express_list = R.id.ll_express_list;
        public static final int ll_in_scan_comp = R.id.ll_in_scan_comp;
        public static final int ll_in_user_phone = R.id.ll_in_user_phone;
        public static final int ll_shelf_list = R.id.ll_shelf_list;
        public static final int sv_warehousing = R.id.sv_warehousing;
        public static final int tv_in_express_name = R.id.tv_in_express_name;
        public static final int tv_in_shelf_name = R.id.tv_in_shelf_name;
        public static final int tv_order_in_submit = R.id.tv_order_in_submit;
        // unsigned parcels and order search (NoSignActivity, OrderAdapter)
        public static final int btn_expatriate_sure = R.id.btn_expatriate_sure;
        /**
         * Generic names such as cancel, submit and root are single entries in R.id, so the same id
         * may be used in several layouts; a lookup finds the one inside the view it searches.
         */
        public static final int cancel = R.id.cancel;
        public static final int cb_search_order = R.id.cb_search_order;
        public static final int clet_editorder_phone = R.id.clet_editorder_phone;
        public static final int et_nosign_search_keyword = R.id.et_nosign_search_keyword;
        public static final int ictv_edit_order_update = R.id.ictv_edit_order_update;
        public static final int ictv_no_sign_query = R.id.ictv_no_sign_query;
        public static final int ictv_no_sign_scan = R.id.ictv_no_sign_scan;
        public static final int ictv_order_send_msg = R.id.ictv_order_send_msg;
        public static final int ictv_phone_edit = R.id.ictv_phone_edit;
        public static final int ictv_send_img = R.id.ictv_send_img;
        public static final int ictv_voice = R.id.ictv_voice;
        public static final int ll_expatriate_sure = R.id.ll_expatriate_sure;
        public static final int ll_fz_send_msg = R.id.ll_fz_send_msg;
        public static final int ll_no_sign_select1 = R.id.ll_no_sign_select1;
        public static final int ll_no_sign_select2 = R.id.ll_no_sign_select2;
        public static final int ll_no_sign_select3 = R.id.ll_no_sign_select3;
        public static final int ll_no_sign_select4 = R.id.ll_no_sign_select4;
        public static final int ll_search_item = R.id.ll_search_item;
        public static final int ll_search_type = R.id.ll_search_type;
        public static final int ll_select_status = R.id.ll_select_status;
        public static final int lv_couier = R.id.lv_couier;
        public static final int nosign_toolbar = R.id.nosign_toolbar;
        public static final int rc_no_sign = R.id.rc_no_sign;
        public static final int rl_no_sign_empty = R.id.rl_no_sign_empty;
        public static final int sr_no_sign = R.id.sr_no_sign;
        public static final int submit = R.id.submit;
        public static final int toolbar_rightbutton = R.id.toolbar_rightbutton;
        public static final int tv_add_courier = R.id.tv_add_courier;
        public static final int tv_back_reason = R.id.tv_back_reason;
        public static final int tv_expatriate = R.id.tv_expatriate;
        public static final int tv_express_companys = R.id.tv_express_companys;
        public static final int tv_no_sign_courier_name = R.id.tv_no_sign_courier_name;
        public static final int tv_no_sign_search_type = R.id.tv_no_sign_search_type;
        public static final int tv_notify_status = R.id.tv_notify_status;
        public static final int tv_retention = R.id.tv_retention;
        public static final int tv_return = R.id.tv_return;
        public static final int tv_returnSignStatus = R.id.tv_returnSignStatus;
        public static final int tv_search_express_name = R.id.tv_search_express_name;
        public static final int tv_search_express_status = R.id.tv_search_express_status;
        public static final int tv_search_order_create_time = R.id.tv_search_order_create_time;
        public static final int tv_search_order_id = R.id.tv_search_order_id;
        public static final int tv_search_order_phone = R.id.tv_search_order_phone;
        public static final int tv_search_resend = R.id.tv_search_resend;
        public static final int tv_search_sgin_order_time = R.id.tv_search_sgin_order_time;
        public static final int tv_search_shelfcode = R.id.tv_search_shelfcode;
        public static final int tv_search_sms_status = R.id.tv_search_sms_status;
        public static final int tv_sign = R.id.tv_sign;
        public static final int tv_status = R.id.tv_status;
        public static final int tv_store_days = R.id.tv_store_days;
        public static final int view_left_item = R.id.view_left_item;
        public static final int view_line2 = R.id.view_line2;
        // loose-order shelves (ShelfAdapter) and the statistics table (WarehouseTableAdapter)
        public static final int ll_shelf_list_bg = R.id.ll_shelf_list_bg;
        public static final int pms_cell_container = R.id.pms_cell_container;
        public static final int root = R.id.root;
        public static final int tv_cell_num = R.id.tv_cell_num;
        public static final int tv_shelf_bager = R.id.tv_shelf_bager;
        public static final int tv_shelf_item_title = R.id.tv_shelf_item_title;
        public static final int tv_table_header_title = R.id.tv_table_header_title;
        public static final int tv_table_left_title = R.id.tv_table_left_title;
        public static final int tv_table_left_title2 = R.id.tv_table_left_title2;
        public static final int tv_table_left_top_title = R.id.tv_table_left_top_title;
        public static final int tv_table_left_top_title2 = R.id.tv_table_left_top_title2;
        public static final int tv_total_num = R.id.tv_total_num;
    }

    public static final class Layout {
        /**
         * Layout ids, for inflating with a LayoutInflater or setContentView.
         */
        public static final int fragment_warehousing = R.layout.fragment_warehousing;
        public static final int activity_no_sign = R.layout.activity_no_sign;
        public static final int courier_dialog = R.layout.courier_dialog;
        public static final int dialog_phone_edit = R.layout.dialog_phone_edit;
        public static final int search_order_item = R.layout.search_order_item;
        public static final int search_no_notify_order_item = R.layout.search_no_notify_order_item;
        public static final int shelf_list_item = R.layout.shelf_list_item;
        public static final int warehous_left_header_item = R.layout.warehous_left_header_item;
        public static final int warehous_left_top_item = R.layout.warehous_left_top_item;
        public static final int warehous_normal_cell = R.layout.warehous_normal_cell;
        public static final int warehous_top_header_item = R.layout.warehous_top_header_item;
    }

    public static final class string {
        /**
         * String resource ids; getString turns them into text.
         */
        public static final int all_select = R.string.all_select;
        public static final int iconfont_dx = R.string.iconfont_dx;
        public static final int iconfont_wx = R.string.iconfont_wx;
        public static final int no_sign = R.string.no_sign;
        public static final int search_order_title = R.string.search_order_title;
        public static final int unselect_tips = R.string.unselect_tips;
    }

    public static final class color {
        /**
         * Ids of colour resources, not colour values; they must go through getResources().getColor
         * before being used as a colour.
         */
        public static final int base_text_color_black = R.color.base_text_color_black;
        public static final int base_color = R.color.base_color;
        public static final int bgColor_alert_button_press = R.color.bgColor_alert_button_press;
        public static final int color_22d2b4 = R.color.color_22d2b4;
        public static final int color_888888 = R.color.color_888888;
        public static final int color_eeeeee = R.color.color_eeeeee;
        public static final int color_f0f0f0 = R.color.color_f0f0f0;
        public static final int slateblue = R.color.slateblue;
        public static final int white = R.color.white;
    }

    public static final class array {
        /**
         * Array resource ids, read with the Resources getter that matches the array's type.
         */
        public static final int day_num = R.array.day_num;
        public static final int exp_status = R.array.exp_status;
        public static final int notify_status = R.array.notify_status;
    }

    public static final class style {
        /**
         * Style resource ids, usable wherever Android takes a style or theme id.
         */
        public static final int dialog = R.style.dialog;
        public static final int dialogWindowAnim = R.style.dialogWindowAnim;
    }

    public static final class drawable {
        /**
         * Drawable ids, usable with setBackgroundResource or setImageResource.
         */
        public static final int login_button = R.drawable.login_button;
        public static final int login_button_unclick = R.drawable.login_button_unclick;
    }
}
