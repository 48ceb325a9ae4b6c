/*
 * Pairs a Bluetooth device with a flag that tells the adapter whether to show its row as the
 * checked one.
 */
package ua.com.valtemex.termdata;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class ListItem implements Serializable {
    private BluetoothDevice device = null;

    private Boolean isChecked = false;

    public ListItem(BluetoothDevice device, Boolean isChecked) {
        this.device = device;
        this.isChecked = isChecked;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }
}
