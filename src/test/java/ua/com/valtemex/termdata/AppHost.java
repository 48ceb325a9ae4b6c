package ua.com.valtemex.termdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ua.com.valtemex.termdata.bluetooth_le.BleAdapterService;

/**
 * The host's part that Robolectric leaves out: the web-service replacement from stubs/ on a
 * loopback port, the settings pointing at it, the libraries' init providers created at app start,
 * and the services the app starts run as Android would run them.
 */
public final class AppHost {

    private static String server;
    private static boolean providersCreated;

    /** Starts stubs/TermServer.java once per test JVM; its address. */
    public static synchronized String server() throws Exception {
        if (server == null) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/TermServer.java", "stubs/termdata.txt", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            server = line.substring(line.indexOf("http://"));
        }
        return server;
    }

    /** A fresh process: the app's static state as at its start, the settings saved. */
    public static Application start(String restCode) throws Exception {
        MyAppl.isStart = false;
        MyAppl.numDoc = 0;
        MyAppl.autoSend = false;
        MyAppl.nameAed = "";
        MyAppl.devMac = "";
        MyAppl.devBle = false;
        MyAppl.restName = "";
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.MyGLOBAL_SERVER, server())
                .putString(Constants.MyREST_CODE, restCode).commit();
        // once a process, as Android does (ML Kit's context is static)
        if (!providersCreated) {
            PackageManager pm = app.getPackageManager();
            for (ProviderInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                @SuppressWarnings("unchecked")
                Class<ContentProvider> cls = (Class<ContentProvider>) Class.forName(info.name);
                Robolectric.buildContentProvider(cls).create(info);
            }
            providersCreated = true;
        }
        // Binding BleAdapterService creates it and hands its binder to the connection
        BleAdapterService ble = Robolectric.buildService(BleAdapterService.class).create().get();
        Intent bind = new Intent(app, BleAdapterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), ble.onBind(bind));
        return app;
    }

    /** The start screen with the service's answer, then OK: the main screen it opens. */
    public static MainActivity mainActivity(String restCode) throws Exception {
        start(restCode);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runServices();
        start.findViewById(R.id.btn_OK_st).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runServices();
        return main;
    }

    /**
     * Runs every service start the app asked for, in order, and delivers their broadcasts. As on
     * Android, the intents started while a service is busy go to one instance of it.
     */
    public static int runServices() {
        Application app = RuntimeEnvironment.getApplication();
        MyIntentService main = null;
        MyExciseService excise = null;
        int n = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; n++) {
            String cls = intent.getComponent().getClassName();
            if (cls.equals(MyIntentService.class.getName())) {
                if (main == null) main = Robolectric.buildIntentService(MyIntentService.class, intent).create().get();
                main.onHandleIntent(intent);
            } else if (cls.equals(MyExciseService.class.getName())) {
                if (excise == null) excise = Robolectric.buildIntentService(MyExciseService.class, intent).create().get();
                excise.onHandleIntent(intent);
            }
            ShadowLooper.idleMainLooper();
        }
        return n;
    }
}
