package ua.com.valtemex.termdata;

/**
 * Shared constant values. The string values are read and matched elsewhere, so changing one
 * changes every place that uses it.
 */
public class Constants {
    //    Шаблоны обменов Java/php
    public static final int QUERY_GLOBAL_PHP = 0;
    public static final int QUERY_PLU_PHP = 1;
    public static final int QUERY_INSERT_PHP = 2;
    public static final int QUERY_RESULT_PHP = 3;
    public static final int QUERY_MSG_TO_FRG = 4;
    //Общий обмен в целом - и отправка такашка и ответ на неё
    public static final int QUERY_XML_SEND = 0;
    /**
     * These reuse 0 and 1 from the QUERY_*_PHP group, so a code has a clear meaning only within
     * its own group.
     */
    public static final int QUERY_XML_RESULT = 1;
    //    Preference keys
    public static final String MyGLOBAL_SERVER = "global_server";
    /**
     * Values saved under an old preference key are no longer found once the key string changes.
     */
    public static final String MyREST_CODE = "rest_code";
    /**
     * Log tag used by the Log.d calls in these classes.
     */
    public static final String TAG = "BT_module";
    public static final String MAC = "mac";
    //    bluetooth or ble connect
    public static final String BLE = "ble";
    public static final String FILE_NAME = "bt_def_preferences";
    public static final String FIND = "Find BLE Devices";
    public static final String STOP_SCANNING = "Stop Scanning";
    public static final String SCANNING = "Scanning BLE devices...";
    //Set receiver
    public static final int RECEIVER_ACTIVITY = 0;
    //send to fragment home
    public static final int RECEIVER_FRG_HOME = 1;
    //send to fragment dash
    public static final int RECEIVER_FRG_DASH = 2;
    //send to fragment note
    public static final int RECEIVER_FRG_NOTE = 3;
    //send to fragment result
    public static final int RECEIVER_FRG_RESULT = 4;
    //send to fragment excise
    public static final int RECEIVER_FRG_EXCISE = 5;
    //    use_scanner External
    public static final String My_EXTERNAL_SCANNER = "use_external_scanner";
    public static final String My_SCANNER_SUFF = "scanner_suffix";
    //Connection states of BTLE device
    public static final String BLUETOOTH_NO_CONNECTED = "DISCONNECTED";
    /**
     * Compared as text, so the exact spelling matters.
     */
    public static final String BLUETOOTH_CONNECTED = "CONNECTED";
    //Tag name UI
    public static final String My_TAGNAME_UI = "tagname_ui";
    //Tag name EMS
    public static final String My_TAGNAME_EMS = "tagname_ems";
    //Tag name PLU
    public static final String My_TAGNAME_PLU = "tagname_plu";
}
