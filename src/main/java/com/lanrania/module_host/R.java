package com.lanrania.module_host;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int bottom_edit_bg_color = 2131034159;
        public static int colorAccent = 2131034174;
        public static int colorOnPrimary = 2131034175;
        public static int colorOnSecondary = 2131034176;
        public static int colorPrimary = 2131034177;
        public static int colorPrimaryDark = 2131034178;
        public static int colorPrimaryVariant = 2131034179;
        public static int colorSecondary = 2131034180;
        public static int colorSecondaryVariant = 2131034181;
        public static int host_black = 2131034245;
        public static int host_tab_selected_color = 2131034246;
        public static int host_tab_un_select_color = 2131034247;
        public static int host_white = 2131034248;
        public static int main_nav_selected_color = 2131034584;
        public static int main_nav_selected_surface = 2131034585;
        public static int main_nav_track_color = 2131034586;
        public static int main_nav_unselected_color = 2131034587;
        public static int module_main_bg_color = 2131034718;
        public static int other_text_color = 2131034807;
        public static int transparent = 2131034882;
        public static int white = 2131034893;

        private color() {
        }
    }

    public static final class drawable {
        public static int list_shape_progress_splsh = 2131165965;
        public static int main_nav_icon_selected_bg = 2131165980;
        public static int main_nav_item_selected_bg = 2131165981;
        public static int main_nav_track_bg = 2131165982;
        public static int shape_dialog_privacy_bg = 2131166231;
        public static int shape_dialog_privacy_confirm_bg = 2131166232;
        public static int shape_hot_page_finish_btn_bg = 2131166240;
        public static int shape_item_add_card_bg = 2131166241;
        public static int shape_item_add_card_btn_bg = 2131166242;
        public static int shape_item_record_card_title_bg = 2131166243;
        public static int shape_progress_splsh = 2131166253;
        public static int shape_progress_splsh_ed = 2131166254;
        public static int shape_read_card_end_bg = 2131166255;
        public static int shape_read_card_going_bg = 2131166256;
        public static int splash_drawable = 2131166266;

        private drawable() {
        }
    }

    public static final class id {
        public static int adContainer = 2131230802;
        public static int adFrameLayout = 2131230803;
        public static int cancel = 2131230915;
        public static int confirm = 2131230953;
        public static int content = 2131230960;
        public static int ivTabIcon = 2131231137;
        public static int line = 2131231160;
        public static int magicIndicator = 2131231184;
        public static int progressLine = 2131231311;
        public static int title = 2131231500;
        public static int tvTabName = 2131231610;
        public static int tvTitle = 2131231622;
        public static int viewPager = 2131231766;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427360;
        public static int activity_splash_layout = 2131427368;
        public static int dialog_privacy_agreement = 2131427397;
        public static int item_tab_layout = 2131427430;
        public static int module_host_tab_item_layout = 2131427563;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int course_int = 2131558419;
        public static int course_nor = 2131558420;
        public static int document_int = 2131558421;
        public static int document_nor = 2131558422;
        public static int home_int = 2131558424;
        public static int home_nor = 2131558425;
        public static int mine_int = 2131558474;
        public static int mine_nor = 2131558475;
        public static int return_page = 2131558554;
        public static int temp_int = 2131558557;
        public static int temp_nor = 2131558558;

        private mipmap() {
        }
    }

    public static final class string {
        public static int privacy_agreement_content = 2131755491;
        public static int user_pro_with_wrap = 2131755648;
        public static int user_server_with_wrap = 2131755649;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_NoTitle_FullScreen = 2131820555;
        public static int AppTheme_Splash = 2131820556;
        public static int BaseAppTheme = 2131820830;
        public static int CommonDialogStyle = 2131820837;
        public static int FlatPopupMenu = 2131820856;
        public static int Shape_RoundImageStyle_12 = 2131820992;
        public static int Shape_RoundImageStyle_8 = 2131820994;
        public static int Shape_RoundImageStyle_All_8 = 2131820995;
        public static int StyleBaseDialog = 2131820999;
        public static int StyleBaseTranslucentDialog = 2131821000;
        public static int StyleBaseTranslucentPassClickDialog = 2131821001;
        public static int circleImageStyle = 2131821716;
        public static int dialog = 2131821718;

        private style() {
        }
    }
}
