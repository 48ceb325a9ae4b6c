/*
 * Lists Bluetooth devices so the user can pick one and start a connection. In onViewCreated it
 * registers a broadcast receiver for discovery and bond events, asks for missing permissions,
 * builds three lists (paired, classic discovery and BLE scan), and shows the adapter's on/off
 * state on the buttons. Classic discovery results arrive through BluetoothReceiver, and BLE
 * results arrive through the ScanResultsConsumer callbacks from BleScanner; both merge new devices
 * by address before resubmitting their list. Tapping a row stores the chosen address and mode in
 * MyAppl, and the connect button then passes control to the activity provider.
 */
package ua.com.valtemex.termdata;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ua.com.valtemex.termdata.bluetooth.BluetoothController;
import ua.com.valtemex.termdata.bluetooth_le.BleScanner;
import ua.com.valtemex.termdata.bluetooth_le.BluetoothLeLibrary;
import ua.com.valtemex.termdata.bluetooth_le.ScanResultsConsumer;
import ua.com.valtemex.termdata.databinding.FragmentListBinding;

/**
 * Acts as three listeners: ItemAdapter.Listener for row taps (onClick(ListItem)),
 * View.OnClickListener for the four buttons (onClick(View)), and ScanResultsConsumer for the
 * callbacks of ble_scanner.
 */
public class DeviceListFragment extends Fragment implements ItemAdapter.Listener, View.OnClickListener, ScanResultsConsumer {

    private static final int REQUEST_BLUETOOTH = 1;
    /**
     * Passed to ble_scanner.startScanning on each BLE search.
     */
    private static final long SCAN_TIMEOUT = 5000;
    /**
     * Assigned only when permissions are missing, inside checkPermissions, and registered just
     * before launchBtPermissions uses it.
     */
    private ActivityResultLauncher<String[]> pLauncher;
    private BluetoothAdapter bAdapter;
    private BluetoothReceiver bReceiver;
    /**
     * Holds the bonded devices; the next two hold classic discovery results and BLE scan results.
     */
    private ItemAdapter itemAdapter;
    private ItemAdapter discoveryAdapter;
    private ItemAdapter bleAdapter;
    private ActivityResultLauncher<Intent> btLauncher;
    private Drawable drawWhiteBlue;
    private Drawable drawWhiteGreen;
    private BluetoothController bluetoothController;
    MyMainActivityProvider mainActivity_provider;
    private boolean ble_scanning = false;
    private Handler handler = new Handler();
    private int device_count = 0;
    private BluetoothLeLibrary bluetoothLeLibrary;
    MainActivity activity;
    /**
     * Set to true by the BLE search button and to false by the classic search button; it decides
     * how a row tap is recorded and which border the connect button gets.
     */
    private boolean ble;
    private BleScanner ble_scanner;
    private BluetoothDevice changedDevice = null;
    Animation anim_clk;


    private FragmentListBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Not attached to the container here; the fragment's view system adds the returned root.
        // The binding is used for every later view access.
        binding = FragmentListBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //select background button available
        drawWhiteBlue = new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.white_blue));
        drawWhiteGreen = new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.white_green));
        //register for listener
        binding.imBluetoothOn.setOnClickListener(this);
        binding.imBluetoothSearch.setOnClickListener(this);
        binding.imBluetoothSearchBle.setOnClickListener(this);
        binding.imBluetoothConnect.setOnClickListener(this);
        //Create Animation
        anim_clk = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_scale);
        //Create Receiver
        bReceiver = new BluetoothReceiver();
        activity = (MainActivity) getActivity();
        if (activity != null) {
            // The provider is set only when the host is a MainActivity; the connect button later
            // calls startBtConnect through it.
            mainActivity_provider = activity;
        }
        registerIntentFilters();
        //BT permissions
        checkPermissions();
        //--------------------------------------------
        //---------------BT_CLASSIC-------------------
        //Create recycle views
        initRcViews();
        //Launcher for BT ON
        registerBtLauncher();
        //Bluetooth init
        initBtAdapter();
        //BT State
        bluetoothState();
        // The scanner gets this fragment as its consumer, so its results come back into
        // candidateDevice, scanningStarted, scanningStopped and btDisabledMsg.
        ble_scanner = new BleScanner(requireContext(), this);
        // Stays hidden until a row tap has chosen a device.
        binding.imBluetoothConnect.setVisibility(View.INVISIBLE);
    }

    private void initRcViews() {
        binding.rcViewPaired.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rcViewSearch.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rcViewSearchBle.setLayoutManager(new LinearLayoutManager(requireContext()));
        itemAdapter = new ItemAdapter(this, false);
        // Only the discovery adapter gets true as its second argument.
        discoveryAdapter = new ItemAdapter(this, true);
        bleAdapter = new ItemAdapter(this, false);
        binding.rcViewPaired.setAdapter(itemAdapter);
        binding.rcViewSearch.setAdapter(discoveryAdapter);
        binding.rcViewSearchBle.setAdapter(bleAdapter);
    }

    /**
     * Builds a new list from the bonded devices on each call and replaces the adapter's content.
     * The device whose address equals MyAppl.devMac is marked as chosen. If permission is missing,
     * the SecurityException is logged and the list stays as it was.
     */
    private void getPairedDevices() {
        try {
            ArrayList<ListItem> arrayListPaired = new ArrayList<>();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                // Objects.equals returns false, without throwing, when devMac is null.
                boolean isChosen = Objects.equals(MyAppl.devMac, bt.getAddress());
                ListItem btListItem = new ListItem(bt, isChosen);
                arrayListPaired.add(btListItem);
            }
            itemAdapter.submitList(arrayListPaired);

        } catch (SecurityException e) {
            Log.d(Constants.TAG, e.toString());
        }
    }

    private void initBtAdapter() {
        BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which is why bluetoothState and
        // the search handlers test bAdapter for null.
        bAdapter = btManager.getAdapter();
    }


    private void bluetoothState() {
        // Searches are enabled and the paired list is filled only when an adapter exists and is
        // switched on; otherwise the on button turns red and both searches are disabled.
        if (bAdapter != null && bAdapter.isEnabled()) {
            //BT_ON
            Extensions.changeButtonColor(binding.imBluetoothOn, Color.GREEN);
            binding.imBluetoothSearch.setEnabled(true);
            binding.imBluetoothSearchBle.setEnabled(true);
            getPairedDevices();
        } else {
            //BT_OFF
            Extensions.changeButtonColor(binding.imBluetoothOn, Color.RED);
            binding.imBluetoothSearch.setEnabled(false);
            binding.imBluetoothSearchBle.setEnabled(false);
        }

    }

    private void registerBtLauncher() {
        //Register for result launcher
        btLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {

            // RESULT_OK means the user accepted the system enable request; this branch sets the
            // same UI state as the enabled case of bluetoothState.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Extensions.changeButtonColor(binding.imBluetoothOn, Color.GREEN);
                binding.imBluetoothSearch.setEnabled(true);
                binding.imBluetoothSearchBle.setEnabled(true);
                getPairedDevices();
                Toast.makeText(getContext(), getString(R.string.bluetooth_is_on), Toast.LENGTH_LONG).show();

            } else {
                Extensions.changeButtonColor(binding.imBluetoothOn, Color.RED);
                binding.imBluetoothSearch.setEnabled(false);
                binding.imBluetoothSearchBle.setEnabled(false);
                Toast.makeText(getContext(), getString(R.string.bluetooth_is_off), Toast.LENGTH_LONG).show();
            }
        }
    );
    }

    private void checkPermissions() {
        // checkBtPermissions returns true only when every permission needed on this Android
        // version is granted, so nothing is requested in that case.
        if (!Extensions.checkBtPermissions(this)) {
            registerPermissionListener();
            launchBtPermissions();
        }
    }

    private void launchBtPermissions() {
        // From Android 12 (S) on, scanning and connecting need their own runtime permissions in
        // addition to fine location; earlier versions ask only for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pLauncher.launch(new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            });
        } else {
            pLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,

            });
        }
    }

    private void registerPermissionListener() {
        // The result map is not read; the screen is not refreshed when the answers arrive.
        ActivityResultCallback<Map<String, Boolean>> callback = result -> {

        };
        pLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), callback);
    }


    /**
     * Records the tapped device's address and the current mode in MyAppl for startBtConnect to
     * use. It then shows the connect button with a green border for BLE or a blue border for
     * classic.
     */
    @Override
    public void onClick(ListItem item) {
        if (ble) {
            changedDevice = item.getDevice();
        }
        MyAppl.devMac = item.getDevice().getAddress();
        MyAppl.devBle = ble;
        binding.imBluetoothConnect.setVisibility(View.VISIBLE);
        if (ble) {
            binding.imBluetoothConnect.setBackgroundResource(R.drawable.button_border_green);
        } else {
            binding.imBluetoothConnect.setBackgroundResource(R.drawable.button_border_blue);
        }
        Log.d(Constants.TAG, "Save MAC " + item.getDevice().getAddress());
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the binding's views.
        if (v == binding.imBluetoothOn) {
            v.startAnimation(anim_clk);
            //BlueTooth On
            Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back in the btLauncher callback set up in
            // registerBtLauncher.
            btLauncher.launch(turnOn);
        } else if (v == binding.imBluetoothSearch) {
            ble = false;
            binding.imBluetoothConnect.setVisibility(View.INVISIBLE);
            // Moves guideline2 to half of the layout; the BLE branch moves it to 15%.
            changeGuideLinePercent(0.5f);
            //BlueTooth Search
            try {
                if (bAdapter != null && bAdapter.isEnabled()) {
                    // Discovery causes ACTION_DISCOVERY_STARTED and then ACTION_FOUND broadcasts,
                    // which BluetoothReceiver turns into list entries.
                    bAdapter.startDiscovery();
                    v.startAnimation(anim_clk);
                    Extensions.changeButtonColor(binding.imBluetoothSearch, Color.YELLOW);
                    binding.rcViewSearch.setVisibility(View.VISIBLE);
                    binding.rcViewSearchBle.setVisibility(View.INVISIBLE);
                    binding.rcViewPaired.setBackground(drawWhiteBlue);
                    getPairedDevices();
                }

            } catch (SecurityException e) {
                Log.d(Constants.TAG, e.toString());
            }


        } else if (v == binding.imBluetoothSearchBle) {
            ble = true;
            binding.imBluetoothConnect.setVisibility(View.INVISIBLE);
            changeGuideLinePercent(0.15f);
            try {
                if (bAdapter != null && bAdapter.isEnabled()) {
                    startScanning();
                    v.startAnimation(anim_clk);
                    Extensions.changeButtonColor(binding.imBluetoothSearchBle, Color.YELLOW);
                    binding.rcViewSearchBle.setVisibility(View.VISIBLE);
                    binding.rcViewSearch.setVisibility(View.INVISIBLE);
                    binding.rcViewPaired.setBackground(drawWhiteGreen);
                    // Passing null empties the paired list while BLE results are shown.
                    itemAdapter.submitList(null);
                }

            } catch (SecurityException e) {
                Log.d(Constants.TAG, e.toString());
            }
        } else if (v == binding.imBluetoothConnect) {
            v.startAnimation(anim_clk);
            //here to call connect
            if (!MyAppl.devMac.isEmpty()) {
                mainActivity_provider.startBtConnect();
                binding.imBluetoothConnect.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void changeGuideLinePercent(float percent) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.guideline2.getLayoutParams();
        // guidePercent is a fraction of the parent, 0 to 1; setLayoutParams must be called again
        // so the layout picks up the change.
        layoutParams.guidePercent = percent;
        binding.guideline2.setLayoutParams(layoutParams);

    }

    /**
     * Handles the four actions registered in registerIntentFilters and updates the discovery list,
     * the paired list and the progress indicator.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Copies the current list because the adapter's list cannot be edited in place.
                // For example, if the list holds A and B and B is found again, unicalDevice
                // returns false and the same two items are resubmitted. Their order may change
                // because a HashSet keeps no order.
                Set<ListItem> set = new HashSet<>(discoveryAdapter.getCurrentList());
                if (unicalDevice(set, device) && device != null) {
                    ListItem btListItem = new ListItem(device, false);
                    set.add(btListItem);
                }
                List<ListItem> lis = new ArrayList<>(set);
                discoveryAdapter.submitList(lis);
                String deviceName;
                try {
                    // getName can throw SecurityException without the connect permission; the
                    // catch covers only this name lookup and its log line.
                    deviceName = device != null ? device.getName() : "unknown device";
                    Log.d(Constants.TAG, "Found_Device: " + deviceName);
                } catch (SecurityException e) {
                    Log.d(Constants.TAG, e.toString());
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                // A pairing made or removed elsewhere shows up in the paired list here.
                getPairedDevices();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                // Each new discovery starts from an empty result list.
                discoveryAdapter.submitList(null);
                binding.progressBar.setVisibility(View.VISIBLE);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Resets the search button's yellow tint and hides the progress bar that was shown
                // when discovery started.
                Extensions.changeButtonColor(binding.imBluetoothSearch, Color.WHITE);
                binding.progressBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    // True when no item in the set has the device's address
    public static Boolean unicalDevice(Set<ListItem> itemSet, BluetoothDevice device) {
        // An empty set skips the loop and returns true. Matching is by address string only, so two
        // ListItem objects for the same device count as duplicates whatever ListItem equality
        // says.
        if (!itemSet.isEmpty()) {
            for (ListItem item_tmp : itemSet) {
                String addr = item_tmp.getDevice().getAddress();
                if (Objects.equals(addr, device.getAddress())) return false;
            }
        }
        return true;
    }

    /**
     * One receiver instance is registered with four separate filters on the activity's context.
     */
    public void registerIntentFilters() {
        //Intent filter
        IntentFilter intentFilterFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter intentFilterBondChange = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        IntentFilter intentFilterDiscoveryStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        IntentFilter intentFilterDiscoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        //Register Filters
        activity.registerReceiver(bReceiver, intentFilterFound);
        activity.registerReceiver(bReceiver, intentFilterBondChange);
        activity.registerReceiver(bReceiver, intentFilterDiscoveryStarted);
        activity.registerReceiver(bReceiver, intentFilterDiscoveryFinished);

    }

    /**
     * Clears old BLE results on the UI thread, then starts a scan that reports back through the
     * consumer callbacks.
     */
    private void startScanning() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleAdapter.submitList(null);

            }
        });
        ble_scanner.startScanning(SCAN_TIMEOUT);
    }


    @Override
    public void candidateDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord, int rssi) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Set<ListItem> set = new HashSet<>(bleAdapter.getCurrentList());
                if (unicalDevice(set, bluetoothDevice) && bluetoothDevice != null) {
                    ListItem btListItem = new ListItem(bluetoothDevice, false);
                    set.add(btListItem);
                }
                List<ListItem> lis = new ArrayList<>(set);
                bleAdapter.submitList(lis);
                device_count++;
            }
        });
    }

    @Override
    public void scanningStarted() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the yellow tint and the progress bar from the BLE search click.
     */
    @Override
    public void scanningStopped() {
        binding.progressBar.setVisibility(View.INVISIBLE);
        Extensions.changeButtonColor(binding.imBluetoothSearchBle, Color.WHITE);
        ble_scanning = false;
    }

    /**
     * Called by the scanner, which passes a message about Bluetooth being off through the consumer
     * interface.
     */
    @Override
    public void btDisabledMsg() {
        Toast.makeText(getContext(), getString(R.string.bluetooth_is_off), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onViewCreated; one call removes all four registrations.
        activity.unregisterReceiver(bReceiver);
    }

}
