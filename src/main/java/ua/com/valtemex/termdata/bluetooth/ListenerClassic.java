package ua.com.valtemex.termdata.bluetooth;

/**
 * Connection status arrives through onReceiveMsgClassic, received text through onReceiveBarClassic.
 */
public interface ListenerClassic {
    void onReceiveMsgClassic (String msg);
    void onReceiveBarClassic (String barcode);
}
