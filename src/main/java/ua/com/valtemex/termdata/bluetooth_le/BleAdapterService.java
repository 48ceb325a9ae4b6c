/*
 * Bound service that holds one GATT client connection and turns its callbacks into Handler
 * messages. A caller binds, gets the instance from LocalBinder, sets the target with
 * setActivityHandler, then calls connect. Connection, service discovery, RSSI reads and
 * notifications come back later as messages whose what is one of the GATT_ codes or MESSAGE. When
 * discovery finds the HC_08 service and characteristic it enables notifications, and each change
 * of that characteristic is forwarded with its bytes. A disconnect closes and drops the GATT
 * object, so the next session needs connect again.
 */
package ua.com.valtemex.termdata.bluetooth_le;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import ua.com.valtemex.termdata.Constants;

public class BleAdapterService extends Service {

    /**
     * Keys of the Bundle attached to outgoing messages; receivers must read data under these same
     * keys.
     */
    public final static String PARCEL_DESCRIPTOR_UUID = "DESCRIPTOR_UUID";
    public final static String PARCEL_CHARACTERISTIC_UUID = "CHARACTERISTIC_UUID";
    public final static String PARCEL_SERVICE_UUID = "SERVICE_UUID";
    public final static String PARCEL_VALUE = "VALUE";
    public final static String PARCEL_RSSI = "RSSI";
    public final static String PARCEL_TEXT = "TEXT";
    /**
     * Target of every message this service sends; Message.sendToTarget throws on a null target, so
     * it must be set before connect or any console message.
     */
    private Handler activity_handler = null;

    /**
     * UUIDs looked up in onServicesDiscovered; they are uppercase while UUID.toString gives
     * lowercase, so comparisons with them ignore case.
     */
    public static String HC_08_SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB";
    public static String HC_08_CHARACT = "0000FFE1-0000-1000-8000-00805F9B34FB";
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE to turn on notifications of the HC_08
     * characteristic.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Changed only by gatt_callback: true after STATE_CONNECTED, false after STATE_DISCONNECTED;
     * other states leave it as it is.
     */
    private boolean connected = false;
    public boolean alarm_playing=false;

    private BluetoothManager bluetooth_manager;
    private BluetoothAdapter bluetooth_adapter;
    private BluetoothDevice device;
    private BluetoothGatt bluetooth_gatt;
    private BluetoothGattDescriptor descriptor;
    /**
     * Set when discovery finds the characteristic; a later discovery that finds none leaves the
     * previous value.
     */
    BluetoothGattCharacteristic hc08_char;
    private final IBinder binder = new LocalBinder();
    /**
     * Values of Message.what; MESSAGE carries PARCEL_TEXT, GATT_REMOTE_RSSI carries PARCEL_RSSI,
     * and NOTIFICATION_OR_INDICATION_RECEIVED carries both UUIDs and PARCEL_VALUE.
     */
    public final static int GATT_CONNECTED                 = 1;
    public final static int GATT_DISCONNECT                = 2;
    public final static int GATT_SERVICES_DISCOVERED       = 3;
    public final static int GATT_CHARACTERISTIC_READ       = 4;
    public final static int GATT_CHARACTERISTIC_WRITTEN    = 5;
    public final static int GATT_REMOTE_RSSI               = 6;
    public final static int MESSAGE                        = 7;
    public final static int NOTIFICATION_OR_INDICATION_RECEIVED = 8;


    /**
     * Returns the service object itself, so a client binding in the same process calls its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BleAdapterService getService() {
            return BleAdapterService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return (super.onUnbind(intent));
    }
    public boolean isConnected() {
        return connected;
    }
    @Override
    public void onCreate() {
        // If no BluetoothManager is available, bluetooth_adapter stays null and connect returns
        // false with a console message.
        if (bluetooth_manager == null) {
            bluetooth_manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetooth_manager == null) return;
        }
        bluetooth_adapter = bluetooth_manager.getAdapter();
    }


    public void setActivityHandler(Handler message_handler) {
        this.activity_handler = message_handler;
    }

    /**
     * Wraps text in a MESSAGE carrying it under PARCEL_TEXT.
     */
    private void sendConsoleMessage(String text) {
        Message msg = Message.obtain(this.activity_handler, MESSAGE);
        Bundle data = new Bundle(); data.putString(PARCEL_TEXT, text); msg.setData(data); msg.sendToTarget();
    }


    /**
     * Returns true once connectGatt is requested, not when the link is up: the outcome arrives
     * later through gatt_callback as GATT_CONNECTED or GATT_DISCONNECT. autoConnect false asks for
     * a direct connection attempt. After a SecurityException, GATT_DISCONNECT is posted and true
     * is still returned.
     */
    public boolean connect(final String address) {
        if (this.bluetooth_adapter == null || address == null) {
            sendConsoleMessage("connect: bluetooth_adapter=null");
            return false;
        }
        device = bluetooth_adapter.getRemoteDevice(address);
        if (device == null) {
            sendConsoleMessage("connect: device=null");
            return false;
        }
        try {
            Log.d(Constants.TAG,"GATT:connectGatt(...)");
            bluetooth_gatt=device.connectGatt(this, false, gatt_callback);
        } catch (SecurityException ex) {
            Log.d(Constants.TAG, ex.toString());
            Message.obtain(activity_handler, GATT_DISCONNECT).sendToTarget();
        }

        return true;
    }


    /**
     * Only asks the stack to disconnect; closing and nulling bluetooth_gatt happen in
     * onConnectionStateChange when STATE_DISCONNECTED arrives.
     */
    public void disconnect() {
        sendConsoleMessage("disconnecting");
        if (bluetooth_adapter == null|| bluetooth_gatt == null) {
            sendConsoleMessage("disconnect: bluetooth_adapter|bluetooth_gatt null");
            return;
        }
        if (bluetooth_gatt!=null) {
            try {
                Log.d(Constants.TAG,"GATT:disconnect()");
                bluetooth_gatt.disconnect();
            } catch (SecurityException ex) {
                Log.d(Constants.TAG, ex.toString());
            }
        }
    }

    /**
     * The result arrives in onServicesDiscovered; does nothing when no GATT connection exists.
     */
    public void discoverServices() {  //GATT BLE
        if (bluetooth_adapter == null || bluetooth_gatt == null) return ;
        try {
            Log.d(Constants.TAG,"GATT:Discovering services");
            bluetooth_gatt.discoverServices();
        } catch (SecurityException ex) {
            Log.d(Constants.TAG, ex.toString());
        }
    }

    /**
     * Returns null when there is no GATT object or when a SecurityException is thrown.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetooth_gatt == null) return null;
        try {
            Log.d(Constants.TAG,"GATT:getServices()");
            return bluetooth_gatt.getServices();
        } catch (SecurityException ex) {
            Log.d(Constants.TAG, ex.toString());
        }
        return null;

    }

    /**
     * The value arrives in onReadRemoteRssi; after a disconnect bluetooth_gatt is null and the
     * call returns at once.
     */
    public void readRemoteRssi() {
        if (bluetooth_adapter == null || bluetooth_gatt == null) return;
        try {
            bluetooth_gatt.readRemoteRssi();
        } catch (SecurityException ex) {
            Log.d(Constants.TAG, ex.toString());
        }
    }

    /**
     * Every event here is passed on as a message to activity_handler, so receivers handle it on
     * that handler's thread rather than on the callback's thread.
     */
    private final BluetoothGattCallback gatt_callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(Constants.TAG,"onConnectionStateChange: status="+status);
            // Only newState decides the branch; status is logged but not checked.
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(Constants.TAG,"onConnectionStateChange: CONNECTED");
                connected=true;
                Message.obtain(activity_handler, GATT_CONNECTED).sendToTarget();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                Log.d(Constants.TAG,"onConnectionStateChange: DISCONNECTED");
                connected=false;
                Message.obtain(activity_handler, GATT_DISCONNECT).sendToTarget();
                // Closing releases the GATT client; setting it to null makes disconnect,
                // discoverServices, readRemoteRssi and getSupportedGattServices return early until
                // the next connect.
                if (bluetooth_gatt!=null) {
                    try {
                        Log.d(Constants.TAG,"GATT:Closing and destroying BluetoothGatt object");
                        bluetooth_gatt.close();
                    } catch (SecurityException ex) {
                        Log.d(Constants.TAG, ex.toString());
                    }
                    bluetooth_gatt=null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(Constants.TAG,"onServicesDiscovered received: " + status);
            BluetoothGattService service = gatt.getService(UUID.fromString(HC_08_SERVICE));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(HC_08_CHARACT));
                if (characteristic != null) {
                    hc08_char = characteristic;
                    Log.d(Constants.TAG, "onServicesDiscovered: characteristic get");
                    for (BluetoothGattDescriptor descriptor : hc08_char.getDescriptors()){
                        Log.d(Constants.TAG, "onServicesDiscovered: descriptor :"+ descriptor.getUuid());
                    }
                    // Both steps are needed: the descriptor write makes the peer send
                    // notifications, and setCharacteristicNotification makes Android deliver them
                    // to onCharacteristicChanged. Without the descriptor neither is done.
                    descriptor = hc08_char.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    // Without the descriptor no notifications are enabled, yet
                    // GATT_SERVICES_DISCOVERED is still sent below.
                    if (descriptor != null) {
                        boolean check = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        Log.d(Constants.TAG, "onServicesDiscovered: descriptor set " + check);
                        try {
                            bluetooth_gatt.writeDescriptor(descriptor);
                            bluetooth_gatt.setCharacteristicNotification(hc08_char, true);
                        } catch (SecurityException ex){
                            Log.d(Constants.TAG, "onServicesDiscovered:  SecurityException!!! " + ex);
                        }
                    }
                }
            }
            // Sent whatever the status and whether or not the HC_08 service was found; the
            // receiver checks the service list itself.
            sendConsoleMessage("Services Discovered");
            Message.obtain(activity_handler, GATT_SERVICES_DISCOVERED).sendToTarget();
        }


        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Only a successful read is forwarded as GATT_REMOTE_RSSI; a failure becomes a console
            // message with the status code.
            if(status==BluetoothGatt.GATT_SUCCESS) {
                Bundle data = new Bundle();
                data.putInt(PARCEL_RSSI, rssi);
                Message msg=Message.obtain(activity_handler, GATT_REMOTE_RSSI);
                msg.setData(data);
                msg.sendToTarget();
            }
            else sendConsoleMessage("RSSI read err:"+status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Only the HC_08 characteristic is forwarded; UUID.toString is lowercase, hence the
            // case-insensitive match.
            if ((characteristic.getUuid().toString().equalsIgnoreCase(HC_08_CHARACT))) {
                Bundle data = new Bundle();
                data.putString(PARCEL_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
                data.putString(PARCEL_SERVICE_UUID, characteristic.getService().getUuid().toString());
                // Each notification carries one chunk of bytes; BluetoothLeLibrary joins chunks
                // until a carriage return.
                byte[] bytes = characteristic.getValue();
                data.putByteArray(PARCEL_VALUE, bytes);
                Message msg = Message.obtain(activity_handler, NOTIFICATION_OR_INDICATION_RECEIVED);
                msg.setData(data);
                msg.sendToTarget();
                Log.d(Constants.TAG,"onCharacteristicChanged: read byte[]:"+new String(bytes));
            }
        }
    };

}
