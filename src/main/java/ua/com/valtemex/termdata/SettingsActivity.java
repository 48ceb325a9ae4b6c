/*
 * Builds the settings screen from a header resource and allows only its three preference fragments
 * to be opened. Each fragment inflates one preference XML resource, whose values are stored in the
 * default shared preferences.
 */
package ua.com.valtemex.termdata;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

/**
 * Settings screen: its headers open the server, scanner and excise screens, whose values
 * StartActivity and MainActivity read from the default shared preferences.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Fills the list the framework shows from R.xml.pref_headers; each header there names the
        // fragment class it opens.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Lists the fragment class names a header or an incoming intent may open. Any other name
        // returns false and the framework refuses it, so a new preference fragment must also be
        // added here.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || DevicePreferenceFragment.class.getName().equals(fragmentName)
                || ExcisePreferenceFragment.class.getName().equals(fragmentName);
    }

    // Сервер и код ресторана
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must follow super.onCreate; this inflates the general preferences into the
            // fragment's screen.
            addPreferencesFromResource(R.xml.pref_general);
        }
    }

    // Внешний сканер
    public static class DevicePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_device);
        }
    }

    // Теги XML-файла акцизных марок
    public static class ExcisePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_excise);
        }
    }
}
