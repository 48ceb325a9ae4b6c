/*
 * Shows a splash screen with an animated asset image and, on the first launch in the process,
 * fetches global server settings through a background service before enabling the OK button.
 * onCreate loads the server address and rest code from default shared preferences into MyAppl. If
 * MyAppl.isStart is false, it registers a receiver and either starts MyIntentService with a URL
 * built from those two values or, without WiFi, shows a message. GlobalBroadcastReceiver copies
 * the returned fields into MyAppl statics and enables OK. On later launches onCreate goes straight
 * to MainActivity.
 */
package ua.com.valtemex.termdata;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class StartActivity extends Activity implements View.OnClickListener{

    Button btnOk, btnSett;
    TextView lblStart;
    ProgressBar loader;
    ImageView imgRRC;
    Animation anim_start;
    private BroadcastReceiver globalBroadcastReceiver;
    SharedPreferences prefs;
    /**
     * Asset file decoded into the splash image by loadImageFromAsset.
     */
    private final static String fNameAssets = "ValteMex.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // find the views
        btnOk = findViewById(R.id.btn_OK_st);
        btnSett = findViewById(R.id.btn_Sett);
        lblStart = findViewById(R.id.lblStart_st);
        imgRRC = findViewById(R.id.imageView_st);
        loader = findViewById(R.id.progressBar_start);
        // set the click callbacks
        btnOk.setOnClickListener(this);
        btnSett.setOnClickListener(this);
        anim_start = AnimationUtils.loadAnimation(this,R.anim.anim_start);
        loadImageFromAsset(imgRRC);
        imgRRC.startAnimation(anim_start);
        //Настройки программы
        getPreferences();
        //Запуск сервиса сканирования глобального сервера
        if(!MyAppl.isStart) {
            globalBroadcastReceiver = new GlobalBroadcastReceiver();
            // Only broadcasts with this action and the default category reach the receiver, and
            // RECEIVER_NOT_EXPORTED limits them to this app.
            IntentFilter globalFilter = new IntentFilter("ua.com.valtemex.termdata.intentservice.global_StartActivity.RESPONSE");
            globalFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(globalBroadcastReceiver, globalFilter, Context.RECEIVER_NOT_EXPORTED);
            //Запуск сервиса если есть WiFi соединение
            if(!MyAppl.isWiFi){
                lblStart.setText(getString(R.string.label_noWiFi_start));
                Toast.makeText(this, getString(R.string.label_noWiFi_start), Toast.LENGTH_SHORT).show();
            } else {
                lblStart.setText(getString(R.string.msg_try_connect));
                loader.setVisibility(ProgressBar.VISIBLE);
                String globalPath = MyAppl.globalServer + "/term_global.php?rst=" + MyAppl.restCode;
                Intent globalIntent = new Intent(this, MyIntentService.class)
                        .putExtra("type", Constants.QUERY_GLOBAL_PHP)
                        .putExtra("command", globalPath);
                startService(globalIntent);
            }
            // OK stays disabled until the receiver gets a response with no error status.
            btnOk.setEnabled(false);
            MyAppl.isStart = true;
        } else {
            // finish is not called on this branch, so the splash stays on the back stack behind
            // MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void loadImageFromAsset(ImageView setImage) {
        // try-with-resources closes the stream; on IOException the view keeps whatever image the
        // layout gave it.
        try (InputStream input = getAssets().open(fNameAssets)) {
            Drawable drawable = Drawable.createFromStream(input, null);
            setImage.setImageDrawable(drawable);
        } catch (IOException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Any click closes the splash; OK opens MainActivity and the settings button opens
        // SettingsActivity first.
        if(v == btnOk) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else if(v == btnSett) {
            startActivity(new Intent(this, SettingsActivity.class));
            this.finish();
        }
        this.finish();
    }

    // получить настройки приложения
    private void getPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When a key was never saved, the default comes from the string resources.
        MyAppl.globalServer = prefs.getString(Constants.MyGLOBAL_SERVER, getString(R.string.global_server_default));
        MyAppl.restCode = prefs.getString(Constants.MyREST_CODE, getString(R.string.rest_code_default));
    }

    public class GlobalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("EXTRA_OUT");
            // A null EXTRA_OUT means success; any other value is an error text shown after a "!!!
            // " prefix.
            if(status == null) {
                String ipAddress = intent.getStringExtra("EXTRA_DATA1");
                // An empty string keeps the current MyAppl value, so each field is overwritten
                // only when the response supplies it.
                if(!ipAddress.equals("")) MyAppl.ipAddress = ipAddress;
                String ipPort = intent.getStringExtra("EXTRA_DATA2");
                if(!ipPort.equals("")) MyAppl.ipPort = ipPort;
                String ipBase = intent.getStringExtra("EXTRA_DATA3");
                if(!ipBase.equals("")) MyAppl.ipBase = ipBase;
                String ipUser = intent.getStringExtra("EXTRA_DATA4");
                if(!ipUser.equals("")) MyAppl.ipUser = ipUser;
                String ipPass = intent.getStringExtra("EXTRA_DATA5");
                if(!ipPass.equals("")) MyAppl.ipPass = ipPass;
                String prefRest = intent.getStringExtra("EXTRA_DATA6");
                if(!prefRest.equals("")) MyAppl.restPrefVes = prefRest;
                String nRest = intent.getStringExtra("EXTRA_DATA7");
                String vRest = intent.getStringExtra("EXTRA_DATA8");
                // Both values must be non-empty; then the label shows them joined, but only the
                // name is stored.
                if(!(nRest.equals("") || vRest.equals(""))) {
                    MyAppl.restName = nRest;
                    lblStart.setText(nRest + vRest);
                }
                btnOk.setEnabled(true);
            } else {
                lblStart.setText("!!! " + status);
            }
            // Runs for success and error alike, so the loader always hides once a response
            // arrives.
            loader.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered on the first start
        if (globalBroadcastReceiver != null) {
            unregisterReceiver(globalBroadcastReceiver);
        }
    }

}
