package com.valvito.canshowing.uilib;

public final class R {

    public static final class drawable {
        public static final int base_background_shape = 2131231051;
        public static final int empty_logo = 2131231094;

        private drawable() {
        }
    }

    public static final class id {
        public static final int iv_desc = 2131362251;
        public static final int iv_header_right = 2131362252;
        public static final int iv_header_title = 2131362253;
        public static final int iv_icon = 2131362254;
        public static final int iv_tap = 2131362261;
        public static final int ll_back = 2131362284;
        public static final int tv_desc = 2131362629;
        public static final int tv_header_title = 2131362630;
        public static final int ui_big_pan = 2131362649;
        public static final int ui_header = 2131362650;
        public static final int ui_ll_bottom = 2131362651;
        public static final int ui_ll_main = 2131362652;
        public static final int ui_ll_scroll = 2131362653;
        public static final int ui_ll_top = 2131362654;
        public static final int ui_small_bottom_pan = 2131362655;
        public static final int ui_small_top_pan = 2131362656;
        public static final int ui_tab_list = 2131362657;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_ui_main = 2131558439;
        public static final int ui_item_grid_h_item = 2131558597;
        public static final int ui_item_grid_item = 2131558598;
        public static final int ui_item_header = 2131558599;
        public static final int ui_item_main_list = 2131558600;
        public static final int ui_item_main_title_list = 2131558601;
        public static final int ui_item_none = 2131558602;
        public static final int ui_item_text = 2131558603;
        public static final int ui_loading_view = 2131558604;

        private layout() {
        }
    }

    public static final class style {
        public static final int Translucent_NoTitle = 2131952178;

        private style() {
        }
    }

    private R() {
    }
}
