/*
 * Drives the document screens end to end on Robolectric. A scan goes through MainScreenTest.scan,
 * and OK or auto send queues a service start. AppHost.runServices runs it against the stub server,
 * and the test then reads fields, toasts and the Result list. Each test opens the main screen with
 * rest code "1". MyAppl.numDoc picks the document: the spinner position on Dashboard, -2 on Notes,
 * and -1 for Home. resultRows reads a document back through the Result screen.
 */
package ua.com.valtemex.termdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home, Dashboard, Notes and Result screens against the web-service replacement. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest {

    private MainActivity main;

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void scan(String bar) {
        MainScreenTest.scan(main, bar);
    }

    /**
     * The "data sent" message is cleared 2 s later from a scheduler thread, on the UI thread, and
     * that thread then ends.
     */
    private void waitMessageCleared(int id, Set<Thread> before) throws InterruptedException {
        TextView view = main.findViewById(id);
        // An array so the anonymous watcher can write it; it records whether the latest text
        // change ran on the main looper.
        boolean[] onMain = {false};
        view.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(android.text.Editable s) {
                onMain[0] = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            }
        });
        // Polls up to 60 times at 100 ms, about 6 s, idling the main looper so the clear posted
        // after 2 s can run.
        for (int i = 0; i < 60 && !text(id).isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", text(id));
        assertTrue("cleared on the UI thread", onMain[0]);
        // The scheduler's thread must also finish: threads started since the snapshot and named
        // pool- are counted until none remain.
        BluetoothTest.waitFor(() -> schedulers(before) == 0);
    }

    /**
     * Counts threads carrying the default executor name prefix pool- that were absent from the
     * snapshot.
     */
    private static long schedulers(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("pool-")).count();
    }

    /**
     * Snapshot of live threads, taken just before a send so that executors started earlier are
     * ignored.
     */
    private static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @Test
    public void homeLooksUpAndSendsQuantityOne() throws Exception {
        main = AppHost.mainActivity("1");
        // 4820000000024 is the stub's item with code 102, price 18.00 and name Bread white.
        scan("4820000000024");
        assertEquals("102", text(R.id.plucode_home));
        assertEquals("18.00", text(R.id.pluprice_home));
        // Taken right before OK so that only the scheduler this send starts is counted.
        Set<Thread> before = threads();
        main.findViewById(R.id.OK_button_home).performClick();
        // Exactly one service start, the send; it also clears the code field.
        assertEquals(1, AppHost.runServices());
        assertEquals("Data sent", text(R.id.text_home));
        assertEquals("Bread white", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.plucode_home));
        waitMessageCleared(R.id.text_home, before);

        // an unknown barcode: the service's message in red, cleared when the wait animation ends
        TextView name = main.findViewById(R.id.pluname_home);
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Records every text shown in the name field, marked when it is red. The red message is
        // cleared later, so only this history shows it appeared.
        name.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(android.text.Editable s) {
                shown.add(s + (name.getCurrentTextColor() == main.getColor(R.color.red) ? " (red)" : ""));
            }
        });
        scan("123");
        // Advances the clock by 4 s so the wait animation ends and the field is cleared.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shown.toString(), shown.contains("Barcode 123 not found (red)"));
        assertEquals("", text(R.id.pluname_home));
    }

    @Test
    public void dashboardSendsAQuantityToThePickedDocument() throws Exception {
        main = AppHost.mainActivity("1");
        MainScreenTest.go(main, R.id.navigation_dashboard);
        // With no document picked, a scan is refused with a toast and fills nothing.
        scan("4820000000017");
        assertEquals("Choose a document number !!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.plucode_dash));

        ((Spinner) main.findViewById(R.id.num_doc)).setSelection(3);
        ShadowLooper.idleMainLooper();
        // Spinner position 3 selects document 3, seen both in MyAppl.numDoc and in the action bar
        // title.
        assertEquals(3, MyAppl.numDoc);
        assertEquals("Dashboard: 3", main.getSupportActionBar().getTitle());
        // The water item arrives with its quantity 6.000 already filled in.
        scan("4820000000031");
        assertEquals("Water still 1.5l", text(R.id.pluname_dash));
        assertEquals("6.000", text(R.id.value_dash));

        // a value of 1.000 is left to be typed; OK with no value shakes the field and sends nothing
        scan("4820000000017");
        assertEquals("", text(R.id.value_dash));
        main.findViewById(R.id.OK_button_dash).performClick();
        // The animation left on the field is the shake; no service start follows.
        assertNotNull(main.findViewById(R.id.value_dash).getAnimation());
        assertEquals(0, AppHost.runServices());

        ((EditText) main.findViewById(R.id.value_dash)).setText("4");
        Set<Thread> before = threads();
        main.findViewById(R.id.OK_button_dash).performClick();
        assertEquals(1, AppHost.runServices());
        assertEquals("Data sent", text(R.id.text_dash));
        // The toast shows the typed quantity above the item name.
        assertEquals("4\nMilk 2.5%", ShadowToast.getTextOfLatestToast());
        waitMessageCleared(R.id.text_dash, before);
        // Reads document 3 back through the Result screen and looks for the line with code 101 and
        // quantity 4.
        assertTrue(resultRows(3).stream().anyMatch(r -> r.get("COD").equals("101") && r.get("KOL").equals("4")));
    }

    @Test
    public void notesSendsToItsDocumentAndClearsTheMessage() throws Exception {
        main = AppHost.mainActivity("1");
        MainScreenTest.go(main, R.id.navigation_notifications);
        // Opening Notes switches the document to -2; the negative quantity -2 is then sent as
        // typed.
        assertEquals(-2, MyAppl.numDoc);
        scan("4820000000024");
        assertEquals("Bread white", text(R.id.pluname_note));
        ((EditText) main.findViewById(R.id.value_note)).setText("-2");
        Set<Thread> before = threads();
        main.findViewById(R.id.OK_button_note).performClick();
        assertEquals(1, AppHost.runServices());
        assertEquals("Data sent", text(R.id.text_note));
        waitMessageCleared(R.id.text_note, before);
        assertTrue(resultRows(-2).stream().anyMatch(r -> r.get("COD").equals("102") && r.get("KOL").equals("-2")));
    }

    @Test
    public void autoSendSendsALookedUpItemAtOnce() throws Exception {
        main = AppHost.mainActivity("1");
        // Counted before sending, so the end of the test can require exactly one more line.
        int before = resultRows(5).size();
        MainScreenTest.go(main, R.id.navigation_dashboard);
        ((Spinner) main.findViewById(R.id.num_doc)).setSelection(5);
        ShadowLooper.idleMainLooper();
        ((CheckBox) main.findViewById(R.id.auto_dash)).setChecked(true);
        // With auto send checked, the looked-up item is sent at once, without OK.
        scan("4820000000031");
        assertEquals("Data sent", text(R.id.text_dash));
        assertEquals("6.000\nWater still 1.5l", ShadowToast.getTextOfLatestToast());

        // a sent item's message whose quantity is empty still reaches the screen
        main.msgEnter(2, "101@Milk 2.5%@32.50@");
        // The message holds code, name and price separated by @, with the trailing quantity empty.
        // It still queues one send, and its toast starts with an empty line.
        assertEquals(1, AppHost.runServices());
        assertEquals("\nMilk 2.5%", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, resultRows(5).size());
    }

    @Test
    public void resultListsTheDocumentAndLooksUpATappedLine() throws Exception {
        main = AppHost.mainActivity("1");
        // Home sends the milk item with quantity 1 to document -1, which the Result screen then
        // lists last under the title Sale.
        scan("4820000000017");
        main.findViewById(R.id.OK_button_home).performClick();
        AppHost.runServices();
        MainScreenTest.go(main, R.id.navigation_result);
        AppHost.runServices();
        assertEquals("Result: Sale", main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.my_kassa_view);
        int last = list.getCount() - 1;
        @SuppressWarnings("unchecked")
        Map<String, String> row = (Map<String, String>) list.getItemAtPosition(last);
        assertEquals("-1", row.get("DOC"));
        assertEquals("101", row.get("COD"));
        assertEquals("1", row.get("KOL"));
        // Tapping the last row starts a lookup whose toast shows code, name and price.
        shadowOf(list).performItemClick(last);
        AppHost.runServices();
        assertEquals("101\nMilk 2.5%\n32.50", ShadowToast.getTextOfLatestToast());
    }

    /** The lines of a document, as the Result screen lists them. */
    private java.util.List<Map<String, String>> resultRows(int doc) {
        // numDoc is switched to the requested document for the Result screen and restored
        // afterwards, so the caller's choice survives; the screen is left on Result.
        int back = MyAppl.numDoc;
        MyAppl.numDoc = doc;
        MainScreenTest.go(main, R.id.navigation_result);
        AppHost.runServices();
        java.util.List<Map<String, String>> rows = MainScreenTest.rows(main.findViewById(R.id.my_kassa_view));
        MyAppl.numDoc = back;
        return rows;
    }
}
