/*
 * Starts a classic Bluetooth link in a ConnectThread and passes sends and closing to the latest
 * such thread; before any connect starts one, both do nothing.
 */
package ua.com.valtemex.termdata.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothController {

    public BluetoothAdapter adapter;
    private ConnectThread connectThread;

    public BluetoothController(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public void connect(String name, ListenerClassic listener) {
        // name is used as a hardware address; a disabled adapter or an empty name starts no thread
        // and notifies nothing.
        if (adapter.isEnabled() && !name.isEmpty()) {
            BluetoothDevice device = adapter.getRemoteDevice(name);
            connectThread = new ConnectThread(device, listener);
            connectThread.start();
        }
    }

    public void sendMessage(String mess) {
        if (connectThread != null)
            connectThread.sendMessage(mess);
    }

    public void closeConnection() {
        if (connectThread != null)
            connectThread.closeConnection();
    }

}
