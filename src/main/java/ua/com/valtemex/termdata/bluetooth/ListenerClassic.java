package ua.com.valtemex.termdata.bluetooth;

/**
 * Connection status and raw received text both arrive through onReceiveMsgClassic.
 */
public interface ListenerClassic {
    void onReceiveMsgClassic (String msg);
    void onReceiveBarClassic (String barcode);
}
