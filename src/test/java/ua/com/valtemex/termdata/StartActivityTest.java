/*
 * Tests StartActivity and the settings under Robolectric. Each test calls AppHost.start with a
 * restaurant code and builds the activity, then runs AppHost.runServices so the start request
 * finishes before the label and OK button are read. The cases are a known restaurant, an unknown
 * code, a server path with no service, no active network, and settings written through the three
 * preference screens and then used by a second start. The screen helper opens one preference
 * screen by its header's fragment name.
 */
package ua.com.valtemex.termdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Start screen and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void showsTheRestaurantAndOkOpensTheMainScreen() throws Exception {
        AppHost.start("1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Button ok = start.findViewById(R.id.btn_OK_st);
        // OK stays disabled until the start request has been answered.
        assertFalse(ok.isEnabled());
        AppHost.runServices();
        // The label joins the restaurant name and version: "Cafe Demo, v.2.4" for code 1.
        assertEquals("Cafe Demo, v.2.4", ((TextView) start.findViewById(R.id.lblStart_st)).getText().toString());
        assertTrue(ok.isEnabled());
        // The answer also fills the static fields MyAppl.ipAddress, ipBase and restPrefVes.
        assertEquals("localhost", MyAppl.ipAddress);
        assertEquals("shop1", MyAppl.ipBase);
        assertEquals("22", MyAppl.restPrefVes);
        ok.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // OK starts MainActivity and finishes the start screen.
        assertTrue(start.isFinishing());
    }

    @Test
    public void unknownRestaurantShowsTheServiceErrorAndKeepsOkDisabled() throws Exception {
        AppHost.start("9");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppHost.runServices();
        // An error from the service is shown after "!!! ", and OK stays disabled.
        assertEquals("!!! ERROR: unknown restaurant code 9",
                ((TextView) start.findViewById(R.id.lblStart_st)).getText().toString());
        assertFalse(start.findViewById(R.id.btn_OK_st).isEnabled());
    }

    @Test
    public void serviceThatDoesNotAnswerShowsTheHttpError() throws Exception {
        Application app = AppHost.start("1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.MyGLOBAL_SERVER, AppHost.server() + "/missing").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppHost.runServices();
        assertEquals("!!! " + start.getString(R.string.error_http),
                ((TextView) start.findViewById(R.id.lblStart_st)).getText().toString());
        assertFalse(start.findViewById(R.id.btn_OK_st).isEnabled());
    }

    @Test
    public void noNetworkShowsTheNoWiFiLabel() throws Exception {
        Application app = AppHost.start("1");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // onCreate runs again after the network is removed, so whatever the application sets up at
        // creation sees no network.
        app.onCreate();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(0, AppHost.runServices());
        assertEquals(start.getString(R.string.label_noWiFi_start),
                ((TextView) start.findViewById(R.id.lblStart_st)).getText().toString());
        assertFalse(start.findViewById(R.id.btn_OK_st).isEnabled());
    }

    @Test
    public void settingsSavedThereAreWhatTheNextStartUses() throws Exception {
        Application app = AppHost.start("1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_Sett).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        settings.onBuildHeaders(headers);
        // There are three headers, and isValidFragment must accept each one's fragment, or
        // PreferenceActivity refuses to open that screen.
        assertEquals(3, headers.size());
        for (PreferenceActivity.Header h : headers) assertTrue(settings.isValidFragment(h.fragment));

        // each screen holds its keys, with the defaults that the readers use
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The preferences are cleared first, so the values checked after the loop can only have
        // been written while the three screens were opened.
        prefs.edit().clear().commit();
        // The keys for each header, in the order that onBuildHeaders gives the headers.
        String[][] keys = {{"global_server", "rest_code"}, {"use_external_scanner", "scanner_suffix"},
                {"tagname_ems", "tagname_ui", "tagname_plu", "lenght_escise"}};
        for (int i = 0; i < 3; i++) {
            PreferenceFragment screen = screen(intent, headers.get(i).fragment);
            for (String key : keys[i]) assertNotNull(key, screen.findPreference(key));
            if (i == 0) {
                // a server and restaurant entered there
                ((EditTextPreference) screen.findPreference("global_server")).setText(AppHost.server());
                ((EditTextPreference) screen.findPreference("rest_code")).setText("2");
            }
        }
        assertEquals("#", prefs.getString(Constants.My_SCANNER_SUFF, null));
        assertEquals("EMS", prefs.getString(Constants.My_TAGNAME_EMS, null));
        assertFalse(prefs.getBoolean(Constants.My_EXTERNAL_SCANNER, true));

        // the next start asks that server for that restaurant
        MyAppl.isStart = false;
        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppHost.runServices();
        // Restaurant 2 on the saved server answers "Bar Test", unlike "Cafe Demo" for code 1, so
        // the saved settings were used.
        assertEquals("Bar Test, v.2.4", ((TextView) next.findViewById(R.id.lblStart_st)).getText().toString());
    }

    private static PreferenceFragment screen(Intent intent, String fragment) {
        // A copy of the settings intent with EXTRA_SHOW_FRAGMENT makes PreferenceActivity open
        // that one fragment instead of the header list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(intent).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment)).setup().get();
        ShadowLooper.idleMainLooper();
        // The fragment is read from the framework FragmentManager, since PreferenceFragment is not
        // an AndroidX fragment.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }
}
