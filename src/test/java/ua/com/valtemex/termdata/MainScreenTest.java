/*
 * Tests the home screen's greeting, bottom navigation with its action bar titles, and barcode
 * entry under Robolectric, and supplies static helpers that ExciseTest also uses. go selects a
 * navigation item and idles the main looper, after which current reads the fragment shown and rows
 * copies a ListView's items. enter only types a code and presses Enter, leaving the lookups it
 * starts queued. scan adds AppHost.runServices, so callers that enter several codes run the
 * services once afterwards.
 */
package ua.com.valtemex.termdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.com.valtemex.termdata.ui.home.DashboardFragment;
import ua.com.valtemex.termdata.ui.home.ExciseFragment;
import ua.com.valtemex.termdata.ui.home.HomeFragment;
import ua.com.valtemex.termdata.ui.home.NotificationsFragment;
import ua.com.valtemex.termdata.ui.home.ResultFragment;

/** Main screen: greeting, navigation, barcode entry. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static Fragment current(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // The child manager's primary navigation fragment is the destination currently shown, so
        // it is read after go has idled the looper.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void go(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        // Idling the main looper lets the navigation's fragment change finish before the caller
        // checks the fragment or title.
        ShadowLooper.idleMainLooper();
    }

    /** A barcode typed into the barcode field and confirmed with Enter. */
    static void enter(MainActivity main, String bar) {
        EditText barcode = main.findViewById(R.id.barcode);
        barcode.setText(bar);
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** A barcode entered, and the lookups it starts. */
    static void scan(MainActivity main, String bar) {
        enter(main, bar);
        AppHost.runServices();
    }

    /** The rows a screen's list shows. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> rows(ListView list) {
        List<Map<String, String>> rows = new ArrayList<>();
        // With no adapter the loop never runs and an empty list comes back; the adapter is checked
        // again before each getCount.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            // The cast is unchecked: a non-Map item fails here, but a non-String value fails only
            // where a caller reads it.
            rows.add((Map<String, String>) list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void greetsTheRestaurantAndNavigatesWithTitles() throws Exception {
        MainActivity main = AppHost.mainActivity("1");
        Dialog hello = ShadowDialog.getLatestDialog();
        // The dialog shown on start carries the restaurant name, Cafe Demo for code 1.
        assertEquals("Welcome to Cafe Demo", ((TextView) hello.findViewById(android.R.id.message)).getText().toString());
        assertTrue(current(main) instanceof HomeFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // Each row holds a navigation item, the fragment class it must show and the start of its
        // title. startsWith allows titles that carry more, such as "Excise: " plus a file name.
        // Home comes last, so the return to it is checked too.
        Object[][] screens = {
                {R.id.navigation_excise, ExciseFragment.class, "Excise"},
                {R.id.navigation_dashboard, DashboardFragment.class, "Dashboard"},
                {R.id.navigation_notifications, NotificationsFragment.class, "Notes"},
                {R.id.navigation_result, ResultFragment.class, "Result"},
                {R.id.navigation_home, HomeFragment.class, "Home"}};
        for (Object[] s : screens) {
            go(main, (Integer) s[0]);
            AppHost.runServices();
            assertEquals(s[1], current(main).getClass());
            assertTrue(main.getSupportActionBar().getTitle().toString().startsWith((String) s[2]));
        }
    }

    @Test
    public void typedBarcodeWithEnterIsLookedUp() throws Exception {
        MainActivity main = AppHost.mainActivity("1");
        // One scan looks up the barcode, and the home screen then shows the item's name and code.
        scan(main, "4820000000017");
        assertEquals("Milk 2.5%", ((TextView) main.findViewById(R.id.pluname_home)).getText().toString());
        assertEquals("101", ((TextView) main.findViewById(R.id.plucode_home)).getText().toString());
    }

    @Test
    public void usbScannerSuffixEndsTheBarcode() throws Exception {
        // a suffix that is a regular expression's anchor is still plain text
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("scanner_suffix", "$").commit();
        MainActivity main = AppHost.mainActivity("1");
        EditText barcode = main.findViewById(R.id.barcode);
        barcode.setText("4820000000024");
        // a USB scanner types its suffix; '*' is turned into the suffix by the field's filter
        barcode.append("*");
        AppHost.runServices();
        assertEquals("Bread white", ((TextView) main.findViewById(R.id.pluname_home)).getText().toString());
        // The field is emptied once the suffix has ended the barcode.
        assertEquals("", barcode.getText().toString());
    }

    @Test
    public void cameraScanWithoutPlayServicesShowsNoBarcode() throws Exception {
        MainActivity main = AppHost.mainActivity("1");
        main.findViewById(R.id.im_scann_button).performClick();
        // Polls at most 100 times at 100 ms, about ten seconds, idling the main looper each round
        // so posted work runs, and stops at the first toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(main.getString(R.string.no_scan_barcode), ShadowToast.getTextOfLatestToast());
    }
}
