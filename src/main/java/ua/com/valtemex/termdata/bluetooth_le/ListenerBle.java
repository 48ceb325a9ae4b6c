/*
 * Callbacks for status text, complete barcodes and signal strength values.
 */
package ua.com.valtemex.termdata.bluetooth_le;

public interface ListenerBle {
    void onReceiveMsg (String msg);
    void onReceiveBarcode (String barcode);
    void onReceiveRssi (int rssi);
}
