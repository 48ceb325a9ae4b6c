/*
 * Shows the rows a server query returns for the current document and lets a row tap look up that
 * product. Each onResume builds a URL from the connection settings in MyAppl and starts
 * MyIntentService with it. The service's reply reaches KassaBroadcastReceiver, which refills
 * zakazList and binds it to the ListView through a SimpleAdapter. A tapped row's code goes to the
 * activity provider for a PLU lookup, whose reply PLUresultBroadcastReceiver shows as a toast.
 * Both receivers are registered in onCreateView and unregistered in onDestroyView.
 */
package ua.com.valtemex.termdata.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.com.valtemex.termdata.Constants;
import ua.com.valtemex.termdata.MainActivity;
import ua.com.valtemex.termdata.MyAppl;
import ua.com.valtemex.termdata.MyIntentService;
import ua.com.valtemex.termdata.MyMainActivityProvider;
import ua.com.valtemex.termdata.R;

public class ResultFragment extends Fragment {

    ProgressBar loader;
    ListView listView;
    MainActivity activity;
    MyMainActivityProvider mainActivity_provider;
    private SimpleAdapter adapter;
    private BroadcastReceiver kassaBroadcastReceiver;
    private BroadcastReceiver broadcastReceiverPLU_result;
    /**
     * Holds one map per row with keys DOC, COD, KOL and DAT. After the first reply the same list
     * is refilled in place, so the adapter bound to it sees later data.
     */
    ArrayList<HashMap<String, String>> zakazList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_result, container, false);
        loader = root.findViewById(R.id.progressBar_result);
        listView = root.findViewById(R.id.my_kassa_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row item is a HashMap, so its text has the form "{DOC=5, COD=1234,
                // KOL=2.000, DAT=...}". The regex finds COD anywhere in it, giving "1234". A code
                // with non-digits, or none, sends no request.
                String name = parent.getItemAtPosition(position).toString();
                // Extract the product code from the row text
                final Pattern pattern = Pattern.compile("COD=(\\d+)");
                final Matcher matcher = pattern.matcher(name);
                String strCod = null;
                if (matcher.find()) {
                    strCod = matcher.group(1); // Cod
                }
                if (strCod != null && !strCod.isEmpty()) {
                    loader.setVisibility(View.VISIBLE);
                    mainActivity_provider.pluEnter(Constants.RECEIVER_FRG_RESULT, strCod);
                }
            }
        });
        kassaBroadcastReceiver = new KassaBroadcastReceiver();
        broadcastReceiverPLU_result = new PLUresultBroadcastReceiver();
        // Shown from creation until KassaBroadcastReceiver handles the first reply.
        loader.setVisibility(View.VISIBLE);
        activity = (MainActivity) getActivity();
        if (activity != null) {
            mainActivity_provider = activity;
        }
        registerIntentFilters();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt and sent on every resume, so the list refreshes each time the screen returns.
        // NotificationsFragment sets numDoc to -2 when its view is created.
        String urlCmd  = MyAppl.globalServer +
                "/term_result.php?" +
                "host=" +MyAppl.ipAddress+ "&" +
                "port=" +MyAppl.ipPort+ "&" +
                "base=" +MyAppl.ipBase+ "&" +
                "user=" +MyAppl.ipUser+ "&" +
                "pass=" +MyAppl.ipPass+ "&" +
                "doc=" +MyAppl.numDoc;

        final Intent intent = new Intent(getContext(), MyIntentService.class);
        activity.startService(intent.putExtra("type", Constants.QUERY_RESULT_PHP).putExtra("command", urlCmd));

        // Hides the activity's barcode field, which this screen does not use.
        mainActivity_provider.setVisibleEditText(false);
        mainActivity_provider.setVisibleActionBar(true);
    }

    private void registerIntentFilters() {
        IntentFilter intentFilterRegistr = new IntentFilter("ua.com.valtemex.termdata.intentservice.Kassa_result.RESPONSE");
        intentFilterRegistr.addCategory(Intent.CATEGORY_DEFAULT);
        activity.registerReceiver(kassaBroadcastReceiver, intentFilterRegistr, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilterPLU = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_result.RESPONSE");
        intentFilterPLU.addCategory(Intent.CATEGORY_DEFAULT);
        activity.registerReceiver(broadcastReceiverPLU_result, intentFilterPLU, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(kassaBroadcastReceiver);
        activity.unregisterReceiver(broadcastReceiverPLU_result);
    }

    /**
     * Handles only successful lookups, showing code, name and price in one long toast.
     */
    public class PLUresultBroadcastReceiver extends BroadcastReceiver {
        String cod;
        String name;
        String price;

        @Override
        public void onReceive(Context context, Intent intent) {

            String out = intent.getStringExtra("EXTRA_OUT");
            if (out == null) {
                cod = intent.getStringExtra("EXTRA_DATA1");
                name = intent.getStringExtra("EXTRA_DATA2");
                price = intent.getStringExtra("EXTRA_DATA3");

                Toast toast = Toast.makeText(context, "" + cod + "" +
                                        "\n" + name + "" +
                                        "\n" + price,
                                        Toast.LENGTH_LONG);
                toast.show();
                loader.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * updData becomes true once zakazList exists and never goes back. From then on replies clear
     * and refill the existing list and notify the adapter instead of building a new one.
     */
    public class KassaBroadcastReceiver extends BroadcastReceiver {

        HashMap<String, String> map;
        boolean updData=false;

        @Override
        public void onReceive(Context context, Intent intent) {

            String out = intent.getStringExtra("EXTRA_OUT");
            String txt = intent.getStringExtra("EXTRA_DATA1");
            // A non-empty EXTRA_DATA1 is shown as a toast and, prefixed with ": ", in the
            // navigation title. Errors from setTitleNavPanel are only logged, so the list is still
            // filled.
            if (!txt.equals("")) {
                Toast toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
                toast.show();
                if (activity != null) {
                    txt = ": " + txt;
                    try {
                        activity.setTitleNavPanel(txt, false, false,false, true, false);
                    } catch (Exception e) {
                        Log.d("setTitleNavPanel", e.toString());
                    }
                }
            }
            // On success four parallel lists arrive, read together by index. The row count comes
            // from B, so A, C and D must be at least as long.
            if (out == null) {
                // From Server Message A - doc, B - cod, C - qty, D - date
                ArrayList<String> A = intent.getStringArrayListExtra("EXTRA_DATA2"); // doc
                ArrayList<String> B = intent.getStringArrayListExtra("EXTRA_DATA3"); // cod
                ArrayList<String> C = intent.getStringArrayListExtra("EXTRA_DATA4"); // qty
                ArrayList<String> D = intent.getStringArrayListExtra("EXTRA_DATA5"); // date
                int rowCount = B.size();

                if (zakazList != null) updData = true;
                if (!updData) {
                    zakazList = new ArrayList<>();
                } else {
                    zakazList.clear();
                }

                // prepare MAP
                for (int i = 0; i < rowCount; i++) {
                    map = new HashMap<>();
                    map.put("DOC", A.get(i));
                    map.put("COD", B.get(i));
                    // Quantities are cut to six characters, e.g. "12.34567" becomes "12.345" while
                    // "2.000" is kept whole.
                    map.put("KOL", myCutString(C.get(i), (byte) 6));
                    map.put("DAT", D.get(i));
                    zakazList.add(map);
                    map = null;
                }
                // prepare SimpleAdapter for fill ListView
                if (!updData) {
                    adapter = new SimpleAdapter(getContext(), zakazList,
                            R.layout.list_item_kassa,
                            new String[]{"DOC", "COD", "KOL", "DAT"},
                            new int[]{R.id.text_DOC, R.id.text_COD, R.id.text_KOL, R.id.text_DAT });
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The adapter is set again on each reply, including when it is only notified.
                listView.setAdapter(adapter);

            } else {
                // On failure only the error text is shown; the list keeps its previous rows.
                Toast toast = Toast.makeText(context, out, Toast.LENGTH_SHORT);
                toast.show();
            }
            loader.setVisibility(View.INVISIBLE);
        }

        /**
         * Returns the first lim characters when the string is at least that long, otherwise the
         * string itself. With lim 6, "1234567" gives "123456" and "12345" stays as is.
         */
        private String myCutString(String str, byte lim) {
            if (str.length() >= lim) {
                return str.substring(0, lim);
            }
            else {
                return str;
            }
        }
    }
}
