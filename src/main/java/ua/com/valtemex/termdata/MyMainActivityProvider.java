/*
 * An interface of seven calls: show or hide the action bar and the edit field, set or read the
 * edit text, and request PLU lookups, inserts and startBtConnect.
 */
package ua.com.valtemex.termdata;

public interface MyMainActivityProvider {

    void setVisibleActionBar(boolean state);

    void setVisibleEditText(boolean state);

    void setEditBarcodValue(String value, boolean state);

    String getEditTextValue();

    void pluEnter(int fragm, String query);

    void insertEnter(int fragm, String ean13, String price, String value);

    void startBtConnect();


}
