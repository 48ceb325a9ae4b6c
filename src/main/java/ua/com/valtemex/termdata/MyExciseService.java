/*
 * Fetches rows from a web service on the IntentService worker thread and broadcasts the result
 * only to this app's own receivers. onHandleIntent reads an int "type" and a URL in "command". For
 * QUERY_XML_SEND it only issues the request through sendQueryHTTP and broadcasts nothing. For any
 * other type, downloadfromHTTP fetches the URL, and for QUERY_XML_RESULT it passes the body to
 * parseXmlResult, which fills isError and three parallel row lists. onHandleIntent then packs
 * those fields into the reply intent, so the fields are the hand-off between parser and broadcast.
 */
package ua.com.valtemex.termdata;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyExciseService extends IntentService {

    /**
     * Null means success. It is set to the server's RESULT attribute text, or to a string resource
     * when the HTTP status, the URL or the parser fails. The last assignment wins.
     */
    private String isError;
    /**
     * excDoc, excScan and excPlu are parallel lists: index i in each comes from the i-th row
     * element, taken from its attributes 0, 1 and 2.
     */
    private ArrayList<String> excDoc = new ArrayList<String>();
    private ArrayList<String> excScan = new ArrayList<String>();
    private ArrayList<String> excPlu = new ArrayList<String>();

    /**
     * Receivers must register for this action. The reply also carries CATEGORY_DEFAULT and is
     * bound to this package.
     */
    public static final String ACTION_MyIntentService_Excise_MainActivity = "ua.com.valtemex.termdata.intentservice.INSERT_excise.RESPONSE";
    public static final String EXTRA_KEY_DATA1 = "EXTRA_DATA1";
    public static final String EXTRA_KEY_DATA2 = "EXTRA_DATA2";
    public static final String EXTRA_KEY_DATA3 = "EXTRA_DATA3";
    public static final String EXTRA_KEY_OUT   = "EXTRA_OUT";

    public MyExciseService() {
        super("MyExciseService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    // Будет вызван при вызове startService() -----------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Cleared first because the same instance handles every queued intent. Without this, an
        // earlier request's error and rows would be reported again.
        isError = null;
        excDoc = new ArrayList<String>(); excScan = new ArrayList<String>(); excPlu = new ArrayList<String>();
        // Получим тип обрабатываемого сообщения
        int type = intent.getIntExtra("type", 0);
        // Both branches pass command to new URL, so it must be a complete URL with scheme, host
        // and query string.
        String command = intent.getStringExtra("command"); // пришла команда или URL

        // This branch sends no broadcast, so a caller waiting on
        // ACTION_MyIntentService_Excise_MainActivity hears nothing for it.
        if (type == Constants.QUERY_XML_SEND) {
            // отправка запроса на сервер без разбора ответа ---------------------------------
            sendQueryHTTP(command);
        }
        else {
            // Запрос к web-сервису ---------------------------------
            downloadfromHTTP(type, command);
            // Интент для вызывающей активити
            Intent exciseIntent = new Intent();


            // Активность сообщений ---------------------------------
            if (type == Constants.QUERY_XML_RESULT) {
                // Only a QUERY_XML_RESULT request gets an action and extras. The three lists go in
                // under DATA1 to DATA3, in the same order they are filled by the parser.
                exciseIntent.setAction(ACTION_MyIntentService_Excise_MainActivity);
                exciseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                exciseIntent.putExtra(EXTRA_KEY_OUT, isError);
                exciseIntent.putExtra(EXTRA_KEY_DATA1, excDoc);
                exciseIntent.putExtra(EXTRA_KEY_DATA2, excScan);
                exciseIntent.putExtra(EXTRA_KEY_DATA3, excPlu);
            }

            // отправить интент ---------------------------------
            exciseIntent.setPackage(getPackageName());
            // The setPackage call just above keeps this broadcast inside this app.
            sendBroadcast(exciseIntent);
        }
    }


    // Запрос к БД с вставкой информации, ответ не разбирается ------------------------------------
    private void sendQueryHTTP(String query)
    {
        HttpURLConnection urlConnection = null;

        try {

            URL url = new URL(query);
            // openConnection does no network I/O. getResponseCode below is what sends the GET and
            // waits for the status line.
            urlConnection = (HttpURLConnection) url.openConnection();

            // Инициализируем ответ сервиса
            if (urlConnection.getResponseCode() == 200) {
                urlConnection.getInputStream();
            } else {
                // Non-200 statuses and the exceptions below are only logged under the XML-file
                // tag; nothing reaches the caller.
                Log.d("XML-file", "INSERT: Exception: ResponseCode <> 200 ");
            }

        } catch (MalformedURLException e) {
            Log.d("XML-file", "INSERT: MalformedURLException: " + e);
        } catch (IOException e) {
            Log.d("XML-file", "INSERT: IOException: " + e);
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    // Запрос к БД и выбора информации ------------------------------------------------------------
    private void downloadfromHTTP(int type, String query)
    {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(query);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Инициализируем ответ сервиса
            if (urlConnection.getResponseCode() == 200) {

                InputStream in = urlConnection.getInputStream();
                // The body is parsed before the finally block disconnects, so parseXmlResult must
                // read everything it needs before returning. For any type other than
                // QUERY_XML_RESULT, the stream is opened but not read.
                if (type == Constants.QUERY_XML_RESULT) parseXmlResult(in);
            }
            else { isError = getString(R.string.error_http); }
        } catch (MalformedURLException e) {
            // Unlike the other failures, this message is a literal rather than a string resource.
            isError = "ERROR_http: MalformedURLException";
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    // Парсинг результатов сервиса   -----------------------------------------------------------
    private void parseXmlResult(InputStream is)  {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // A new factory and parser are built for each response. With namespace awareness on,
            // getName returns the local name, so a prefixed tag still matches RESULT or row.
            factory.setNamespaceAware(true);

            XmlPullParser myParser = factory.newPullParser();
            // A null encoding lets the parser take the charset from the XML declaration or fall
            // back to its default.
            myParser.setInput(is, null);

            int eventType = myParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Выявление ошибки
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("RESULT"))
                        && (!myParser.getAttributeValue(0).isEmpty())) {
                    // Attributes are read by position, not by name, so the server must put the
                    // error text first. An empty value leaves isError as it was, which is null on
                    // a clean run.
                    isError = myParser.getAttributeValue(0);
                }

                // Парсинг основных данных --------------------------------------------------------
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("row"))) {

                    // Each row needs at least three attributes in a fixed order. For example, a
                    // row with values A, B and C appends A, B and C at the same index of the three
                    // lists.
                    excDoc.add(myParser.getAttributeValue(0));
                    excScan.add(myParser.getAttributeValue(1));
                    excPlu.add(myParser.getAttributeValue(2));
                }

                // Переход к следующему узлу
                eventType = myParser.next();
            }

        } catch (XmlPullParserException e) {
            // A malformed document maps to error_odbc and a broken stream to error_http. Rows
            // parsed before the failure stay in the lists and are broadcast together with the
            // error.
            isError = getString(R.string.error_odbc);
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        }

    }


}
