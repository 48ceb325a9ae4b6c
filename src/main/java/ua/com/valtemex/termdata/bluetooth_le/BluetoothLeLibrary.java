/*
 * Talks to a BLE device through BleAdapterService and reports status, signal strength and complete
 * barcodes to a ListenerBle. The constructor only starts binding. The service becomes usable once
 * onServiceConnected has stored it and registered message_handler, so a bleConnect before that
 * reports a null adapter. message_handler then drives the session: GATT_CONNECTED triggers service
 * discovery, a found HC_08 service starts RSSI polling, notification bytes are assembled into
 * barcodes, and GATT_DISCONNECT stops polling and, after onBackPressed, unbinds.
 */
package ua.com.valtemex.termdata.bluetooth_le;

import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ua.com.valtemex.termdata.Constants;
import ua.com.valtemex.termdata.MyAppl;

public class BluetoothLeLibrary {

    private BleAdapterService bluetooth_le_adapter;
    /**
     * Last complete barcode, without its terminating carriage return.
     */
    public String barcode;
    /**
     * Holds a barcode split over several notifications; null between barcodes.
     */
    private StringBuilder barcodeBuilder=null;
    /**
     * Set by onBackPressed so that the next GATT_DISCONNECT unbinds the service.
     */
    private boolean back_requested=false;
    private Context context;

    private ListenerBle listenerBle;

    public BluetoothLeLibrary(Context context) {
        this.context=context;
        Intent bindIntent = new Intent(context, BleAdapterService.class);
        context.bindService(bindIntent,service_connection,  Context.BIND_AUTO_CREATE);
    }

    /**
     * The address comes from MyAppl.devMac. "onConnect" only means the request was issued; the
     * real result reaches the listener later as BLUETOOTH_CONNECTED or BLUETOOTH_NO_CONNECTED.
     */
    public void bleConnect (String name, ListenerBle listener){
        listenerBle=listener;
        if (bluetooth_le_adapter != null)
        {
            if (bluetooth_le_adapter.connect(MyAppl.devMac)) listenerBle.onReceiveMsg("onConnect");
            else listenerBle.onReceiveMsg ("onConnect: failed to connect");
        }
        else listener.onReceiveMsg ("onConnect: bluetooth_le_adapter=null");
    }

    private final ServiceConnection service_connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetooth_le_adapter = ((BleAdapterService.LocalBinder) iBinder).getService();
            bluetooth_le_adapter.setActivityHandler(message_handler);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetooth_le_adapter = null;
        }
    };

    /**
     * The no-argument Handler uses the Looper of the thread that creates this object, so listener
     * calls run on that thread.
     */
    private Handler message_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BleAdapterService.MESSAGE:
                    Bundle bundle = msg.getData();
                    String text = bundle.getString(BleAdapterService.PARCEL_TEXT);
                    listenerBle.onReceiveMsg(text);
                    break;
                case BleAdapterService.GATT_DISCONNECT:
                    listenerBle.onReceiveMsg(Constants.BLUETOOTH_NO_CONNECTED);
                    stopTimer();
                    if (back_requested) onFinish();
                    break;
                case BleAdapterService.GATT_CONNECTED:
                    listenerBle.onReceiveMsg(Constants.BLUETOOTH_CONNECTED);
                    // Discovery must follow connection; its result comes back as
                    // GATT_SERVICES_DISCOVERED.
                    bluetooth_le_adapter.discoverServices();
                    break;
                case BleAdapterService.GATT_SERVICES_DISCOVERED:
                    boolean found = false;
                    List<BluetoothGattService> slist = bluetooth_le_adapter.getSupportedGattServices();
                    for (BluetoothGattService svc : slist) {
                        String su = svc.getUuid().toString().toUpperCase();
                        if (su.equalsIgnoreCase(BleAdapterService.HC_08_SERVICE)) {
                            found = true;
                        }
                    }
                    // Polling starts only when the expected service is present; otherwise the link
                    // stays up with no polling.
                    if (found) {
                        listenerBle.onReceiveMsg("Device has expected services");
                        startReadRssiTimer();
                    }
                    else {
                        listenerBle.onReceiveMsg("Device does not have expected GATT services");
                    }
                    break;
                case BleAdapterService.GATT_REMOTE_RSSI:
                    Bundle incoming_bundle = msg.getData();
                    int rssi = incoming_bundle.getInt(BleAdapterService.PARCEL_RSSI);
                    listenerBle.onReceiveRssi(rssi);
                    break;
                case BleAdapterService.NOTIFICATION_OR_INDICATION_RECEIVED:
                    Bundle bundle1 = msg.getData();
                    byte[] value = bundle1.getByteArray(BleAdapterService.PARCEL_VALUE);
                    readBarcode(value);
                    Log.d(Constants.TAG, "onCharacteristicChanged: read ascii:"+new String(value, StandardCharsets.US_ASCII));
            }
        }
    };
    private Timer mTimer;

    /**
     * When connected, unbinding waits for the GATT_DISCONNECT that disconnect causes; otherwise it
     * unbinds at once.
     */
    public void onBackPressed() {
        Log.d(Constants.TAG,"onBackPressed");
        back_requested=true;
        if (bluetooth_le_adapter.isConnected())
        {
            try { bluetooth_le_adapter.disconnect();
            } catch (Exception ex) {}
        }
        else onFinish();
    }

    /**
     * Runs on the Timer's own thread: the first read happens at once, then one every 2000 ms, so
     * over six seconds reads go out at 0, 2, 4 and 6 s; each value returns as GATT_REMOTE_RSSI.
     */
    private void startReadRssiTimer() {
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
            try {
            bluetooth_le_adapter.readRemoteRssi(); //result is delivered through the GATT callback
        } catch (Exception ex) { listenerBle.onReceiveMsg("ERROR connecting to GATT-server"); }
        }
    }, 0, 2000);
}

    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            // Nulling it makes a second stopTimer call do nothing.
            mTimer = null;
        }
    }
    /**
     * Appends bytes as chars until byte 13, a carriage return. For chunks "12" then "34", CR, "5",
     * the first leaves "12" and the second emits "1234"; the loop breaks at 13, so the trailing
     * "5" of that chunk is not kept.
     */
    private void readBarcode(byte[] message){     // byte to string at form Ascii
        if (barcodeBuilder==null)
            barcodeBuilder=new StringBuilder();
        for (byte b : message) {
            if (b == 13){
                barcode=barcodeBuilder.toString();
                listenerBle.onReceiveBarcode(barcode);
                barcodeBuilder=null;
                break;
            }
            else barcodeBuilder.append((char)b);
        }
    }

    /**
     * After this bluetooth_le_adapter is null, so bleConnect only reports the null adapter until a
     * new instance binds again.
     */
    public void onFinish() {
            context.unbindService(service_connection);
            bluetooth_le_adapter = null;
    }

}
