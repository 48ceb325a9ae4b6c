/*
 * Runs one excise-screen scenario under Robolectric: tag names are saved in the default shared
 * preferences, a stamp file is picked through the nested Documents provider, two codes are
 * scanned, then Clear is pressed. Documents serves a single file held in a static field, so the
 * test sets that field and registers the provider before answering the picker. The rows helper
 * reads the excise ListView back through MainScreenTest.rows, and each check reads its maps by the
 * keys DOC, PLU, SCAN and UNKN.
 */
package ua.com.valtemex.termdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Excise screen: load a stamp file, scan stamps, clear. */
@RunWith(RobolectricTestRunner.class)
public class ExciseTest {

    /** A document provider, as Android's answer a picked file: its bytes and its display name. */
    public static class Documents extends ContentProvider {
        /**
         * Read by query and openFile for every URI; while it is null, query throws a
         * NullPointerException.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with only the display name column, whatever the projection or selection. The
            // delivered URI ends in 0412, so this cursor is what carries the name stamps-0412.xml
            // that the title check expects.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{file.getName()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The same file, read-only, for any URI; the mode argument is ignored.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/xml";
        }

        /**
         * Insert, delete and update change nothing and answer null or zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;

    /**
     * Reads the list afresh on each call, so it is called again after each runServices.
     */
    private List<Map<String, String>> rows() {
        return MainScreenTest.rows(main.findViewById(R.id.my_excise_view));
    }

    @Test
    public void loadsScansAndClearsStamps() throws Exception {
        // tag names entered in the settings
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.My_TAGNAME_EMS, "Stamp").putString(Constants.My_TAGNAME_UI, "Code")
                .putString(Constants.My_TAGNAME_PLU, "Goods").commit();
        main = AppHost.mainActivity("2");
        MainScreenTest.go(main, R.id.navigation_excise);
        AppHost.runServices();
        // With no stamp file loaded yet, the screen asks for one by toast and shows the download
        // button.
        assertEquals(main.getString(R.string.download_xml_please), ShadowToast.getTextOfLatestToast());
        View download = main.findViewById(R.id.Down_button_excise);
        assertEquals(View.VISIBLE, download.getVisibility());

        File xml = new File(Files.createTempDirectory("excise").toFile(), "stamps-0412.xml");
        // The child tags match the names saved above, so each Stamp holds a Code and a Goods. The
        // first name is longer than 20 characters, and the second is Cyrillic, written as UTF-8.
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Invoice>"
                + "<Stamp><Code>AB0001</Code><Goods>Red Wine Dry 0.75l extra long name</Goods></Stamp>"
                + "<Stamp><Code>AB0002</Code><Goods>Горілка</Goods></Stamp>"
                + "<Stamp><Code>AB0003</Code><Goods>Cognac</Goods></Stamp></Invoice>").getBytes(StandardCharsets.UTF_8));
        Documents.file = xml;
        // The authority must equal the host of the URI delivered below, or that URI would not
        // resolve to this provider.
        Robolectric.setupContentProvider(Documents.class, "ua.com.valtemex.termdata.test.documents");
        download.performClick();
        // Clicking download starts a GET_CONTENT picker for a result; Robolectric shows no picker,
        // so the test delivers the result itself.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://ua.com.valtemex.termdata.test.documents/0412")));
        AppHost.runServices();
        assertEquals("Excise: stamps-0412.xml", main.getSupportActionBar().getTitle());
        // A loaded file hides the download button until Clear shows it again.
        assertEquals(View.INVISIBLE, download.getVisibility());
        List<Map<String, String>> rows = rows();
        assertEquals(3, rows.size());
        assertEquals("AB0001", rows.get(0).get("DOC"));
        // Names are cut to 20 characters: "Red Wine Dry 0.75l extra long name" keeps "Red Wine Dry
        // 0.75l e".
        assertEquals("Red Wine Dry 0.75l e", rows.get(0).get("PLU"));
        assertEquals("Горілка", rows.get(1).get("PLU"));
        // SCAN stays empty for a stamp until its code is scanned.
        assertEquals("", rows.get(0).get("SCAN"));

        // scanning marks a stamp; a code no loaded stamp has is an unknown stamp. Both are
        // scanned before the services run, so one service instance answers both.
        for (String code : new String[]{"AB0002", "XX9999"}) {
            MainScreenTest.enter(main, code);
        }
        AppHost.runServices();
        rows = rows();
        // Three loaded stamps plus one row for the unknown code, appended last at index 3 with an
        // empty DOC.
        assertEquals(4, rows.size());
        assertEquals("AB0002", rows.get(1).get("SCAN"));
        assertEquals("", rows.get(3).get("DOC"));
        assertEquals("XX9999", rows.get(3).get("SCAN"));
        assertEquals(main.getString(R.string.unknown_stamp), rows.get(3).get("UNKN"));

        // Clear empties the list, sets MyAppl.nameAed to an empty string and shows the download
        // button again.
        main.findViewById(R.id.Clr_button_excise).performClick();
        AppHost.runServices();
        assertTrue(rows().isEmpty());
        assertEquals("", MyAppl.nameAed);
        assertEquals(View.VISIBLE, download.getVisibility());
    }
}
