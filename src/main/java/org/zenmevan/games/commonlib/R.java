package org.zenmevan.games.commonlib;

public final class R {
    public static final class array {
        public static final int arr_geocoder=0x7f050003;
        public static final int arr_sensor_speed=0x7f050002;
        public static final int arr_skins=0x7f050001;
        public static final int days=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow1=0x7f020000;
        public static final int arrow2=0x7f020001;
        public static final int back1024=0x7f020002;
        public static final int back_transp=0x7f020003;
        public static final int button=0x7f020004;
        public static final int button_normal=0x7f020005;
        public static final int button_pressed=0x7f020006;
        public static final int gauge1=0x7f020007;
        public static final int gauge1_imp=0x7f020008;
        public static final int gauge2=0x7f020009;
        public static final int gauge2_imp=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int menu_geocoder=0x7f02000c;
        public static final int menu_map=0x7f02000d;
        public static final int menu_settings=0x7f02000e;
    }
    public static final class id {
        public static final int TextView01=0x7f070018;
        public static final int TextView02=0x7f07001a;
        public static final int TextView03=0x7f070019;
        public static final int TextView04=0x7f070013;
        public static final int TextView05=0x7f07001b;
        public static final int TextView09=0x7f070020;
        public static final int TextView10=0x7f070010;
        public static final int TextView11=0x7f070022;
        public static final int TextView12=0x7f070021;
        public static final int TextView14=0x7f070023;
        public static final int TextView16=0x7f070011;
        public static final int TextView18=0x7f07002a;
        public static final int TextView20=0x7f070028;
        public static final int TextView22=0x7f07002b;
        public static final int TextView23=0x7f070029;
        public static final int accFPS=0x7f070017;
        public static final int accX=0x7f070014;
        public static final int accY=0x7f070015;
        public static final int accZ=0x7f070016;
        public static final int accel_name=0x7f070030;
        public static final int adsLayout=0x7f070004;
        public static final int advertising_banner_view=0x7f070005;
        public static final int button_cancel=0x7f070040;
        public static final int button_ok=0x7f07003f;
        public static final int checkBox_metric=0x7f07003c;
        public static final int checkBox_showFPS=0x7f07003d;
        public static final int frameLayout1=0x7f070000;
        public static final int glsurfaceview=0x7f070001;
        public static final int gyroFPS=0x7f07001f;
        public static final int gyroX=0x7f07001c;
        public static final int gyroY=0x7f07001d;
        public static final int gyroZ=0x7f07001e;
        public static final int gyro_name=0x7f070031;
        public static final int hideme1=0x7f07000b;
        public static final int hideme2=0x7f07000c;
        public static final int infoOverlay=0x7f070007;
        public static final int locText=0x7f070003;
        public static final int magFPS=0x7f070027;
        public static final int magX=0x7f070024;
        public static final int magY=0x7f070025;
        public static final int magZ=0x7f070026;
        public static final int mag_name=0x7f070033;
        public static final int menu_config=0x7f070044;
        public static final int menu_geocoder=0x7f070042;
        public static final int menu_info=0x7f070046;
        public static final int menu_map=0x7f070041;
        public static final int menu_news=0x7f070047;
        public static final int menu_other=0x7f070043;
        public static final int menu_sensors=0x7f070045;
        public static final int mobFoxView=0x7f070006;
        public static final int oriFPS=0x7f07002f;
        public static final int ori_az=0x7f07002c;
        public static final int ori_name=0x7f070032;
        public static final int ori_p=0x7f07002d;
        public static final int ori_r=0x7f07002e;
        public static final int overLayout=0x7f070002;
        public static final int spinner_geocoder=0x7f070038;
        public static final int spinner_senspd=0x7f07003a;
        public static final int spinner_skin=0x7f070036;
        public static final int tableLayout1=0x7f070034;
        public static final int tableRow1=0x7f070035;
        public static final int tableRow2=0x7f070037;
        public static final int tableRow3=0x7f070039;
        public static final int tableRow4=0x7f07003b;
        public static final int tableRow5=0x7f07003e;
        public static final int textView1=0x7f07000e;
        public static final int textView2=0x7f070009;
        public static final int textView3=0x7f07000a;
        public static final int textView4=0x7f070012;
        public static final int textView5=0x7f07000f;
        public static final int textView_infoheader=0x7f070008;
        public static final int webview=0x7f07000d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int sensors=0x7f030001;
        public static final int settings=0x7f030002;
    }
    public static final class menu {
        public static final int mmenu=0x7f060000;
    }
    public static final class string {
        public static final int ads_text=0x7f040024;
        public static final int app_name=0x7f040012;
        public static final int cancel=0x7f04000f;
        public static final int fstart_ads=0x7f040015;
        public static final int fstart_capt=0x7f040013;
        public static final int fstart_hacks=0x7f040016;
        public static final int fstart_intro=0x7f040014;
        public static final int fstart_outro=0x7f040017;
        public static final int geocoder=0x7f040008;
        public static final int header=0x7f040011;
        public static final int info2_text=0x7f04002b;
        public static final int info_header=0x7f040029;
        public static final int info_text=0x7f04002a;
        public static final int infonet_lengtherr=0x7f040002;
        public static final int infonet_newanswers=0x7f040004;
        public static final int infonet_newmail=0x7f040003;
        public static final int infonet_notice=0x7f040000;
        public static final int infonet_readlater=0x7f040006;
        public static final int infonet_readnow=0x7f040005;
        public static final int infonet_sendfdb=0x7f040001;
        public static final int layout_320480=0x7f04002f;
        public static final int loading_notice=0x7f040018;
        public static final int loc_text=0x7f040025;
        public static final int loc_text_fault=0x7f040028;
        public static final int loc_text_fixed=0x7f040026;
        public static final int loc_text_loading=0x7f040027;
        public static final int menu_config=0x7f04001b;
        public static final int menu_geocoder=0x7f04001d;
        public static final int menu_info=0x7f04001e;
        public static final int menu_map=0x7f04001c;
        public static final int menu_news=0x7f04001f;
        public static final int menu_other=0x7f040019;
        public static final int menu_sensors=0x7f04001a;
        public static final int metric=0x7f04000b;
        public static final int off=0x7f04000c;
        public static final int ok=0x7f04000e;
        public static final int on=0x7f04000d;
        public static final int pause_sprite=0x7f040030;
        public static final int sensor_spd=0x7f040009;
        public static final int sensors_acc=0x7f040020;
        public static final int sensors_gyro=0x7f040021;
        public static final int sensors_mag=0x7f040022;
        public static final int sensors_ori=0x7f040023;
        public static final int show_fps=0x7f04000a;
        public static final int skin=0x7f040007;
        public static final int text=0x7f040010;
        public static final int text_kmh=0x7f04002c;
        public static final int text_m=0x7f04002d;
        public static final int text_rose=0x7f04002e;
    }
}
