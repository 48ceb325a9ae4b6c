/*
 * Runs the main screen: it hosts the bottom-navigation fragments and turns scanned barcodes into
 * background requests. Barcodes arrive in three ways: as text in the barcode field, ended by the
 * configured suffix or by Enter; from the camera code scanner; or from a Bluetooth Classic or BLE
 * scanner whose listener callbacks reach handleBarcode. handleBarcode picks a fragment code from
 * MyAppl.numDoc and MyAppl.nameAed, then calls msgEnter or pluEnter. Both of these start
 * MyIntentService with a type, a fragment code and a command string. Replies come back as
 * broadcasts to the two inner receivers, which may start an insert request or pass the data on to
 * a fragment. Preferences must be loaded into MyAppl before onCreate checks the scanner mode.
 */
package ua.com.valtemex.termdata;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import ua.com.valtemex.termdata.bluetooth.BluetoothController;
import ua.com.valtemex.termdata.bluetooth.ListenerClassic;
import ua.com.valtemex.termdata.bluetooth_le.BluetoothLeLibrary;
import ua.com.valtemex.termdata.bluetooth_le.ListenerBle;
import ua.com.valtemex.termdata.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity implements
        ListenerClassic, ListenerBle, View.OnClickListener,
        MyMainActivityProvider {

    public NavController navController;
    private ActivityMainBinding binding;

    Animation anim_clk;
    public BluetoothController bluetoothController;
    public BluetoothLeLibrary bluetoothLeLibrary;

    private BluetoothAdapter btAdapter;

    private BroadcastReceiver broadcastReceiverINS_activity, broadcastReceiverPLU_activity;

    boolean ble;
    SharedPreferences prefs;
    String mac;
    private ActivityResultLauncher<Intent> btLauncher;
    private ActivityResultLauncher<String[]> pLauncher;

    /**
     * Follows adapter state changes. The fallback of 1 for a missing extra matches none of the
     * four cases. Only off and on show a toast; the two transitional states only set the title
     * suffix, and on leaves it empty.
     */
    BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stateExtra = BluetoothAdapter.EXTRA_STATE;
            int state = intent.getIntExtra(stateExtra, 1);
            String msg2 = "";
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    msg2 = getString(R.string.bluetooth_is_off);
                    Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    msg2 = getString(R.string.bluetooth_turn_off);
                    break;
                case BluetoothAdapter.STATE_ON:
                    Toast.makeText(context, getString(R.string.bluetooth_is_on), Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    msg2 = getString(R.string.bluetooth_turn_on);
                    break;
            }
            // The ": " prefix is added only to a non-empty message, so an empty msg2 (adapter on)
            // restores the plain titles. For example, turning on gives "<home title>: <turning-on
            // text>".
            if(!msg2.isEmpty()) {msg2 = ": " + msg2;}
            // Titles change only in external-scanner mode, and only home, dashboard and
            // notifications get the suffix.
            if(MyAppl.useExternalScaner) {
                setTitleNavPanel(msg2, true, true, true, false, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        anim_clk = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        binding = ActivityMainBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_excise, R.id.navigation_home, R.id.navigation_dashboard,
                R.id.navigation_notifications, R.id.navigation_result)
                .build();
        // Public so that onClick and setTitleNavPanel can use the same controller after setup.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(binding.navView, navController);

        // Must run before the useExternalScaner check below: that flag, and the suffix used by the
        // input filter and text watcher, come from preferences.
        getPreferences();

        // In external mode the adapter and both Bluetooth controllers are built here. onClick and
        // onDestroy touch them only under this same flag.
        if (MyAppl.useExternalScaner) {

            // Both activity-result launchers are registered here during onCreate, before the
            // activity starts, which registerForActivityResult requires.
            checkPermissions();

            registerBtLauncher();

            BluetoothManager bluetoothManager;
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

            btAdapter = bluetoothManager.getAdapter();
            bluetoothController = new BluetoothController(btAdapter);
            bluetoothLeLibrary = new BluetoothLeLibrary(getApplicationContext());
        }
        else {
            // Camera mode shows a green prompt in place of the connection status.
            binding.tvConnect.setText(R.string.press_green_button);
            binding.tvConnect.setBackgroundColor(0xFF018748);
        }

        if (!MyAppl.restName.isEmpty()) {
            alertMsg(getString(R.string.hello) + MyAppl.restName);
        } else {
            alertMsg(getString(R.string.hello_false));
        }

        binding.imScannButton.setOnClickListener(this);

        // An inserted chunk that is exactly one of the three listed characters is replaced by the
        // configured suffix. Scanners that end codes with any of them therefore end with the
        // suffix the text watcher looks for. Longer chunks, such as a paste, must match the whole
        // string and so pass unchanged.
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            if(source.toString().equals("\u2116") || source.toString().equals("*") || source.toString().equals("!")) {
                return MyAppl.usbScanSuff;
            }
            else return source;
        };
        binding.barcode.setFilters(new InputFilter[]{inputFilter});

        binding.barcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count > 0 means characters were inserted, and s.charAt(start) is the first of
                // them. For example, with "4820000" in the field and the suffix then typed, start
                // is 7 and the character matches. Every occurrence of the suffix is stripped and
                // "4820000" is handled with init false, so the field is not rewritten. Only the
                // first suffix character is compared, so usbScanSuff must not be empty.
                if(count>0) {
                    char lastChar = s.charAt(start);
                    if(lastChar == MyAppl.usbScanSuff.charAt(0)){
                        String bar = s.toString().replace(MyAppl.usbScanSuff,"");
                        handleBarcode(bar,false);
                        Log.d(Constants.TAG, "LastChar: " + lastChar + " s: " + s);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Covers scanners that end a code with Enter. Only the key-down is handled and consumed;
        // the key-up and all other keys fall through to default handling.
        binding.barcode.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
                    String bar = binding.barcode.getText().toString();
                    handleBarcode(bar,false);
                    Log.d(Constants.TAG, "[Enter]  bar: " + bar);
                    return true;
                }
                return false;
            }
        });

        //Регистрируем broadcast receiver
        broadcastReceiverPLU_activity = new PLUactivityBroadcastReceiver();
        broadcastReceiverINS_activity = new INSactivityBroadcastReceiver();
        // The receivers must exist before this call registers them.
        registerIntentFilters();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each string falls back to its resource default. useExternalScaner defaults to false, which
     * means camera mode.
     */
    private void getPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MyAppl.globalServer = prefs.getString(Constants.MyGLOBAL_SERVER, getString(R.string.global_server_default));
        MyAppl.restCode = prefs.getString(Constants.MyREST_CODE, getString(R.string.rest_code_default));
        MyAppl.usbScanSuff = prefs.getString(Constants.My_SCANNER_SUFF, getString(R.string.scanner_suffix_default));
        MyAppl.tagNameEMS = prefs.getString(Constants.My_TAGNAME_EMS, getString(R.string.tag_name_ems_default));
        MyAppl.tagNameUI = prefs.getString(Constants.My_TAGNAME_UI, getString(R.string.tag_name_ui_default));
        MyAppl.tagNamePLU = prefs.getString(Constants.My_TAGNAME_PLU, getString(R.string.tag_name_plu_default));
        MyAppl.useExternalScaner = prefs.getBoolean(Constants.My_EXTERNAL_SCANNER, false);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.imScannButton) {
            if (MyAppl.useExternalScaner) {
                // With no device address saved, the scan field and both bars are hidden and the
                // device list opens so one can be picked. With an address saved, a connection is
                // tried only if the adapter is on.
                if (MyAppl.devMac.isEmpty()) {
                    binding.imScannButton.startAnimation(anim_clk);
                    binding.layoutScan.setVisibility(View.GONE);
                    setVisibleActionBar(false);
                    navController.navigate(R.id.action_Fragment_to_deviceListFragment);
                }
                else { // The Bluetooth connecting
                    if (btAdapter.isEnabled()) {
                        binding.imScannButton.startAnimation(anim_clk);
                        startBtConnect();
                    }
                    else{
                        Toast.makeText(this, getString(R.string.bluetooth_is_off), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                binding.imScannButton.startAnimation(anim_clk);
                // Camera scanning accepts only these four formats. A success passes the raw value
                // with init true so the code appears in the field; cancel and failure show the
                // same toast.
                GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                Barcode.FORMAT_EAN_13,
                                Barcode.FORMAT_EAN_8,
                                Barcode.FORMAT_CODE_128,
                                Barcode.FORMAT_DATA_MATRIX)
                        .enableAutoZoom()
                        .build();
                GmsBarcodeScanner mlKitScanner = GmsBarcodeScanning.getClient(getApplicationContext(),options);
                mlKitScanner.startScan()
                        .addOnSuccessListener(barcode -> {
                            String rawValue = barcode.getRawValue();
                            handleBarcode(rawValue, true);
                        })
                        .addOnCanceledListener(() -> {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_scan_barcode) , Toast.LENGTH_SHORT).show();
                        })
                        .addOnFailureListener((Exception e) -> {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_scan_barcode) , Toast.LENGTH_SHORT).show();
                        });
            }
        }
    }

    /**
     * Shows a dialog with an empty title and one OK button that closes it.
     */
    public void alertMsg(String message) {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Builds the five titles by appending msg, then adds a destination listener. Whenever it
     * fires, it sets the title for a destination only if that destination's flag is true; other
     * destinations keep whatever title they already have.
     */
    public void setTitleNavPanel(String msg, boolean show_home, boolean show_dash, boolean show_note, boolean show_result, boolean show_ext) {
        final String msgTitleHome  = getString(R.string.title_home) + msg;
        final String msgTitleDash  = getString(R.string.title_dashboard) + msg;
        final String msgTitleNote  = getString(R.string.title_notifications) + msg;
        final String msgTitleResult  =  getString(R.string.title_result)+ msg;
        final String msgTitleExcise  = getString(R.string.title_excise)+ msg;
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (destination.getId() == R.id.navigation_home && show_home) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(msgTitleHome);
            } else if (destination.getId() == R.id.navigation_dashboard && show_dash) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(msgTitleDash);
            } else if (destination.getId() == R.id.navigation_notifications && show_note) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(msgTitleNote);
            } else if (destination.getId() == R.id.navigation_result && show_result) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(msgTitleResult);
            } else if (destination.getId() == R.id.navigation_excise && show_ext) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(msgTitleExcise);
            }
        });
    }

    /*
    Создали регистратор для запроса о включении блютуза
    и его обработки, что делать дальше.
     */
    public void initBluetooth() {
        // btLauncher is registered only in external mode by registerBtLauncher. If the user agrees
        // to turn Bluetooth on, the callback continues with initBluetooth_UI, the same step used
        // when the adapter is already on.
        if(!btAdapter.isEnabled()) {
            Intent btEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            btLauncher.launch(btEnable);
        } else initBluetooth_UI();
    }

    private void registerBtLauncher() {
        btLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            initBluetooth_UI();
                        }
                    }
                });
    }

    public void checkPermissions() {
        // Below API 31 checkBtPermissions returns true and nothing is requested. pLauncher is
        // registered first because it is null until then.
        if (!MyAppl.checkBtPermissions(this)) {
            registerPermissionListener();
            launchBtPermissions();
        }
    }
    private void launchBtPermissions() {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so the request is
        // made only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pLauncher.launch(new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
            });
        }
    }
    private void registerPermissionListener() {
        pLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                map -> {
                });
    }

    private void initBluetooth_UI() {
    }

/**
 * One PLU receiver serves the home, dashboard and notes reply actions, and the insert reply goes
 * to the other receiver. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
 */
private void registerIntentFilters (){
    IntentFilter intentFilterPLU_home = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_home.RESPONSE");
    intentFilterPLU_home.addCategory(Intent.CATEGORY_DEFAULT);

    IntentFilter intentFilterPLU_dash = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_dash.RESPONSE");
    intentFilterPLU_dash.addCategory(Intent.CATEGORY_DEFAULT);

    IntentFilter intentFilterPLU_note = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_note.RESPONSE");
    intentFilterPLU_note.addCategory(Intent.CATEGORY_DEFAULT);

    IntentFilter intentFilterINS_activity = new IntentFilter("ua.com.valtemex.termdata.intentservice.INSERT_activity.RESPONSE");
    intentFilterINS_activity.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(broadcastReceiverPLU_activity, intentFilterPLU_home , RECEIVER_NOT_EXPORTED);
        registerReceiver(broadcastReceiverPLU_activity, intentFilterPLU_dash, RECEIVER_NOT_EXPORTED);
        registerReceiver(broadcastReceiverPLU_activity, intentFilterPLU_note, RECEIVER_NOT_EXPORTED);
        registerReceiver(broadcastReceiverINS_activity, intentFilterINS_activity, RECEIVER_NOT_EXPORTED);
    }

    /**
     * A null EXTRA_OUT counts as success. The fields are reset first so values from an earlier
     * broadcast cannot leak into this one. On success the field is cleared whether or not autoSend
     * is set; on error nothing changes.
     */
    public class PLUactivityBroadcastReceiver extends BroadcastReceiver {
        String cod = "";
        String name = "";
        String price = "";
        String value = "";
        @Override
        public void onReceive(Context context, Intent intent) {
            String error = intent.getStringExtra("EXTRA_OUT");
            cod = "";
            name = "";
            price = "";
            value = "";
            if(error == null) {
                if(MyAppl.autoSend) {
                    cod = intent.getStringExtra("EXTRA_DATA1");
                    name = intent.getStringExtra("EXTRA_DATA2");
                    price = intent.getStringExtra("EXTRA_DATA3");
                    value = intent.getStringExtra("EXTRA_DATA4");
                    // The fourth extra is passed as the quantity, and insertEnter turns a null
                    // quantity into "1".
                    insertEnter(Constants.RECEIVER_ACTIVITY, cod, price, value);
                }
                setEditBarcodValue("", false);
            }

        }
    }

    public class INSactivityBroadcastReceiver extends BroadcastReceiver {
        String cod = "";
        String name = "";
        String price = "";
        String value = "";
        @Override
        public void onReceive(Context context, Intent intent) {
            String error = intent.getStringExtra("EXTRA_OUT");
            if(error == null) {
                if(MyAppl.autoSend) {
                    cod = intent.getStringExtra("EXTRA_DATA1");
                    name = intent.getStringExtra("EXTRA_DATA2");
                    price = intent.getStringExtra("EXTRA_DATA3");
                    value = intent.getStringExtra("EXTRA_DATA4");
                    int type_msg = 0;
                    if(MyAppl.numDoc > 0) {type_msg = Constants.RECEIVER_FRG_DASH;}
                    else if (MyAppl.numDoc == -1) { type_msg = Constants.RECEIVER_FRG_HOME;}
                    else if (MyAppl.numDoc == -2) { type_msg = Constants.RECEIVER_FRG_NOTE;}
                    String msg = cod + "@" + name + "@" + price + "@" + value;
                    msgEnter(type_msg, msg);
                }
            }
        }
    }
    /**
     * Connected turns the status yellow and hides and disables the scan button, so a second
     * connection cannot be started. Not connected turns it red and brings the button back. Any
     * other text changes only the label.
     */
    private void handleMsg(String msg){
            binding.tvConnect.setText(msg);
            if (msg.equals(Constants.BLUETOOTH_CONNECTED)){
                binding.tvConnect.setBackgroundColor(0xFFFFE601);
                binding.imScannButton.setEnabled(false);
                binding.imScannButton.setVisibility(View.INVISIBLE);
            } else if (msg.equals(Constants.BLUETOOTH_NO_CONNECTED)){
                binding.tvConnect.setBackgroundColor(0xFFF12F2F);
                binding.imScannButton.setVisibility(View.VISIBLE);
                binding.imScannButton.setEnabled(true);
            }
    }

    /*
       Обработка штрих-кода, полученного двумя разными модулями
     */
    private void handleBarcode(String bar, boolean init){
        // Camera and Bluetooth sources pass true so the code is shown in the field and focused;
        // the keyboard path passes false because the text is already there.
        if (init){
            binding.barcode.setText(bar);
            binding.barcode.requestFocus();
        }

        int type_msg = 0;
        // Label mode applies when nameAed is set and no document is chosen. The code goes to the
        // excise fragment padded with three "_" placeholders to keep the four-field "@" format, so
        // "4820" becomes "4820@_@_@_".
        if (!MyAppl.nameAed.isEmpty() && MyAppl.numDoc == 0){ // этикетки
            type_msg = Constants.RECEIVER_FRG_EXCISE;
            String msg = bar + "@" + "_" + "@" + "_" + "@" + "_";
            msgEnter(type_msg, msg);
        } else { // не этикетки
            // Uses the same numDoc mapping as the insert receiver. Any other value (0 without
            // nameAed, or below -2) asks for a document number and stops.
            if(MyAppl.numDoc > 0) {type_msg = Constants.RECEIVER_FRG_DASH;}
            else if (MyAppl.numDoc == -1) { type_msg = Constants.RECEIVER_FRG_HOME;}
            else if (MyAppl.numDoc == -2) { type_msg = Constants.RECEIVER_FRG_NOTE;}
            else  {
                Toast.makeText(this, getString(R.string.number_please) + " !!!", Toast.LENGTH_SHORT).show();
                return;
            }
            pluEnter(type_msg, bar);
        }
    }

    @Override
    public void onReceiveMsgClassic(String msg) {
        // Classic callbacks are moved to the main thread before touching views. The BLE callbacks
        // below update views directly, so they depend on being called on the main thread.
        runOnUiThread(new Runnable() {   // MainThread
            @Override
            public void run() {
                handleMsg(msg);
            }
        });
    }

    @Override
    public void onReceiveBarClassic(String bar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleBarcode(bar, true);
            }
        });
    }

    @Override
    public void onReceiveRssi(int rssi) {
        // RSSI is in dBm, and values closer to zero get greener colours. For example, -75 fails
        // the first two tests and matches rssi < -70, giving yellow; -45 passes every test and
        // gets green.
        String msg = "device [" + MyAppl.devMac + "] rssi = " + Integer.toString(rssi);
        binding.tvConnect.setText(msg);
        if(rssi < -90)
        {
            binding.tvConnect.setBackgroundColor(0xFFFF8A01);
        }
        else if( rssi < -80){
            binding.tvConnect.setBackgroundColor(0xFFFFC107);
        }
        else if( rssi < -70) {
            binding.tvConnect.setBackgroundColor(0xFFFFE601);
        }
        else if( rssi < -60) {
            binding.tvConnect.setBackgroundColor(0xFFCDDC39);
        }
        else if( rssi < -50) {
            binding.tvConnect.setBackgroundColor(0xFF99D652);
        }
        else binding.tvConnect.setBackgroundColor(0xFF2FF12F);
    }

    @Override
    public void onReceiveMsg(String msg) {
        handleMsg(msg);
    }

    @Override
    public void onReceiveBarcode(String bar) {
       handleBarcode(bar, true);
    }

    @Override
    public String getEditTextValue() {
        // Lets fragments read the current contents of the barcode field.
        return binding.barcode.getText().toString();
    }

    @Override
    public void setEditBarcodValue(String bar, boolean init) {
        // Focus is requested only when init is true; the PLU receiver clears the field with false.
        binding.barcode.setText(bar);
        if(init) binding.barcode.requestFocus();
    }

    @Override
    public void setVisibleEditText(boolean visible) {
        if(visible) {binding.layoutScan.setVisibility(View.VISIBLE); }
        else {binding.layoutScan.setVisibility(View.GONE);}
    }

    @Override
    public void setVisibleActionBar(boolean visible){
        // The action bar and bottom navigation are always shown or hidden together, for example
        // when the device list is opened.
        if(visible) {
            Objects.requireNonNull(getSupportActionBar()).show();
            binding.navView.setVisibility(View.VISIBLE);
        } else {
            Objects.requireNonNull(getSupportActionBar()).hide();
            binding.navView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startBtConnect() {
        // devBle chooses BLE or Classic. Both get this activity as their listener, so results
        // return through the onReceive methods above. This needs a saved devMac and the
        // controllers built in external mode.
        if(MyAppl.devBle){
            bluetoothLeLibrary.bleConnect(MyAppl.devMac, this);
        }
        else {
            bluetoothController.connect(MyAppl.devMac, this);
        }
    }
    /*
       Запуск IService для загрузки данных PLU
    */
    @Override
    public void pluEnter(int frgm, String bar) {
        // "0" and empty codes are rejected. Every parameter goes through urlParam, so a code "48
        // 20" is sent as "bar=48+20". The service gets the request type, the fragment code and the
        // full URL.
        if(!bar.equals("0") && !bar.isEmpty()) {
            String command = MyAppl.globalServer+"/term_plu.php?bar=" + urlParam(bar) + "&host=" + urlParam(MyAppl.ipAddress) + "&port=" + urlParam(MyAppl.ipPort) + "&base=" + urlParam(MyAppl.ipBase) + "&user=" + urlParam(MyAppl.ipUser) + "&pass=" + urlParam(MyAppl.ipPass) + "&pref=" + urlParam(MyAppl.restPrefVes);
            Intent intent = new Intent(this, MyIntentService.class);
            intent.putExtra("type", Constants.QUERY_PLU_PHP);
            intent.putExtra("frgm", frgm);
            intent.putExtra("command", command);
            startService(intent);
        }
        else {
            Toast.makeText(this, getString(R.string.not_insert_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * numDoc 0 means no document is chosen, so the user is asked for a number. A null quantity
     * becomes "1". Any minus signs are moved to the front, so "5-" becomes "-5" and "2-3" becomes
     * "-23".
     */
    @Override
    public void insertEnter(int frgm_num, String cod, String price, String kol) {
            if (!cod.equals("0") && !cod.isEmpty()) {
                if (MyAppl.numDoc == 0) {
                    Toast.makeText(this, getString(R.string.number_please) + " !!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (kol == null) {kol = "1";}
                if(kol.contains("-")) {
                    kol = kol.replaceAll("-", "");
                    kol = "-" + kol;
                }
                String doc = String.valueOf(MyAppl.numDoc);
                String command = MyAppl.globalServer+"/term_insert.php?doc=" + urlParam(doc) + "&cod=" + urlParam(cod) + "&host=" + urlParam(MyAppl.ipAddress) + "&port=" + urlParam(MyAppl.ipPort) + "&base=" + urlParam(MyAppl.ipBase) + "&user=" + urlParam(MyAppl.ipUser) + "&pass=" + urlParam(MyAppl.ipPass) + "&kol=" + urlParam(kol) + "&prc=" + urlParam(price);
                Intent intent = new Intent(this, MyIntentService.class);
                intent.putExtra("type", Constants.QUERY_INSERT_PHP);
                intent.putExtra("frgm", frgm_num);
                intent.putExtra("command", command);
                startService(intent);
            }
            else {
                Toast.makeText(this, getString(R.string.not_insert_data), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * String.valueOf turns null into "null", so encoding cannot fail on null. Encoding is
     * form-style: a space becomes "+" and "@" becomes "%40". UTF-8 is a required charset on every
     * Java platform, so the catch branch is not expected to run.
     */
    public static String urlParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /*
       Запуск IService для вывода сообщений
    */
    public void msgEnter(int tm, String msg) {
            // Nothing is checked here; msg travels in the "command" extra to the fragment given by
            // tm.
            Intent intent = new Intent(this, MyIntentService.class);
            intent.putExtra("type", Constants.QUERY_MSG_TO_FRG);
            intent.putExtra("frgm", tm);
            intent.putExtra("command", msg);
            startService(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // bluetoothLeLibrary exists only in external mode, hence the guard. One unregisterReceiver
        // call removes all three filters registered for the PLU receiver.
        if(MyAppl.useExternalScaner) {bluetoothLeLibrary.onFinish();}
        unregisterReceiver(bluetoothState);
        unregisterReceiver(broadcastReceiverPLU_activity);
        unregisterReceiver(broadcastReceiverINS_activity);
    }
}
