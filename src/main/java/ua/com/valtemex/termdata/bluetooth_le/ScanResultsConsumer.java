/*
 * Receives each scanned device with its record and RSSI, scan start and stop, and a Bluetooth-off
 * notice.
 */
package ua.com.valtemex.termdata.bluetooth_le;

import android.bluetooth.BluetoothDevice;

public interface ScanResultsConsumer {
        void candidateDevice(BluetoothDevice device, byte[] scanRecord, int rssi);
        void scanningStarted();
        void scanningStopped();
        void btDisabledMsg();
    }
