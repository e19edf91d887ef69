package com.parse;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f0401b9;
        public static final int fontProviderAuthority = 0x7f0401bb;
        public static final int fontProviderCerts = 0x7f0401bc;
        public static final int fontProviderFetchStrategy = 0x7f0401bd;
        public static final int fontProviderFetchTimeout = 0x7f0401be;
        public static final int fontProviderPackage = 0x7f0401bf;
        public static final int fontProviderQuery = 0x7f0401c0;
        public static final int fontStyle = 0x7f0401c2;
        public static final int fontWeight = 0x7f0401c4;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0600e4;
        public static final int notification_icon_bg_color = 0x7f0600e5;
        public static final int ripple_material_light = 0x7f0600f2;
        public static final int secondary_text_default_material_light = 0x7f0600f4;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0700aa;
        public static final int compat_button_inset_vertical_material = 0x7f0700ab;
        public static final int compat_button_padding_horizontal_material = 0x7f0700ac;
        public static final int compat_button_padding_vertical_material = 0x7f0700ad;
        public static final int compat_control_corner_material = 0x7f0700ae;
        public static final int notification_action_icon_size = 0x7f0701e3;
        public static final int notification_action_text_size = 0x7f0701e4;
        public static final int notification_big_circle_margin = 0x7f0701e5;
        public static final int notification_content_margin_start = 0x7f0701e6;
        public static final int notification_large_icon_height = 0x7f0701e7;
        public static final int notification_large_icon_width = 0x7f0701e8;
        public static final int notification_main_column_padding_top = 0x7f0701e9;
        public static final int notification_media_narrow_margin = 0x7f0701ea;
        public static final int notification_right_icon_size = 0x7f0701eb;
        public static final int notification_right_side_padding_top = 0x7f0701ec;
        public static final int notification_small_icon_background_padding = 0x7f0701ed;
        public static final int notification_small_icon_size_as_large = 0x7f0701ee;
        public static final int notification_subtext_size = 0x7f0701ef;
        public static final int notification_top_pad = 0x7f0701f0;
        public static final int notification_top_pad_large_text = 0x7f0701f1;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0800ff;
        public static final int notification_bg = 0x7f080100;
        public static final int notification_bg_low = 0x7f080101;
        public static final int notification_bg_low_normal = 0x7f080102;
        public static final int notification_bg_low_pressed = 0x7f080103;
        public static final int notification_bg_normal = 0x7f080104;
        public static final int notification_bg_normal_pressed = 0x7f080105;
        public static final int notification_icon_background = 0x7f080106;
        public static final int notification_template_icon_bg = 0x7f080107;
        public static final int notification_template_icon_low_bg = 0x7f080108;
        public static final int notification_tile_bg = 0x7f080109;
        public static final int notify_panel_notification_icon_bg = 0x7f08010a;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 0x7f09003b;
        public static final int action_divider = 0x7f09003d;
        public static final int action_image = 0x7f09003e;
        public static final int action_text = 0x7f090044;
        public static final int actions = 0x7f09004b;
        public static final int async = 0x7f090068;
        public static final int blocking = 0x7f090075;
        public static final int chronometer = 0x7f09009d;
        public static final int forever = 0x7f0900f4;
        public static final int icon = 0x7f09010c;
        public static final int icon_group = 0x7f09010d;
        public static final int info = 0x7f090117;
        public static final int italic = 0x7f090120;
        public static final int line1 = 0x7f09012c;
        public static final int line3 = 0x7f09012d;
        public static final int normal = 0x7f09017e;
        public static final int notification_background = 0x7f09017f;
        public static final int notification_main_column = 0x7f090180;
        public static final int notification_main_column_container = 0x7f090181;
        public static final int right_icon = 0x7f0901be;
        public static final int right_side = 0x7f0901bf;
        public static final int tag_transition_group = 0x7f09024c;
        public static final int text = 0x7f090256;
        public static final int text2 = 0x7f090257;
        public static final int time = 0x7f09026b;
        public static final int title = 0x7f09026c;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a002d;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c0094;
        public static final int notification_action_tombstone = 0x7f0c0095;
        public static final int notification_template_custom_big = 0x7f0c009c;
        public static final int notification_template_icon_group = 0x7f0c009d;
        public static final int notification_template_part_chronometer = 0x7f0c00a1;
        public static final int notification_template_part_time = 0x7f0c00a2;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f110108;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f1201c0;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f1201c1;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1201c3;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f1201c6;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f1201c8;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1202ba;
        public static final int Widget_Compat_NotificationActionText = 0x7f1202bb;

        private style() {}
    }

    public static final class styleable {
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {
                0x7f0401bb, 0x7f0401bc, 0x7f0401bd,
                0x7f0401be, 0x7f0401bf, 0x7f0401c0,
                0x7f0401c1
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f,
                0x0101056f, 0x01010570, 0x7f0401b9,
                0x7f0401c2, 0x7f0401c3, 0x7f0401c4,
                0x7f0403c8
        };

        private styleable() {}
    }
}
