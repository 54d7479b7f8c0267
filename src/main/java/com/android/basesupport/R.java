package com.android.basesupport;

public final class R {
    public static final class attr {
        public static final int arrayId=0x7f010014;
        public static final int bg=0x7f010015;
        public static final int canDrag=0x7f010019;
        public static final int dropShadowBottom=0x7f010020;
        public static final int dropShadowBottomSrc=0x7f010021;
        public static final int dropShadowLeft=0x7f01001a;
        public static final int dropShadowLeftSrc=0x7f01001b;
        public static final int dropShadowRight=0x7f01001c;
        public static final int dropShadowRightSrc=0x7f01001d;
        public static final int dropShadowTop=0x7f01001e;
        public static final int dropShadowTopSrc=0x7f01001f;
        public static final int fontColor=0x7f010018;
        public static final int fontSize=0x7f010017;
        public static final int indicator=0x7f010016;
        public static final int tabOrientation=0x7f010013;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007e;
    }
    public static final class id {
        public static final int area_header_bottom=0x7f060141;
        public static final int area_header_center=0x7f06013f;
        public static final int area_header_left=0x7f06013e;
        public static final int area_header_right=0x7f060140;
        public static final int guide_pager=0x7f06013c;
        public static final int horizontal=0x7f06000c;
        public static final int iv_guide_element=0x7f06013d;
        public static final int iv_image_span_lightbox=0x7f060142;
        public static final int loader_btn_retry=0x7f060161;
        public static final int loader_empty=0x7f060163;
        public static final int loader_error=0x7f060160;
        public static final int loader_loading=0x7f06015e;
        public static final int loader_pb_loading=0x7f06015f;
        public static final int loader_state=0x7f06015d;
        public static final int loader_tv_empty=0x7f060164;
        public static final int loader_tv_errormsg=0x7f060162;
        public static final int vertical=0x7f06000d;
        public static final int webview=0x7f06000a;
    }
    public static final class layout {
        public static final int guide=0x7f030017;
        public static final int guide_element=0x7f030018;
        public static final int header=0x7f030019;
        public static final int imagespan_lightbox=0x7f03001a;
        public static final int loader=0x7f030024;
        public static final int webview=0x7f030061;
    }
    public static final class string {
        public static final int retry=0x7f080006;
    }
    public static final class styleable {
        public static final int[] DropShadowListView={
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021
        };
        public static final int DropShadowListView_dropShadowBottom=6;
        public static final int DropShadowListView_dropShadowBottomSrc=7;
        public static final int DropShadowListView_dropShadowLeft=0;
        public static final int DropShadowListView_dropShadowLeftSrc=1;
        public static final int DropShadowListView_dropShadowRight=2;
        public static final int DropShadowListView_dropShadowRightSrc=3;
        public static final int DropShadowListView_dropShadowTop=4;
        public static final int DropShadowListView_dropShadowTopSrc=5;
        public static final int[] TabSwitcher={
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int TabSwitcher_arrayId=1;
        public static final int TabSwitcher_bg=2;
        public static final int TabSwitcher_canDrag=6;
        public static final int TabSwitcher_fontColor=5;
        public static final int TabSwitcher_fontSize=4;
        public static final int TabSwitcher_indicator=3;
        public static final int TabSwitcher_tabOrientation=0;
    }
}
