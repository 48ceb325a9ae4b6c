/*
 * Lets the user load an XML file, sends one insert request to a server script for each element
 * with the tag named by MyAppl.tagNameEMS, and shows the server's resulting rows in a list. Every
 * server action is a URL built from the MyAppl connection fields and handed to MyExciseService as
 * the "command" extra, along with a "type" constant. Replies come back as broadcasts caught by the
 * two inner receivers. MyAppl.nameAed holds the loaded file name, and onCheckAuto uses it to
 * decide whether the download button shows and what the title reads; clearing resets it. The
 * result receiver fills exciseList and the adapter, while the message receiver sends an update for
 * a scanned code and then asks for fresh rows.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ua.com.valtemex.termdata.Constants;
import ua.com.valtemex.termdata.MainActivity;
import ua.com.valtemex.termdata.MyAppl;
import ua.com.valtemex.termdata.MyExciseService;
import ua.com.valtemex.termdata.MyMainActivityProvider;
import ua.com.valtemex.termdata.R;

public class ExciseFragment extends Fragment implements View.OnClickListener {
    Button btn_Clr, btn_Downl;
    ProgressBar loader;
    ListView listView;
    MainActivity activity;
    /**
     * Rows for the list view, each a map with keys DOC, SCAN, PLU and UNKN. It stays null until
     * the first result broadcast, and the result receiver uses that null to choose between
     * creating the adapter and refreshing it.
     */
    ArrayList<HashMap<String, String>> exciseList;
    private SimpleAdapter adapter;
    private BroadcastReceiver broadcastReceiverExcise;
    private BroadcastReceiver broadcastReceiverExcINS;
    /**
     * Created in onCreateView through registerFileLauncher, and it must exist before onClick can
     * launch it.
     */
    private ActivityResultLauncher<String> filePickerLauncher;
    Animation anim_clk, anim_end;
    MyMainActivityProvider mainActivity_provider;

    /**
     * Inflates the layout, wires the buttons, creates and registers both receivers and sets up the
     * file picker. All of this runs before any click or broadcast can reach the code that relies
     * on these fields.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_excise, container, false);

        // Load Animations
        anim_clk = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_scale);
        anim_end = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_end);

        // Init variables
        loader = root.findViewById(R.id.progressBar_excise);
        listView = root.findViewById(R.id.my_excise_view);

        //  setup onClick Listeners
        btn_Clr = root.findViewById(R.id.Clr_button_excise);
        btn_Clr.setOnClickListener(this);
        btn_Downl = root.findViewById(R.id.Down_button_excise);
        btn_Downl.setOnClickListener(this);

        // The shared MyAppl.numDoc is reset to 0 each time this view is built; HomeFragment sets
        // the same field to -1.
        MyAppl.numDoc = 0;

        broadcastReceiverExcise = new ExciseFragment.ExciseBroadcastReceiver();
        broadcastReceiverExcINS = new ExciseFragment.INSexciseBroadcastReceiver();

        // Get activity
        activity = (MainActivity) getActivity();
        // The activity also serves as the MyMainActivityProvider, which controls the barcode field
        // and bar visibility.
        if (activity != null) mainActivity_provider = activity;

        // Register broadcast receiver
        registerIntentFilters();

        // Add ActivityResultLauncher for choose file
        registerFileLauncher();

        // Start query data if app restarted
        if ((savedInstanceState != null) && !MyAppl.nameAed.isEmpty()) queryExciseData();

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes the button state and title each time the screen returns, and reminds the user to
     * load a file while no name is held.
     */
    @Override
    public void onResume() {
        super.onResume();

        onCheckAuto();
        if (MyAppl.nameAed.isEmpty())
            Toast.makeText(getContext(), R.string.download_xml_please, Toast.LENGTH_SHORT).show();

        // Set visible EditBarcode and Actionbar
        mainActivity_provider.setVisibleEditText(true);
        mainActivity_provider.setVisibleActionBar(true);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_Clr) {
            clearExciseData();
            btn_Clr.startAnimation(anim_clk);
        } else if (v == btn_Downl) {
            clearExciseData();
            filePickerLauncher.launch("*/*");
            btn_Downl.startAnimation(anim_clk);
        }
    }

    /**
     * Sends the delete request, clears the barcode field and the stored file name, and updates the
     * buttons. It then asks for the result list again so the view matches the emptied data.
     */
    private void clearExciseData() {
        String command;
        command = MyAppl.globalServer + "/term_xml_del.php?host=" + MyAppl.ipAddress +
                "&port=" + MyAppl.ipPort + "&base=" + MyAppl.ipBase + "&user=" +
                MyAppl.ipUser + "&pass=" + MyAppl.ipPass;

        Intent intentService = new Intent(requireActivity(), MyExciseService.class);
        activity.startService(intentService.putExtra("type", Constants.QUERY_XML_SEND).putExtra("command", command));

        // Clear editBarcode if need
        mainActivity_provider.setEditBarcodValue("", true);

        // Clear xml-filename;
        MyAppl.nameAed = "";
        onCheckAuto();

        queryExciseData();
    }

    /**
     * A gray clear button with a visible download button means no file is loaded. An orange clear
     * button with the download button hidden means one is, and the title gets the name appended,
     * e.g. ": goods.xml".
     */
    public void onCheckAuto() {
        String strTitle = "";

        if (MyAppl.nameAed.isEmpty()) {
            btn_Clr.setBackgroundColor(getResources().getColor(R.color.gray));
            btn_Downl.setVisibility(View.VISIBLE);
        } else {
            btn_Clr.setBackgroundColor(getResources().getColor(R.color.orange));
            btn_Downl.setVisibility(View.INVISIBLE);
            strTitle = ": " + MyAppl.nameAed;
        }

        activity.setTitleNavPanel(strTitle, false, false, false, false, true);
    }

    /**
     * Both receivers are registered on the activity rather than the fragment, so they must be
     * unregistered in onDestroyView. RECEIVER_NOT_EXPORTED limits them to broadcasts sent from
     * within the app.
     */
    private void registerIntentFilters() {
        IntentFilter intentFilterExcise = new IntentFilter("ua.com.valtemex.termdata.intentservice.INSERT_excise.RESPONSE");
        intentFilterExcise.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter intentFilterExcINS = new IntentFilter("ua.com.valtemex.termdata.intentservice.MSG_excise.RESPONSE");
        intentFilterExcINS.addCategory(Intent.CATEGORY_DEFAULT);

        activity.registerReceiver(broadcastReceiverExcise, intentFilterExcise, Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(broadcastReceiverExcINS, intentFilterExcINS, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * registerForActivityResult must be called before the fragment is started, which is why this
     * runs from onCreateView and not from the click handler.
     */
    private void registerFileLauncher() {
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            // A null uri means the picker was cancelled, and nothing else happens.
            if (uri != null) {
                loader.setVisibility(View.VISIBLE);

                InputStream input;
                try {
                    input = requireContext().getContentResolver().openInputStream(uri);
                } catch (IOException e) {
                    Log.d("XML-file", "READ: IOException: " + e);
                    // If the stream cannot be opened, the spinner is hidden and the stored file
                    // name stays empty, because the clear step already ran before the picker
                    // opened.
                    loader.setVisibility(View.INVISIBLE);
                    return;
                }

                // try-with-resources closes the stream after parsing, whether parsing succeeds or
                // fails.
                try (input) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(input);
                    // A file with no matching elements sends no inserts but still records its name
                    // and marks itself as loaded.
                    NodeList elements = document.getElementsByTagName(MyAppl.tagNameEMS);
                    String cod = "", name = "";
                    for (int i = 0; i < elements.getLength(); i++) {
                        Element element = (Element) elements.item(i);
                        cod = ""; name = "";
                        NodeList listNodeCOD = element.getElementsByTagName(MyAppl.tagNameUI);
                        // If several matching child tags exist, the loop keeps the text of the
                        // last one; if there are none, cod stays empty.
                        for (int j = 0; j < listNodeCOD.getLength(); j++) {
                            Element each = (Element) listNodeCOD.item(j);
                            cod = each.getTextContent();
                        }
                        NodeList listNodeNAME = element.getElementsByTagName(MyAppl.tagNamePLU);
                        for (int k = 0; k < listNodeNAME.getLength(); k++) {
                            Element each = (Element) listNodeNAME.item(k);
                            // Names are cut by leftString, so a 25-character name keeps only its
                            // first 20 characters.
                            name = leftString(each.getTextContent(), 20);
                        }
                        Log.d("XML-file", cod + " " + name);
                        String command;
                        // cod and name pass through MainActivity.urlParam before they are joined
                        // into the query string.
                        command = MyAppl.globalServer + "/term_xml_ins.php?host=" + MyAppl.ipAddress +
                                "&port=" + MyAppl.ipPort + "&base=" + MyAppl.ipBase + "&user=" +
                                MyAppl.ipUser + "&pass=" + MyAppl.ipPass + "&cod=" + MainActivity.urlParam(cod) + "&name=" + MainActivity.urlParam(name);

                        Intent intentService = new Intent(requireActivity(), MyExciseService.class);
                        // One service start is made per element, so a file with 100 elements
                        // starts the service 100 times.
                        activity.startService(intentService.putExtra("type", Constants.QUERY_XML_SEND).putExtra("command", command));
                    }

                    queryExciseData();

                    DocumentFile documentFile = DocumentFile.fromSingleUri(requireContext(), uri);
                    // The name taken from DocumentFile marks the file as loaded; onCheckAuto then
                    // hides the download button.
                    MyAppl.nameAed = documentFile.getName();
                    Log.d("XML-file", "filename: " + MyAppl.nameAed);

                    onCheckAuto();

                } catch (ParserConfigurationException | SAXException | IOException e) {
                    // On a parse failure the spinner is hidden here. On success it stays visible
                    // until the result receiver hides it.
                    Log.d("XML-file", "PARCE: Exception: " + e);
                    loader.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns text unchanged when it has at most maxLength chars, otherwise its first maxLength
     * chars, e.g. ("abcdef", 4) gives "abcd". A null text throws on length().
     */
    static String leftString(String text, int maxLength) {
        String leftText;
        // проверяем, не короче ли text, чем maxlength
        if (text.length() <= maxLength) return text;
        // обрезаем при помощи substring()
        leftText = text.substring(0, maxLength);
        return leftText;
    }

    /**
     * Asks the service for the current rows with type QUERY_XML_RESULT. The rows are expected back
     * on the INSERT_excise response action that ExciseBroadcastReceiver listens to.
     */
    private void queryExciseData() {
        String command = MyAppl.globalServer + "/term_xml_result.php?host=" + MyAppl.ipAddress +
                "&port=" + MyAppl.ipPort + "&base=" + MyAppl.ipBase + "&user=" +
                MyAppl.ipUser + "&pass=" + MyAppl.ipPass;

        Intent intentService = new Intent(requireActivity(), MyExciseService.class);
        activity.startService(intentService.putExtra("type", Constants.QUERY_XML_RESULT).putExtra("command", command));
    }

    /**
     * Turns a result broadcast into list rows. The three string lists are read in parallel by
     * index, so SCAN and PLU must be at least as long as listDOC or get() throws.
     */
    public class ExciseBroadcastReceiver extends BroadcastReceiver {
        HashMap<String, String> map;
        boolean updData = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-null EXTRA_OUT is only shown as a toast, and the list is left as it was.
            String strOut = intent.getStringExtra("EXTRA_OUT");
            if (strOut == null) {
                ArrayList<String> listDOC = intent.getStringArrayListExtra("EXTRA_DATA1");
                ArrayList<String> listSCAN = intent.getStringArrayListExtra("EXTRA_DATA2");
                ArrayList<String> listPLU = intent.getStringArrayListExtra("EXTRA_DATA3");

                // updData becomes true once exciseList exists and is never reset. The first
                // broadcast therefore creates the list and adapter, and later ones clear and
                // refill the same list.
                if (exciseList != null) updData = true;

                if (!updData) {
                    exciseList = new ArrayList<HashMap<String, String>>();
                } else exciseList.clear();

                for (int i = 0, max = listDOC.size(); i < max; i++) {
                    map = new HashMap<>();
                    map.put("DOC", listDOC.get(i));
                    map.put("SCAN", listSCAN.get(i));
                    map.put("PLU", listPLU.get(i));

                    // Add "note" for empty excise stamps
                    String strUkn = listDOC.get(i).isEmpty() ? getString(R.string.unknown_stamp) : " ";
                    // Entries that are not empty get a single space, so the UNKN column always has
                    // a value.
                    map.put("UNKN", strUkn);

                    exciseList.add(map);
                    map = null;
                }

                if (!updData) {
                    adapter = new SimpleAdapter(getContext(), exciseList, R.layout.list_item_excise,
                            new String[]{"DOC", "SCAN", "PLU", "UNKN"},
                            new int[]{R.id.text_DOC, R.id.text_SCAN, R.id.text_PLU, R.id.text_UNKN});
                } else adapter.notifyDataSetChanged();

                // After the view is rebuilt, a new receiver finds exciseList already kept on the
                // fragment, so it reuses the old adapter; this call attaches that adapter to the
                // new ListView.
                listView.setAdapter(adapter);

            } else {
                Toast.makeText(context, strOut, Toast.LENGTH_SHORT).show();
            }
            // The spinner is hidden for both data replies and EXTRA_OUT replies.
            loader.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Handles a code sent on the MSG_excise action. It sends an update request for that code, asks
     * for fresh rows and clears the barcode field; replies that carry EXTRA_OUT are ignored.
     */
    public class INSexciseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strOut = intent.getStringExtra("EXTRA_OUT");
            if (strOut == null) {
                if (Objects.equals(intent.getAction(), "ua.com.valtemex.termdata.intentservice.MSG_excise.RESPONSE")) {
                    // The spinner shown here is hidden when the result receiver gets the reply to
                    // the following query.
                    loader.setVisibility(View.VISIBLE);
                    String cod = intent.getStringExtra("EXTRA_DATA1");

                    String command = MyAppl.globalServer + "/term_xml_upd.php?host=" + MyAppl.ipAddress +
                            "&port=" + MyAppl.ipPort + "&base=" + MyAppl.ipBase + "&user=" +
                            MyAppl.ipUser + "&pass=" + MyAppl.ipPass + "&cod=" + MainActivity.urlParam(cod);

                    Intent intentService = new Intent(requireActivity(), MyExciseService.class);
                    activity.startService(intentService.putExtra("type", Constants.QUERY_XML_SEND).putExtra("command", command));

                    // Force start query for exciseData
                    queryExciseData();

                    mainActivity_provider.setEditBarcodValue("", true);
                }
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onCreateView, so each view build registers
     * its own new receiver instances.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(broadcastReceiverExcise);
        activity.unregisterReceiver(broadcastReceiverExcINS);
    }

}
