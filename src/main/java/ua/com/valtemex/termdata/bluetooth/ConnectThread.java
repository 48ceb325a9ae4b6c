package ua.com.valtemex.termdata.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import ua.com.valtemex.termdata.Constants;

/**
 * RFCOMM client that connects and then reads on this thread, so every listener callback runs here,
 * not on the UI thread.
 */
public class ConnectThread extends Thread{

    BluetoothDevice device;
    ListenerClassic listenerCls;
    private BluetoothSocket m_socket = null;
    /**
     * Standard Serial Port Profile UUID.
     */
    private static final String uuid = "00001101-0000-1000-8000-00805F9B34FB";

    public ConnectThread(BluetoothDevice device, ListenerClassic listener) {

        this.device = device;
        this.listenerCls=listener;
        try {
            // Insecure socket, so no pairing or encryption is required. If creation fails m_socket
            // stays null, run reports DISCONNECTED and the other calls skip it.
            m_socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
        }catch (IOException e) {
            Log.d(Constants.TAG,"IOException: "+e);
        }catch (SecurityException e) {
            Log.d(Constants.TAG,"SecurityException: "+e);
        }
    }

    public void run() {
       try {
           Log.d(Constants.TAG, "Connecting... to "+device.getAddress()+" "+device.getName());
           if (m_socket==null) throw new IOException("no socket");
           m_socket.connect();
           Log.d(Constants.TAG, "is Connected");
           listenerCls.onReceiveMsgClassic(Constants.BLUETOOTH_CONNECTED);
           readMessage();
       }catch (IOException connectException) {
           Log.d(Constants.TAG, "Not Connected: "+connectException.toString());
           listenerCls.onReceiveMsgClassic(Constants.BLUETOOTH_NO_CONNECTED);
       }
       catch (SecurityException connectException) {
           Log.d(Constants.TAG, "Not Connected(security): "+connectException.toString());
           listenerCls.onReceiveMsgClassic(Constants.BLUETOOTH_NO_CONNECTED);
       }
    }


    /**
     * Blocks on read and passes each chunk of up to 256 bytes on as a barcode, so one barcode can
     * arrive split. Only an IOException ends the loop, as when closeConnection closes the socket.
     */
    public void readMessage(){
        int bytes=0;
        byte[] buffer=new byte[256];
        while (true) {
            try{
                if (m_socket!=null)
                    bytes = m_socket.getInputStream().read(buffer);
                String s=new String(buffer,0,bytes);        //send streaming barcode
                listenerCls.onReceiveBarClassic(s);
            }catch (IOException e){
                listenerCls.onReceiveMsgClassic(Constants.BLUETOOTH_NO_CONNECTED);
                break;
            }
        }
    }
    /**
     * Writes on the caller's thread using the platform default charset.
     */
    public void sendMessage(String msg){
        try {
            if (m_socket!=null)
                m_socket.getOutputStream().write(msg.getBytes());
        }catch (IOException e){
            listenerCls.onReceiveMsgClassic(Constants.BLUETOOTH_NO_CONNECTED);
        }
    }

    public void closeConnection() {
        try {
            if (m_socket!=null)
            m_socket.close();
        } catch (IOException connectException) {
        }
    }

}
