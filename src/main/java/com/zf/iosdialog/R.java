package com.zf.iosdialog;

public final class R {
    public static final class anim {
        public static final int actionsheet_dialog_in = 0x7f040000;
        public static final int actionsheet_dialog_out = 0x7f040001;
    }
    public static final class color {
        public static final int trans = 0x7f060002;
        public static final int black = 0x7f060003;
        public static final int alertdialog_line = 0x7f060004;
        public static final int actionsheet_blue = 0x7f060005;
        public static final int actionsheet_red = 0x7f060006;
        public static final int actionsheet_gray = 0x7f060007;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
    }
    public static final class drawable {
        public static final int actionsheet_single_selector = 0x7f020002;
        public static final int actionsheet_bottom_selector = 0x7f020000;
        public static final int actionsheet_top_selector = 0x7f020003;
        public static final int actionsheet_middle_selector = 0x7f020001;
        public static final int alertdialog_single_selector = 0x7f020007;
        public static final int alertdialog_left_selector = 0x7f020005;
        public static final int alertdialog_right_selector = 0x7f020006;
        public static final int wheel_val = 0x7f02058a;
        public static final int wheel_bg = 0x7f020589;
        public static final int app_icon = 0x7f020010;
        public static final int toast_actionsheet_bottom_normal = 0x7f02056a;
        public static final int toast_actionsheet_bottom_pressed = 0x7f02056b;
        public static final int toast_actionsheet_middle_normal = 0x7f02056c;
        public static final int toast_actionsheet_middle_pressed = 0x7f02056d;
        public static final int toast_actionsheet_single_normal = 0x7f02056e;
        public static final int toast_actionsheet_single_pressed = 0x7f02056f;
        public static final int toast_actionsheet_top_normal = 0x7f020570;
        public static final int toast_actionsheet_top_pressed = 0x7f020571;
        public static final int toast_alert_bg = 0x7f020572;
        public static final int toast_alert_btn_left_pressed = 0x7f020573;
        public static final int toast_alert_btn_right_pressed = 0x7f020574;
        public static final int toast_alert_btn_single_pressed = 0x7f020575;
        public static final int toast_trans_bg = 0x7f020576;
    }
    public static final class id {
        public static final int txt_cancel = 0x7f0b015e;
        public static final int txt_title = 0x7f0b015b;
        public static final int img_line = 0x7f0b0165;
        public static final int btn_neg = 0x7f0b0164;
        public static final int btn_pos = 0x7f0b0166;
        public static final int txt_msg = 0x7f0b0160;
        public static final int dialog_Group = 0x7f0b0162;
        public static final int dialog_marBottom = 0x7f0b0163;
        public static final int lLayout_bg = 0x7f0b015f;
        public static final int sLayout_content = 0x7f0b015c;
        public static final int lLayout_content = 0x7f0b015d;
        public static final int edittxt_result = 0x7f0b0161;
        
        public static final int timePicker1 = 0x7f0b0155;  
        
        public static final int txttime = 0x7f0b0057;
        public static final int button1 = 0x7f0b0106;
        
        public static final int day = 0x7f0b0158;
        public static final int year = 0x7f0b0156;
        public static final int month = 0x7f0b0157;
        public static final int hour = 0x7f0b0159;
        public static final int min = 0x7f0b015a;
        public static final int btn1 = 0x7f0b0058;
        public static final int btn2 = 0x7f0b0059;
        public static final int btn3 = 0x7f0b005a;
        public static final int btn4 = 0x7f0b005b;
        public static final int btn5 = 0x7f0b005c;
        public static final int wheelcity_country = 0x7f0b016b;
        public static final int wheelcity_city = 0x7f0b016c;
        public static final int wheelcity_ccity = 0x7f0b016d;
        public static final int wheelcity_country_name = 0x7f0b016e;
        
    }
    public static final class layout {
        public static final int main = 0x7f03002d;
        public static final int toast_view_actionsheet = 0x7f03004c;
        public static final int toast_view_alertdialog = 0x7f03004d;
        public static final int timepicker = 0x7f03004b;
        
        public static final int activity_main = 0x7f030009;
        
        public static final int wheelcity_cities_layout = 0x7f03004f;
		public static final int wheelcity_country_layout = 0x7f030050;
        
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int AlertDialogStyle = 0x7f090002;
        public static final int ActionSheetDialogStyle = 0x7f090003;
        public static final int ActionSheetDialogAnimation = 0x7f090004;
    }
}
