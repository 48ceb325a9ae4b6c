package ua.com.valtemex.termdata;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static int anim_end=2130771980;
        public static int anim_roll=2130771981;
        public static int anim_scale=2130771982;
        public static int anim_send=2130771983;
        public static int anim_start=2130771984;
        public static int anim_wait=2130771985;
    }
    public static final class array {
        private array() {}
        public static int number_array=2130903040;
    }
    public static final class color {
        private color() {}
        public static int black=2131099681;
        public static int blue=2131099682;
        public static int dark_gray=2131099706;
        public static int dark_green=2131099707;
        public static int gray=2131099754;
        public static int green=2131099755;
        public static int ic_launcher_background=2131099758;
        public static int orange=2131100385;
        public static int purple_200=2131100394;
        public static int purple_500=2131100395;
        public static int purple_700=2131100396;
        public static int red=2131100397;
        public static int teal_200=2131100410;
        public static int teal_700=2131100411;
        public static int white=2131100414;
        public static int white_blue=2131100415;
        public static int white_dark=2131100416;
        public static int white_green=2131100417;
        public static int yellow=2131100418;
    }
    public static final class dimen {
        private dimen() {}
        public static int activity_horizontal_margin=2131165265;
        public static int activity_vertical_margin=2131165266;
    }
    public static final class drawable {
        private drawable() {}
        public static int baseline_barcode_reader_24_black=2131230841;
        public static int baseline_barcode_reader_white_24=2131230842;
        public static int baseline_cable_24_black=2131230843;
        public static int baseline_cable_24_white=2131230844;
        public static int baseline_content_paste_24=2131230845;
        public static int baseline_qr_code_2_24=2131230846;
        public static int bluetooth_connected_24black=2131230847;
        public static int bluetooth_connected_24white=2131230848;
        public static int bluetooth_disabled_24black=2131230849;
        public static int bluetooth_disabled_24white=2131230850;
        public static int bluetooth_on_24black=2131230851;
        public static int bluetooth_on_24white=2131230852;
        public static int bluetooth_search_24black=2131230853;
        public static int bluetooth_search_24white=2131230854;
        public static int button_border_blue=2131230863;
        public static int button_border_green=2131230864;
        public static int button_border_grey=2131230865;
        public static int button_border_purple=2131230866;
        public static int ic_dashboard_black_24dp=2131230896;
        public static int ic_home_black_24dp=2131230897;
        public static int ic_info_black_24dp=2131230898;
        public static int ic_launcher_background=2131230900;
        public static int ic_launcher_foreground=2131230901;
        public static int ic_notifications_black_24dp=2131230909;
        public static int outline_barcode_scanner_24=2131230983;
        public static int outline_barcode_scanner_white_24=2131230984;
        public static int outline_barcode_white_24=2131230985;
        public static int outline_inventory_24=2131230986;
        public static int outline_local_offer_24=2131230987;
        public static int outline_qr_code_scanner_24=2131230988;
        public static int rounded_barcode_24=2131230989;
        public static int rounded_data_check_24=2131230990;
    }
    public static final class id {
        private id() {}
        public static int Clr_button_dash=2131296260;
        public static int Clr_button_excise=2131296261;
        public static int Clr_button_home=2131296262;
        public static int Clr_button_note=2131296263;
        public static int Down_button_excise=2131296264;
        public static int OK_button_dash=2131296268;
        public static int OK_button_home=2131296269;
        public static int OK_button_note=2131296270;
        public static int action_Fragment_to_deviceListFragment=2131296315;
        public static int auto_dash=2131296355;
        public static int auto_home=2131296356;
        public static int auto_note=2131296357;
        public static int barcode=2131296358;
        public static int btn_OK_st=2131296370;
        public static int btn_Sett=2131296371;
        public static int cardView=2131296376;
        public static int cardView2=2131296377;
        public static int checkBox=2131296387;
        public static int container=2131296401;
        public static int dash_container=2131296415;
        public static int deviceListFragment=2131296428;
        public static int guideline2=2131296486;
        public static int home_container=2131296491;
        public static int imBluetoothConnect=2131296500;
        public static int imBluetoothOn=2131296501;
        public static int imBluetoothSearch=2131296502;
        public static int imBluetoothSearchBle=2131296503;
        public static int im_scann_button=2131296504;
        public static int imageView_st=2131296506;
        public static int label_dash=2131296517;
        public static int label_home=2131296518;
        public static int label_note=2131296519;
        public static int layout_scan=2131296522;
        public static int lblStart_st=2131296523;
        public static int linearLayout=2131296531;
        public static int linearLayout1=2131296532;
        public static int linearLayout2=2131296533;
        public static int linearLayout_fragment=2131296534;
        public static int mac=2131296540;
        public static int mobile_navigation=2131296569;
        public static int my_excise_view=2131296601;
        public static int my_kassa_view=2131296602;
        public static int name=2131296603;
        public static int nav_host_fragment_activity_main=2131296605;
        public static int nav_view=2131296607;
        public static int navigation_dashboard=2131296614;
        public static int navigation_excise=2131296615;
        public static int navigation_home=2131296617;
        public static int navigation_notifications=2131296618;
        public static int navigation_result=2131296619;
        public static int note_container=2131296628;
        public static int num_doc=2131296632;
        public static int placeholder=2131296665;
        public static int placeholder1=2131296666;
        public static int placeholder2=2131296667;
        public static int plucode_dash=2131296668;
        public static int plucode_home=2131296669;
        public static int plucode_note=2131296670;
        public static int pluname_dash=2131296671;
        public static int pluname_home=2131296672;
        public static int pluname_note=2131296673;
        public static int pluprice_dash=2131296674;
        public static int pluprice_home=2131296675;
        public static int pluprice_note=2131296676;
        public static int progressBar=2131296680;
        public static int progressBar_dash=2131296681;
        public static int progressBar_excise=2131296682;
        public static int progressBar_home=2131296683;
        public static int progressBar_note=2131296684;
        public static int progressBar_result=2131296685;
        public static int progressBar_start=2131296686;
        public static int rcViewPaired=2131296691;
        public static int rcViewSearch=2131296692;
        public static int rcViewSearchBle=2131296693;
        public static int result_container=2131296696;
        public static int text_COD=2131296789;
        public static int text_DAT=2131296790;
        public static int text_DOC=2131296791;
        public static int text_KOL=2131296792;
        public static int text_PLU=2131296793;
        public static int text_SCAN=2131296794;
        public static int text_UNKN=2131296795;
        public static int text_dash=2131296796;
        public static int text_home=2131296797;
        public static int text_note=2131296801;
        public static int tvPaired=2131296824;
        public static int tvSearch=2131296825;
        public static int tv_connect=2131296826;
        public static int value_dash=2131296832;
        public static int value_note=2131296833;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main=2131492892;
        public static int activity_start=2131492893;
        public static int fragment_dash=2131492910;
        public static int fragment_excise=2131492911;
        public static int fragment_home=2131492912;
        public static int fragment_list=2131492913;
        public static int fragment_note=2131492914;
        public static int fragment_result=2131492915;
        public static int list_item=2131492916;
        public static int list_item_excise=2131492917;
        public static int list_item_kassa=2131492918;
        public static int spinner_dropdown_item=2131492979;
        public static int spinner_item=2131492980;
    }
    public static final class menu {
        private menu() {}
        public static int bottom_nav_menu=2131623936;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=2131689472;
        public static int ic_launcher_round=2131689473;
    }
    public static final class navigation {
        private navigation() {}
        public static int mobile_navigation=2131755008;
    }
    public static final class string {
        private string() {}
        public static int action_settings=2131886107;
        public static int action_start=2131886108;
        public static int app_name=2131886110;
        public static int barcode_scanning_method_default=2131886112;
        public static int bluetooth_discovery_finished=2131886113;
        public static int bluetooth_discovery_started=2131886114;
        public static int bluetooth_is_off=2131886115;
        public static int bluetooth_is_on=2131886116;
        public static int bluetooth_no_discovery=2131886117;
        public static int bluetooth_scanner_is_null=2131886118;
        public static int bluetooth_turn_off=2131886119;
        public static int bluetooth_turn_on=2131886120;
        public static int bluetooth_yes_discovery=2131886121;
        public static int check_label_data=2131886131;
        public static int check_label_price=2131886132;
        public static int clear_button=2131886133;
        public static int downl_button=2131886154;
        public static int download_xml_please=2131886155;
        public static int enter_button=2131886156;
        public static int enter_quantity=2131886157;
        public static int error_http=2131886159;
        public static int error_odbc=2131886161;
        public static int error_run_globalserver=2131886162;
        public static int global_server=2131886166;
        public static int global_server_default=2131886167;
        public static int global_server_summary=2131886168;
        public static int hello=2131886169;
        public static int hello_false=2131886170;
        public static int insert_data=2131886173;
        public static int label_http=2131886175;
        public static int label_noWiFi_start=2131886176;
        public static int lenght_escise=2131886177;
        public static int lenght_escise_default=2131886178;
        public static int lenght_escise_summary=2131886179;
        public static int msg_try_connect=2131886218;
        public static int no_scan_barcode=2131886283;
        public static int not_excise_mark=2131886284;
        public static int not_insert_data=2131886285;
        public static int number_please=2131886286;
        public static int number_prompt=2131886287;
        public static int paired_devices=2131886288;
        public static int pref_device_general=2131886294;
        public static int pref_excise_general=2131886295;
        public static int pref_header_general=2131886296;
        public static int pref_title_use_external_scanner=2131886297;
        public static int press_green_button=2131886298;
        public static int rest_code=2131886299;
        public static int rest_code_default=2131886300;
        public static int rest_code_summary=2131886301;
        public static int scan_barcode=2131886302;
        public static int scanner_status=2131886303;
        public static int scanner_suffix=2131886304;
        public static int scanner_suffix_default=2131886305;
        public static int scanner_suffix_summary=2131886306;
        public static int search_devices=2131886307;
        public static int tag_name_ems=2131886315;
        public static int tag_name_ems_default=2131886316;
        public static int tag_name_ems_summary=2131886317;
        public static int tag_name_plu=2131886318;
        public static int tag_name_plu_default=2131886319;
        public static int tag_name_plu_summary=2131886320;
        public static int tag_name_ui=2131886321;
        public static int tag_name_ui_default=2131886322;
        public static int tag_name_ui_summary=2131886323;
        public static int title_activity_settings=2131886324;
        public static int title_bluetooth=2131886325;
        public static int title_dashboard=2131886326;
        public static int title_excise=2131886327;
        public static int title_home=2131886328;
        public static int title_notifications=2131886329;
        public static int title_result=2131886330;
        public static int unknown_characteristic=2131886331;
        public static int unknown_service=2131886332;
        public static int unknown_stamp=2131886333;
    }
    public static final class style {
        private style() {}
        public static int Theme_TermData=2131952241;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules=2132082688;
        public static int data_extraction_rules=2132082689;
        public static int network_security_config=2132082690;
        public static int pref_device=2132082691;
        public static int pref_excise=2132082692;
        public static int pref_general=2132082693;
        public static int pref_headers=2132082694;
    }
}
