/*
 * Runs a time-limited Bluetooth LE scan and reports to a ScanResultsConsumer. With no adapter, or
 * a disabled one, it calls btDisabledMsg and starts no scan. Otherwise the consumer gets
 * scanningStarted, one candidateDevice per result, and scanningStopped when the delayed stop
 * fires. The single scan_callback instance is both registered and unregistered, so start and stop
 * refer to the same scan.
 */
package ua.com.valtemex.termdata.bluetooth_le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ua.com.valtemex.termdata.Constants;

/**
 * BLE scan through the adapter's BluetoothLeScanner: each result goes to the consumer, and the
 * scan stops by itself after the timeout. The consumer is called on the main thread.
 */
public class BleScanner {

    private final BluetoothAdapter bluetooth_adapter;
    private final ScanResultsConsumer scan_results_consumer;
    /**
     * Bound to the main looper, so the delayed stop and its scanningStopped call run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BleScanner(Context context, ScanResultsConsumer scan_results_consumer) {
        this.scan_results_consumer = scan_results_consumer;
        BluetoothManager bluetooth_manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null on a device without Bluetooth; startScanning checks for that before
        // using it.
        bluetooth_adapter = bluetooth_manager.getAdapter();
    }

    public void startScanning(long stop_after_ms) {
        if (bluetooth_adapter == null || !bluetooth_adapter.isEnabled()) {
            scan_results_consumer.btDisabledMsg();
            return;
        }
        final BluetoothLeScanner scanner = bluetooth_adapter.getBluetoothLeScanner();
        try {
            // If permission is missing, the SecurityException is only logged and the method
            // returns. The consumer then gets neither scanningStarted nor scanningStopped for this
            // call.
            scanner.startScan(scan_callback);
        } catch (SecurityException e) {
            Log.d(Constants.TAG, e.toString());
            return;
        }
        scan_results_consumer.scanningStarted();
        // The stop runs stop_after_ms later; for example, 5000 keeps the scan going for 5 s. It
        // calls scanningStopped even if stopScan threw.
        handler.postDelayed(() -> {
            try {
                scanner.stopScan(scan_callback);
            } catch (SecurityException e) {
                Log.d(Constants.TAG, e.toString());
            }
            scan_results_consumer.scanningStopped();
        }, stop_after_ms);
    }

    private final ScanCallback scan_callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result may carry no scan record, so null is passed on instead of calling getBytes
            // on it.
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            scan_results_consumer.candidateDevice(result.getDevice(), scanRecord, result.getRssi());
        }
    };
}
