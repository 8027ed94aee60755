package android.support.a;

public final class R {
    public static final class attr {
        public static final int alpha = 2130968647;
        public static final int font = 2130968856;
        public static final int fontProviderAuthority = 2130968858;
        public static final int fontProviderCerts = 2130968859;
        public static final int fontProviderFetchStrategy = 2130968860;
        public static final int fontProviderFetchTimeout = 2130968861;
        public static final int fontProviderPackage = 2130968862;
        public static final int fontProviderQuery = 2130968863;
        public static final int fontStyle = 2130968864;
        public static final int fontVariationSettings = 2130968865;
        public static final int fontWeight = 2130968866;
        public static final int ttcIndex = 2130969616;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165265;
        public static final int compat_button_inset_vertical_material = 2131165266;
        public static final int compat_button_padding_horizontal_material = 2131165267;
        public static final int compat_button_padding_vertical_material = 2131165268;
        public static final int compat_control_corner_material = 2131165269;
        public static final int compat_notification_large_icon_max_height = 2131165270;
        public static final int compat_notification_large_icon_max_width = 2131165271;
        public static final int notification_action_icon_size = 2131165451;
        public static final int notification_action_text_size = 2131165452;
        public static final int notification_big_circle_margin = 2131165453;
        public static final int notification_content_margin_start = 2131165454;
        public static final int notification_large_icon_height = 2131165455;
        public static final int notification_large_icon_width = 2131165456;
        public static final int notification_main_column_padding_top = 2131165457;
        public static final int notification_media_narrow_margin = 2131165458;
        public static final int notification_right_icon_size = 2131165459;
        public static final int notification_right_side_padding_top = 2131165460;
        public static final int notification_small_icon_background_padding = 2131165461;
        public static final int notification_small_icon_size_as_large = 2131165462;
        public static final int notification_subtext_size = 2131165463;
        public static final int notification_top_pad = 2131165464;
        public static final int notification_top_pad_large_text = 2131165465;
    }

    public static final class id {
        public static final int action_container = 2131296287;
        public static final int action_divider = 2131296289;
        public static final int action_image = 2131296290;
        public static final int action_text = 2131296296;
        public static final int actions = 2131296297;
        public static final int async = 2131296312;
        public static final int blocking = 2131296319;
        public static final int chronometer = 2131296377;
        public static final int forever = 2131296482;
        public static final int icon = 2131296521;
        public static final int icon_group = 2131296522;
        public static final int info = 2131296580;
        public static final int italic = 2131296601;
        public static final int line1 = 2131296630;
        public static final int line3 = 2131296631;
        public static final int normal = 2131296732;
        public static final int notification_background = 2131296735;
        public static final int notification_main_column = 2131296736;
        public static final int notification_main_column_container = 2131296737;
        public static final int right_icon = 2131296811;
        public static final int right_side = 2131296813;
        public static final int text = 2131296918;
        public static final int text2 = 2131296919;
        public static final int time = 2131296935;
        public static final int title = 2131296938;
        public static final int tag_transition_group = 2131296914;
        public static final int tag_unhandled_key_event_manager = 2131296915;
        public static final int tag_unhandled_key_listeners = 2131296916;
    }

    public static final class styleable {
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968647};
        public static final int ColorStateListItem_alpha = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
                2130968858, 2130968859, 2130968860, 2130968861,
                2130968862, 2130968863    };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2130968856, 2130968864, 2130968865,
                2130968866, 2130969616        };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051        };
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
    }
}
