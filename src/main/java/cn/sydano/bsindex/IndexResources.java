package cn.sydano.bsindex;

/**
 * The index module's resource ids under the names its classes use; each points at R.
 */
public final class IndexResources {

    public static final class Id {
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
    }

    public static final class Layout {
        public static final int fragment_warehousing = R.layout.fragment_warehousing;
    }

    public static final class string {
    }

    public static final class color {
        public static final int base_text_color_black = R.color.base_text_color_black;
    }

    public static final class array {
    }

    public static final class style {
    }

    public static final class drawable {
    }
}
