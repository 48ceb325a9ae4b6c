/*
 * Tests the external scanner paths of the main screen on Robolectric's Bluetooth shadows. These
 * are the device list (turning Bluetooth on, listing paired devices, classic and BLE searches), a
 * classic connection fed bytes through a shadow socket, and a GATT connection fed notifications.
 * Each test starts the app through AppHost with the scanner setting on and permissions granted. It
 * then sets MyAppl.devMac and devBle to choose the device and transport. Work posted to the UI
 * thread runs only when a test idles the main looper, and waitFor polls for what background
 * threads deliver.
 */
package ua.com.valtemex.termdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.com.valtemex.termdata.bluetooth.ConnectThread;
import ua.com.valtemex.termdata.bluetooth_le.BleAdapterService;

/** External scanners: device list, classic and BLE connections, on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Two fixed addresses: PAIRED goes into the bonded set, and OTHER is the device that the
     * classic search and the BLE scan find.
     */
    private static final String PAIRED = "00:11:22:33:44:55";
    private static final String OTHER = "66:77:88:99:AA:BB";
    /**
     * Both are set by startWithScanner and read by the tests and by status().
     */
    private MainActivity main;
    private BluetoothAdapter adapter;

    /**
     * Permissions and the external scanner setting are put in place before the main screen is
     * built, so MainActivity sees them when it starts.
     */
    private MainActivity startWithScanner(String devMac, boolean ble) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.My_EXTERNAL_SCANNER, true).commit();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        main = AppHost.mainActivity("1");
        // Set after AppHost.mainActivity, because its start() resets devMac to "" and devBle to
        // false.
        MyAppl.devMac = devMac;
        MyAppl.devBle = ble;
        return main;
    }

    /**
     * Reads the connection status line; tests compare it with the Constants values or with the
     * RSSI text.
     */
    private String status() {
        return ((TextView) main.findViewById(R.id.tv_connect)).getText().toString();
    }

    /** Waits for what another thread or timer hands to the UI thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper between
        // checks so posted UI work runs. It stops as soon as the condition holds, and the
        // assertion fails if it never does.
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ok);
    }

    private static View row(RecyclerView list, String mac) {
        // A RecyclerView creates no child rows until it is measured and laid out, so it is forced
        // to 1000 by 1000 pixels before its children are searched by their mac text.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.mac)).getText().toString().equals(mac)) return v;
        }
        throw new AssertionError(mac + " not listed");
    }

    @Test
    public void deviceListEnablesListsSearchesAndPicks() throws Exception {
        startWithScanner("", false);
        // Bluetooth starts off, so the list opens with search disabled; the bonded set holds only
        // PAIRED.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice paired = adapter.getRemoteDevice(PAIRED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(paired);
        shadowOf(adapter).setBondedDevices(bonded);
        // With devMac empty, the scan button opens the device list fragment instead of connecting,
        // and the bottom navigation is hidden.
        main.findViewById(R.id.im_scann_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MainScreenTest.current(main) instanceof DeviceListFragment);
        assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
        assertTrue(!main.findViewById(R.id.imBluetoothSearch).isEnabled());

        // Bluetooth on: asks the system, then lists the paired device with the one chosen before checked
        MyAppl.devMac = PAIRED;
        main.findViewById(R.id.imBluetoothOn).performClick();
        // Turning Bluetooth on goes through the system's enable request. The test answers it
        // itself by enabling the shadow adapter and delivering RESULT_OK.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.bluetooth_is_on), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.imBluetoothSearch).isEnabled());
        assertTrue(((CheckBox) row(main.findViewById(R.id.rcViewPaired), PAIRED).findViewById(R.id.checkBox)).isChecked());

        // classic search: a device found twice is listed once, and a tap asks to bond
        main.findViewById(R.id.imBluetoothSearch).performClick();
        BluetoothDevice found = adapter.getRemoteDevice(OTHER);
        // setCreatedBond(true) makes the shadow's createBond succeed, so the row tap below ends
        // with the device bonded.
        shadowOf(found).setCreatedBond(true);
        // Discovery is announced first, then the same device arrives in two ACTION_FOUND
        // broadcasts.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (int i = 0; i < 2; i++) {
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        ShadowLooper.idleMainLooper();
        RecyclerView search = main.findViewById(R.id.rcViewSearch);
        assertEquals(1, search.getAdapter().getItemCount());
        row(search, OTHER).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());

        // BLE search lists scanned devices until the scan times out; picking one shows connect
        main.findViewById(R.id.imBluetoothSearchBle).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        // Every callback held by the shadow LE scanner gets one result for OTHER with no scan
        // record and RSSI -60. This also exercises BleScanner's null scan record path.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, new ScanResult(found, null, -60, 0));
        }
        ShadowLooper.idleMainLooper();
        RecyclerView bleList = main.findViewById(R.id.rcViewSearchBle);
        assertEquals(1, bleList.getAdapter().getItemCount());
        // Advances the main looper clock by 6 s, past the scan timeout, so the delayed stop runs
        // and hides the progress bar.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        // After the BLE scan ends, the paired list's background is expected to be the white_green
        // colour.
        assertTrue(((ColorDrawable) main.findViewById(R.id.rcViewPaired).getBackground()).getColor()
                == main.getColor(R.color.white_green));
        row(bleList, OTHER).performClick();
        // Picking a BLE row stores its address and sets the BLE flag in MyAppl.
        assertEquals(OTHER, MyAppl.devMac);
        assertTrue(MyAppl.devBle);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imBluetoothConnect).getVisibility());
    }

    @Test
    public void deviceListRowsAndReceiversFollowTheScreen() throws Exception {
        startWithScanner("", false);
        main.findViewById(R.id.im_scann_button).performClick();
        ShadowLooper.idleMainLooper();

        // a recycled row that showed the checked device shows an unchecked one unchecked
        ItemAdapter items = new ItemAdapter(item -> { }, false);
        items.submitList(java.util.Arrays.asList(new ListItem(adapter.getRemoteDevice(PAIRED), true),
                new ListItem(adapter.getRemoteDevice(OTHER), false)));
        // One holder is bound to position 0 (checked) and then to position 1, as RecyclerView does
        // when it reuses a row. The checkbox must be reset on rebind, not kept from the previous
        // item.
        ItemAdapter.MyHolder holder = items.onCreateViewHolder(main.findViewById(R.id.rcViewPaired), 0);
        items.onBindViewHolder(holder, 0);
        items.onBindViewHolder(holder, 1);
        assertFalse(((CheckBox) holder.itemView.findViewById(R.id.checkBox)).isChecked());

        // leaving the list stops its Bluetooth broadcasts
        main.navController.popBackStack();
        // Popping the back stack and idling lets the device list fragment be torn down before the
        // registered receivers are inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof DeviceListFragment.BluetoothReceiver));
    }

    @Test
    public void classicScannerConnectsAndItsBarcodesAreLookedUp() throws Exception {
        // devMac is PAIRED with BLE off, so the scan button starts a classic connection instead of
        // opening the list; connecting happens off the UI thread, hence waitFor.
        startWithScanner(PAIRED, false);
        shadowOf(adapter).setEnabled(true);
        main.findViewById(R.id.im_scann_button).performClick();
        waitFor(() -> status().equals(Constants.BLUETOOTH_CONNECTED));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.im_scann_button).getVisibility());

        // the scanner sends a barcode, then its link drops
        Field thread = main.bluetoothController.getClass().getDeclaredField("connectThread");
        // The socket is reached by reflection through the controller's private connectThread field
        // and that thread's m_socket field, so renaming either one breaks this test.
        thread.setAccessible(true);
        Field socket = thread.getType().getDeclaredField("m_socket");
        socket.setAccessible(true);
        BluetoothSocket s = (BluetoothSocket) socket.get(thread.get(main.bluetoothController));
        // The barcode bytes are written into the shadow socket's input feeder from a separate
        // thread that ends right after. The status later falling to NO_CONNECTED shows that the
        // read side then lost its link.
        Thread scanner = new Thread(() -> {
            try {
                shadowOf(s).getInputStreamFeeder().write("4820000000017".getBytes(StandardCharsets.US_ASCII));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        scanner.start();
        scanner.join();
        // Waits until the barcode has produced at least one service start and runs it, so the
        // lookup result reaches the home screen.
        waitFor(() -> AppHost.runServices() > 0);
        assertEquals("Milk 2.5%", ((TextView) main.findViewById(R.id.pluname_home)).getText().toString());
        waitFor(() -> status().equals(Constants.BLUETOOTH_NO_CONNECTED));
        assertEquals(View.VISIBLE, main.findViewById(R.id.im_scann_button).getVisibility());

        // with Bluetooth off no socket can be made: not connected, and the thread ends
        shadowOf(adapter).setEnabled(false);
        // A ConnectThread built directly with Bluetooth off; the join with a 2 s limit checks that
        // the thread ends instead of hanging.
        ConnectThread noSocket = new ConnectThread(adapter.getRemoteDevice(PAIRED), main);
        noSocket.start();
        noSocket.join(2000);
        assertFalse(noSocket.isAlive());
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.BLUETOOTH_NO_CONNECTED, status());
    }

    @Test
    public void bleScannerConnectsShowsRssiAndItsBarcodesAreLookedUp() throws Exception {
        startWithScanner(OTHER, true);
        shadowOf(adapter).setEnabled(true);
        main.findViewById(R.id.im_scann_button).performClick();
        ShadowLooper.idleMainLooper();
        // The first GATT the shadow device recorded for OTHER, opened when the scan button was
        // tapped with devBle true.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(OTHER)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleAdapterService.HC_08_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic hc08 = new BluetoothGattCharacteristic(UUID.fromString(BleAdapterService.HC_08_CHARACT),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // the HC-08 service found first without its characteristic, then without the descriptor
        shadowOf(gatt).addDiscoverableService(service);
        // -65 is the RSSI the shadow reports and the value the status line is expected to show
        // once the connection is up.
        shadowOf(gatt).setRssi(-65);
        shadowOf(gatt).notifyConnection(OTHER);
        ShadowLooper.idleMainLooper();
        service.addCharacteristic(hc08);
        // Discovery is reported again by hand after each missing piece is added, so each
        // incomplete step is handled before the complete one.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        hc08.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleAdapterService.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        // connected, services found: the RSSI timer colours the status line
        waitFor(() -> status().equals("device [" + OTHER + "] rssi = -65"));
        // The exact colour the status line background is expected to take when the RSSI is -65.
        assertEquals(0xFFCDDC39, ((ColorDrawable) main.findViewById(R.id.tv_connect).getBackground()).getColor());

        // notification chunks up to a carriage return make one barcode
        for (String chunk : new String[]{"48200000", "00024\r"}) {
            // The chunks "48200000" and "00024\r" are buffered and join into 4820000000024 when
            // the carriage return arrives. That is the stub's Bread white item.
            hc08.setValue(chunk.getBytes(StandardCharsets.US_ASCII));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hc08, hc08.getValue());
        }
        ShadowLooper.idleMainLooper();
        // Exactly one service start is expected from the two chunks, showing the first chunk alone
        // sent nothing.
        assertEquals(1, AppHost.runServices());
        assertEquals("Bread white", ((TextView) main.findViewById(R.id.pluname_home)).getText().toString());

        // After disconnection the status line returns to NO_CONNECTED.
        shadowOf(gatt).notifyDisconnection(OTHER);
        waitFor(() -> status().equals(Constants.BLUETOOTH_NO_CONNECTED));
    }
}
