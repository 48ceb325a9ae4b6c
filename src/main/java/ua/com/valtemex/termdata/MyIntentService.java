/*
 * Serves the app's screens from the IntentService worker thread and answers each request with a
 * broadcast limited to this app. onHandleIntent reads the "type", "frgm" and "command" extras. For
 * QUERY_MSG_TO_FRG the command is split locally into the four PLU fields; otherwise
 * downloadfromHTTP fetches it as a URL and hands the body to the XML parser for that type. The
 * parsers write into instance fields, and onHandleIntent then copies the fields for that type into
 * extras. The action is chosen by type and, for PLU, INSERT and message replies, also by frgm.
 * Errors travel in EXTRA_OUT, where null means none.
 */
package ua.com.valtemex.termdata;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyIntentService extends IntentService {

    /**
     * Null for a clean run. Otherwise it holds the server's error attribute or a string resource
     * chosen by the catch block that fired. A later assignment overwrites an earlier one, so a
     * parser exception replaces an error the server already reported.
     */
    private String isError;
    // Глобальные данные
    private String restHost = "";
    /**
     * The group from restHost to restServ is filled only by parseGlobal, from HOST attributes 0 to
     * 7 in declaration order, and sent as DATA1 to DATA8. onHandleIntent does not reset them, so
     * they keep the last parsed values across intents.
     */
    private String restPort = "";
    private String restBase = "";
    private String restUser = "";
    private String restPass = "";
    private String restPref = "";
    private String restName = "";
    private String restServ = "";
    // PLU и money
    private String pluCod = "";
    /**
     * The group from pluCod to pluValue is shared by three request types. parsePLU, parseINSERT
     * and localMsgToFragment each write all four, and the PLU, INSERT and message replies each
     * send them as DATA1 to DATA4. onHandleIntent does not reset them either.
     */
    private String pluName = "";
    private String pluPrice = "";
    private String pluValue = "";
    // etc
    private String typeDoc = "";
    // kassa
    private ArrayList<String> kasDoc = new ArrayList<String>();
    /**
     * kasDoc, kasCod, kasKol and kasDat are parallel lists: index i in each comes from the i-th
     * row element, in document order. Together with typeDoc they form the QUERY_RESULT_PHP reply.
     */
    private ArrayList<String> kasCod = new ArrayList<String>();
    private ArrayList<String> kasKol = new ArrayList<String>();
    private ArrayList<String> kasDat = new ArrayList<String>();

    // Глобальные данные
    public static final String ACTION_MyIntentService_global_StartActivity = "ua.com.valtemex.termdata.intentservice.global_StartActivity.RESPONSE";

    // Результат запроса PLU
    public static final String ACTION_MyIntentService_PLU_home_MainActivity = "ua.com.valtemex.termdata.intentservice.PLU_home.RESPONSE";
    public static final String ACTION_MyIntentService_PLU_dash_MainActivity = "ua.com.valtemex.termdata.intentservice.PLU_dash.RESPONSE";
    public static final String ACTION_MyIntentService_PLU_note_MainActivity = "ua.com.valtemex.termdata.intentservice.PLU_note.RESPONSE";
    public static final String ACTION_MyIntentService_PLU_result_MainActivity = "ua.com.valtemex.termdata.intentservice.PLU_result.RESPONSE";

    public static final String ACTION_MyIntentService_Kassa_MainActivity = "ua.com.valtemex.termdata.intentservice.Kassa_result.RESPONSE";

    // Результат вставки (INSERT)
    public static final String ACTION_MyIntentService_INS_activity_MainActivity = "ua.com.valtemex.termdata.intentservice.INSERT_activity.RESPONSE";
    public static final String ACTION_MyIntentService_INS_home_MainActivity = "ua.com.valtemex.termdata.intentservice.INSERT_home.RESPONSE";
    public static final String ACTION_MyIntentService_INS_dash_MainActivity = "ua.com.valtemex.termdata.intentservice.INSERT_dash.RESPONSE";
    public static final String ACTION_MyIntentService_INS_note_MainActivity = "ua.com.valtemex.termdata.intentservice.INSERT_note.RESPONSE";

    // Сообщения из основной активити
    public static final String ACTION_MyIntentService_MSG_home_MainActivity = "ua.com.valtemex.termdata.intentservice.MSG_home.RESPONSE";
    public static final String ACTION_MyIntentService_MSG_dash_MainActivity = "ua.com.valtemex.termdata.intentservice.MSG_dash.RESPONSE";
    public static final String ACTION_MyIntentService_MSG_note_MainActivity = "ua.com.valtemex.termdata.intentservice.MSG_note.RESPONSE";
    public static final String ACTION_MyIntentService_MSG_excise_MainActivity = "ua.com.valtemex.termdata.intentservice.MSG_excise.RESPONSE";

    /**
     * The numbered keys are reused across actions, so their meaning depends on the action. For
     * example, DATA1 is restHost in the global reply but pluCod in the PLU reply, and typeDoc in
     * the cash reply.
     */
    public static final String EXTRA_KEY_DATA1 = "EXTRA_DATA1";
    public static final String EXTRA_KEY_DATA2 = "EXTRA_DATA2";
    public static final String EXTRA_KEY_DATA3 = "EXTRA_DATA3";
    public static final String EXTRA_KEY_DATA4 = "EXTRA_DATA4";
    public static final String EXTRA_KEY_DATA5 = "EXTRA_DATA5";
    public static final String EXTRA_KEY_DATA6 = "EXTRA_DATA6";
    public static final String EXTRA_KEY_DATA7 = "EXTRA_DATA7";
    public static final String EXTRA_KEY_DATA8 = "EXTRA_DATA8";
    public static final String EXTRA_KEY_OUT   = "EXTRA_OUT";

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    // Будет вызван при вызове startService() -----------------------------------------------------
    @Override
    @SuppressWarnings("deprecation")
    protected void onHandleIntent(Intent intent)
    {
        // Cleared first because one instance handles every queued intent. Otherwise a previous
        // request's error and rows would leak into this reply.
        isError = null;
        kasDoc = new ArrayList<String>(); kasCod = new ArrayList<String>(); kasKol = new ArrayList<String>(); kasDat = new ArrayList<String>();
        // Получим тип обрабатываемого сообщения
        int type = intent.getIntExtra("type", 0);
        // frgm is not used by any request or parser. It only picks which action the reply is
        // broadcast under, and it defaults to 0 when absent.
        int frgm = intent.getIntExtra("frgm", 0);
        // This is a full URL for the web-service types, or '@'-separated field text for
        // QUERY_MSG_TO_FRG.
        String command = intent.getStringExtra("command"); // пришла команда или URL

        // The message branch makes no network call, so isError stays null, as cleared above, for
        // that reply.
        if (type == Constants.QUERY_MSG_TO_FRG) {
            // Сообщение из основной активити
            localMsgToFragment(type, command);
        } else {
            // Запрос к web-сервису ---------------------------------
            downloadfromHTTP(type, command);
        }
        // Интент для вызывающей активити
        Intent myIntent = new Intent();


        // Активность сообщений ---------------------------------
        switch (type) {
            // The reply for global settings: all eight rest fields plus the error go out under a
            // single action, whatever frgm is.
            case Constants.QUERY_GLOBAL_PHP: // Глобальные данные
                myIntent.setAction(ACTION_MyIntentService_global_StartActivity);
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra(EXTRA_KEY_OUT, isError);
                myIntent.putExtra(EXTRA_KEY_DATA1, restHost);
                myIntent.putExtra(EXTRA_KEY_DATA2, restPort);
                myIntent.putExtra(EXTRA_KEY_DATA3, restBase);
                myIntent.putExtra(EXTRA_KEY_DATA4, restUser);
                myIntent.putExtra(EXTRA_KEY_DATA5, restPass);
                myIntent.putExtra(EXTRA_KEY_DATA6, restPref);
                myIntent.putExtra(EXTRA_KEY_DATA7, restName);
                myIntent.putExtra(EXTRA_KEY_DATA8, restServ);
                break;

            case Constants.QUERY_PLU_PHP: // Данные PLU
                // The frgm value selects which screen's receiver gets the PLU reply. The extras
                // are the same for every target.
                switch (frgm) {
                    case Constants.RECEIVER_FRG_HOME:
                        myIntent.setAction(ACTION_MyIntentService_PLU_home_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_DASH:
                        myIntent.setAction(ACTION_MyIntentService_PLU_dash_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_NOTE:
                        myIntent.setAction(ACTION_MyIntentService_PLU_note_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_RESULT:
                        myIntent.setAction(ACTION_MyIntentService_PLU_result_MainActivity);
                        break;
                }
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra(EXTRA_KEY_OUT, isError);
                myIntent.putExtra(EXTRA_KEY_DATA1, pluCod);
                myIntent.putExtra(EXTRA_KEY_DATA2, pluName);
                myIntent.putExtra(EXTRA_KEY_DATA3, pluPrice);
                myIntent.putExtra(EXTRA_KEY_DATA4, pluValue);
                break;

            // INSERT replies reuse the four PLU fields, here filled by parseINSERT from the INSERT
            // element. RECEIVER_ACTIVITY is an extra target that the PLU reply does not offer.
            case Constants.QUERY_INSERT_PHP: // Результат вставки (INSERT)
                switch (frgm) {
                    case Constants.RECEIVER_ACTIVITY:
                        myIntent.setAction(ACTION_MyIntentService_INS_activity_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_HOME:
                        myIntent.setAction(ACTION_MyIntentService_INS_home_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_DASH:
                        myIntent.setAction(ACTION_MyIntentService_INS_dash_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_NOTE:
                        myIntent.setAction(ACTION_MyIntentService_INS_note_MainActivity);
                        break;
                }
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra(EXTRA_KEY_OUT, isError);
                myIntent.putExtra(EXTRA_KEY_DATA1, pluCod);
                myIntent.putExtra(EXTRA_KEY_DATA2, pluName);
                myIntent.putExtra(EXTRA_KEY_DATA3, pluPrice);
                myIntent.putExtra(EXTRA_KEY_DATA4, pluValue);
                break;

            // The cash-data reply: typeDoc from the RESULT element, then the four row lists under
            // DATA2 to DATA5, kept in the same order so that index i still lines up across them.
            case Constants.QUERY_RESULT_PHP: // Кассовые данные
                myIntent.setAction(ACTION_MyIntentService_Kassa_MainActivity);
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra(EXTRA_KEY_OUT, isError);
                myIntent.putExtra(EXTRA_KEY_DATA1, typeDoc);
                myIntent.putExtra(EXTRA_KEY_DATA2, kasDoc);
                myIntent.putExtra(EXTRA_KEY_DATA3, kasCod);
                myIntent.putExtra(EXTRA_KEY_DATA4, kasKol);
                myIntent.putExtra(EXTRA_KEY_DATA5, kasDat);
                break;

            // This echoes the split command text back to the fragment chosen by frgm. It is the
            // only reply with an excise target.
            case Constants.QUERY_MSG_TO_FRG: // возвращаем Intent из основной активити
                switch (frgm) {
                    case Constants.RECEIVER_FRG_HOME:
                        myIntent.setAction(ACTION_MyIntentService_MSG_home_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_DASH:
                        myIntent.setAction(ACTION_MyIntentService_MSG_dash_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_NOTE:
                        myIntent.setAction(ACTION_MyIntentService_MSG_note_MainActivity);
                        break;
                    case Constants.RECEIVER_FRG_EXCISE: // Экцизные марки
                        myIntent.setAction(ACTION_MyIntentService_MSG_excise_MainActivity);
                        break;
                }
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra(EXTRA_KEY_OUT, isError);
                myIntent.putExtra(EXTRA_KEY_DATA1, pluCod);
                myIntent.putExtra(EXTRA_KEY_DATA2, pluName);
                myIntent.putExtra(EXTRA_KEY_DATA3, pluPrice);
                myIntent.putExtra(EXTRA_KEY_DATA4, pluValue);
                break;
        }
        // отправить интент ---------------------------------
        myIntent.setPackage(getPackageName());
        sendBroadcast(myIntent);

    }


    // получение Intent из основной активити ----------------------------------------------------------
    private void localMsgToFragment(int type, String query)
    {
        // The command must hold at least four fields, that is, at least three '@'; any fields
        // after the fourth are ignored.
        if (type == Constants.QUERY_MSG_TO_FRG) {
            // поля разделены символом '@'; the limit -1 keeps an empty last field
            String[] queryList = query.split("@", -1);
            pluCod = queryList[0];
            pluName = queryList[1];
            pluPrice = queryList[2];
            pluValue = queryList[3];
        }
    }


    // Запрос к БД и выбора информации ------------------------------------------------------------
    private void downloadfromHTTP(int type, String query)
    {
        HttpURLConnection urlConnection = null;

        // A non-200 status and an IOException both set the error_http resource, so the reply
        // cannot tell them apart. A bad URL sets a literal message instead.
        try {
            URL url = new URL(query);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Инициализируем ответ сервиса
            if (urlConnection.getResponseCode() == 200) {

                // Each type has its own parser and element name. A type not listed here opens the
                // body but leaves every field unchanged.
                InputStream in = urlConnection.getInputStream();

                switch (type) {
                    case Constants.QUERY_GLOBAL_PHP: parseGlobal(in);
                        break;
                    case Constants.QUERY_PLU_PHP: parsePLU(in);
                        break;
                    case Constants.QUERY_INSERT_PHP: parseINSERT(in);
                        break;
                    case Constants.QUERY_RESULT_PHP: parseResult(in);
                        break;
                }
            }
            else {
                isError = getString(R.string.error_http);
            }
        } catch (MalformedURLException e) {
            isError = "ERROR_http: MalformedURLException";
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        } finally {
            // This runs only after the chosen parser returns, so each parser must read everything
            // it needs from the stream before then.
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    // Парсинг результатов сервиса Глобальные данные ----------------------------------------------
    private void parseGlobal(InputStream is)  {

        try {

            // Every parser builds its own factory and parser. With namespace awareness on, getName
            // yields local names, so prefixed tags still match.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser myParser = factory.newPullParser();
            // A null encoding lets the parser take the charset from the XML declaration or fall
            // back to its default.
            myParser.setInput(is, null);

            int eventType = myParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Парсинг результирующих данных --------------------------------------------------
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("HOST"))) {

                    // Values are read by attribute position, not by name, so the HOST element must
                    // list the eight fields in exactly this order.
                    restHost = myParser.getAttributeValue(0);
                    restPort = myParser.getAttributeValue(1);
                    restBase = myParser.getAttributeValue(2);
                    restUser = myParser.getAttributeValue(3);
                    restPass = myParser.getAttributeValue(4);
                    restPref = myParser.getAttributeValue(5);
                    restName = myParser.getAttributeValue(6);
                    restServ = myParser.getAttributeValue(7);

                    // Attribute 8 carries the error. The eight fields are assigned before it is
                    // checked, so the reply can carry both values and an error.
                    if (!myParser.getAttributeValue(8).isEmpty()) {
                        isError = myParser.getAttributeValue(8);
                    }
                }

                // Переход к следующему узлу
                eventType = myParser.next();
            }

        } catch (XmlPullParserException e) {
            isError = getString(R.string.error_odbc);
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        }

    }

    // Парсинг результатов сервиса PLU ------------------------------------------------------------
    private void parsePLU(InputStream is)  {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser myParser = factory.newPullParser();
            myParser.setInput(is, null);

            int eventType = myParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Парсинг результирующих данных --------------------------------------------------
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("PLU"))) {

                    // Attribute 0 is the error text; an empty value leaves isError null. If
                    // several PLU elements arrive, the last one's fields win.
                    if (!myParser.getAttributeValue(0).isEmpty()) {
                        isError = myParser.getAttributeValue(0);
                    }

                    // The fields are copied even when an error was reported, so receivers must
                    // check EXTRA_OUT before trusting them.
                    pluCod = myParser.getAttributeValue(1);
                    pluName = myParser.getAttributeValue(2);
                    pluPrice = myParser.getAttributeValue(3);
                    pluValue = myParser.getAttributeValue(4);
                }

                // Переход к следующему узлу
                eventType = myParser.next();
            }

        } catch (XmlPullParserException e) {
            isError = getString(R.string.error_odbc);
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        }

    }

    // Парсинг результатов сервиса INSERT ---------------------------------------------------------
    private void parseINSERT(InputStream is)  {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser myParser = factory.newPullParser();
            myParser.setInput(is, null);

            int eventType = myParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Парсинг результирующих данных --------------------------------------------------
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("INSERT"))) {

                    // The INSERT element uses the same layout as PLU: error first, then code,
                    // name, price and value at positions 1 to 4.
                    if (!myParser.getAttributeValue(0).isEmpty()) {
                        isError = myParser.getAttributeValue(0);
                    }

                    pluCod = myParser.getAttributeValue(1);
                    pluName = myParser.getAttributeValue(2);
                    pluPrice = myParser.getAttributeValue(3);
                    pluValue = myParser.getAttributeValue(4);
                }

                // Переход к следующему узлу
                eventType = myParser.next();
            }

        } catch (XmlPullParserException e) {
            isError = getString(R.string.error_odbc);
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        }

    }

    // Парсинг результатов сервиса Кассовые данные ---------------------------------------------
    private void parseResult(InputStream is)  {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser myParser = factory.newPullParser();
            myParser.setInput(is, null);

            int eventType = myParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Выявление ошибки и типа документа ----------------------------------------------
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("RESULT"))) {

                    // In RESULT, attribute 0 is the error and attribute 1 becomes typeDoc. An
                    // empty error value leaves isError as it was.
                    if (!myParser.getAttributeValue(0).isEmpty()) {
                        isError = myParser.getAttributeValue(0);
                    }

                    typeDoc = myParser.getAttributeValue(1);
                }

                // Парсинг основных данных --------------------------------------------------------
                if ((eventType == XmlPullParser.START_TAG) && (myParser.getName().equals("row"))) {

                    // Each row needs at least four attributes in a fixed order. For example, a row
                    // with values D, C, K and T appends D, C, K and T at the same index of the
                    // four lists.
                    kasDoc.add(myParser.getAttributeValue(0));
                    kasCod.add(myParser.getAttributeValue(1));
                    kasKol.add(myParser.getAttributeValue(2));
                    kasDat.add(myParser.getAttributeValue(3));
                }

                // Переход к следующему узлу
                eventType = myParser.next();
            }

        } catch (XmlPullParserException e) {
            // A malformed document maps to error_odbc and a broken stream to error_http. Rows
            // added before the failure remain and are broadcast along with the error.
            isError = getString(R.string.error_odbc);
        } catch (IOException e) {
            isError = getString(R.string.error_http);
        }

    }


}
