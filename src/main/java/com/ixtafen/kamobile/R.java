package com.ixtafen.kamobile;

public final class R {
    public static final class anim {
        public static final int zoom_enter = 0x7f040000;
        public static final int zoom_exit = 0x7f040001;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
        /** Enables debug logging. */
        public static final int ga_debug=0x7f060002;
    }
    public static final class color {
        public static final int text_color=0x7f070000;
    }
    public static final class drawable {
        public static final int b=0x7f020000;
        public static final int bg_portrait=0x7f020001;
        public static final int bg_portrait_dropshadow=0x7f020002;
        public static final int business_class_text_background=0x7f020003;
        public static final int dlcoupon_image_en=0x7f020004;
        public static final int dlcoupon_image_sc=0x7f020005;
        public static final int dlcoupon_image_tc=0x7f020006;
        public static final int dragon_icon_header=0x7f020007;
        public static final int header_bg=0x7f020008;
        public static final int headerimg=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int new_economy_class_text_background=0x7f02000b;
        public static final int picker_bg=0x7f02000c;
        public static final int pushpin=0x7f02000d;
        public static final int settings_icon=0x7f02000e;
        public static final int subtitlebarbg=0x7f02000f;
        public static final int tabs_bg=0x7f020010;
        public static final int tabs_pointer=0x7f020011;
        public static final int toggleiconoff=0x7f020012;
        public static final int toggleiconon=0x7f020013;
        public static final int topbannerbg=0x7f020014;
    }
    public static final class id {
        public static final int addres_container=0x7f09000c;
        public static final int content=0x7f090015;
        public static final int content_panel=0x7f090012;
        public static final int download_link=0x7f09000b;
        public static final int flipper_content_panel=0x7f090004;
        public static final int headerIcon=0x7f09000f;
        public static final int headerTextview=0x7f090010;
        public static final int headercontainer=0x7f090013;
        public static final int hkLinearLayout=0x7f090003;
        public static final int image_descritpion=0x7f090017;
        public static final int image_presentation=0x7f090016;
        public static final int mapView=0x7f090014;
        public static final int note_label=0x7f090001;
        public static final int note_text=0x7f090002;
        public static final int picker=0x7f090019;
        public static final int pickerpage_container=0x7f090018;
        public static final int pickerpage_footer_container=0x7f09001a;
        public static final int pickerpage_toggle_container=0x7f090005;
        public static final int scroller_panel=0x7f090006;
        public static final int storeImage=0x7f090009;
        public static final int store_desc=0x7f09000a;
        public static final int store_name=0x7f090007;
        public static final int store_terms=0x7f09000d;
        public static final int subtitleTextview=0x7f090011;
        public static final int tabPointer=0x7f09001c;
        public static final int tabWrapper=0x7f09001b;
        public static final int title=0x7f090008;
        public static final int topHeader=0x7f09000e;
        public static final int transparent_panel=0x7f090000;
        public static final int webview=0x7f09001d;
        public static final int ysDescTextView=0x7f09001f;
        public static final int ysImage=0x7f09001e;
    }
    public static final class layout {
        public static final int balloon=0x7f030000;
        public static final int business_class_layout=0x7f030001;
        public static final int content_picker_view=0x7f030002;
        public static final int coupon_page_layout=0x7f030003;
        public static final int coupon_text_view=0x7f030004;
        public static final int details_page_layout=0x7f030005;
        public static final int header_layout=0x7f030006;
        public static final int header_layout_with_subtitle=0x7f030007;
        public static final int htjson_container_layout=0x7f030008;
        public static final int htjson_imageview_item=0x7f030009;
        public static final int htjson_textview_item=0x7f03000a;
        public static final int map=0x7f03000b;
        public static final int maptip=0x7f03000c;
        public static final int media_presentation_layout=0x7f03000d;
        public static final int page_picker_view=0x7f03000e;
        public static final int section_picker_view=0x7f03000f;
        public static final int segmented_pages_layout=0x7f030010;
        public static final int tab_details_page_layout=0x7f030011;
        public static final int toggle_image_view=0x7f030012;
        public static final int web=0x7f030013;
        public static final int yumsim_intro_page_layout=0x7f030014;
    }
    public static final class string {
        /** The tracking ID for Google Analytics */
        public static final int ga_trackingId=0x7f050000;
        /** The application name tracked by Google Analytics */
        public static final int ga_appName=0x7f050001;
        public static final int app_name=0x7f050002;
        public static final int Airline_name=0x7f050003;
        public static final int yum_sing_app_url=0x7f050004;
        public static final int yum_sing_base_url=0x7f050005;
        public static final int yum_sing_categories_page=0x7f050006;
        public static final int yum_sing_category_page=0x7f050007;
        public static final int json_label=0x7f050008;
        public static final int yum_sing_updated_database_url=0x7f050009;
    }
    public static final class style {
        public static final int Theme_NoBackground=0x7f080000;
    }
}
