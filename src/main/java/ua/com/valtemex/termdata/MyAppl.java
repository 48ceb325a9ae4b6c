/*
 * Holds state for the whole process in public static fields shared with the activity: server and
 * database settings, the current document number, scanner settings and tag names. onCreate stores
 * the instance for getInstance. It also sets isWiFi once from whether any active network existed
 * at startup.
 */
package ua.com.valtemex.termdata;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class MyAppl extends Application {

    public static String globalServer = "";
    public static String ipAddress = "";
    public static String ipPort = "";
    public static String ipBase = "";
    public static String ipUser = "";
    public static String ipPass = "";
    public static boolean isStart;
    public static boolean isWiFi;
    /**
     * Used by MainActivity as follows: positive for a document (dashboard), -1 for home, -2 for
     * notes, and 0 for none, which means label mode when nameAed is set.
     */
    public static int numDoc = 0;
    private static NetworkInfo activeNetwork;
    public static String restName = "";
    public static String restCode = "";
    public static String restPrefVes = "";
    public static String usbScanSuff = "";
    public static int lenghtExcStamp;
    public static String nameAed = "";
    public static boolean autoSend;
    public static String devMac = "";
    public static boolean devBle;
    public static boolean useExternalScaner;
    public static String tagNameEMS = "";
    public static String tagNameUI = "";
    public static String tagNamePLU = "";
    private ConnectivityManager connectivity;

    private static MyAppl singleton;
    public static MyAppl getInstance(){
        return singleton;
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        singleton = this;

        // Проверка наличия активного сетевого соединения:
        connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivity.getActiveNetworkInfo();
        // Any active network counts, not only Wi-Fi.
        if (activeNetwork == null){
            isWiFi = false;
        } else {
            isWiFi = true;
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Returns true below API 31; from S it checks whether BLUETOOTH_CONNECT is granted.
     */
    public static boolean checkBtPermissions(Activity mActivity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }
}
