/*
 * Lets the user look up an item by the barcode held in the host activity's edit field, then send
 * its code, price and a typed value to be inserted. Button taps and the Enter key both go through
 * btnOkEnter, which asks the activity provider for either a PLU lookup or an insert. Replies come
 * back as broadcasts to the two inner receivers, which fill or clear the fields and hide the
 * progress bar. The shared MyAppl.autoSend flag drives the checkbox, the button colours and how an
 * insert reply is shown. Receivers live from onCreateView to onDestroyView, and they use the views
 * and provider set up there.
 */
package ua.com.valtemex.termdata.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ua.com.valtemex.termdata.Constants;
import ua.com.valtemex.termdata.MainActivity;
import ua.com.valtemex.termdata.MyAppl;
import ua.com.valtemex.termdata.MyMainActivityProvider;
import ua.com.valtemex.termdata.R;

public class NotificationsFragment extends Fragment implements View.OnClickListener {

    Button btn_Ok;
    Button btn_Clr;
    EditText editValue;
    TextView textMsg;
    TextView textCod;
    TextView textName;
    TextView textPrice;
    TextView labelAuto;
    CheckBox chk_auto;
    Animation anim_clk;
    Animation anim_send;
    Animation anim_end;
    /**
     * anim_wait calls clearFields when it ends, so starting it on a view shows the current text
     * only until the whole form is reset.
     */
    Animation anim_wait;
    Animation anim_roll;

    ProgressBar loader;
    boolean repeatSend;

    MainActivity activity;
    /**
     * PLU replies go to this receiver; insert and message replies both go to
     * broadcastReceiverINS_note.
     */
    private BroadcastReceiver broadcastReceiverPLU_note;
    private BroadcastReceiver broadcastReceiverINS_note;
    MyMainActivityProvider mainActivity_provider;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_note, container, false);
        anim_clk = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_scale);
        anim_send = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_send);
        anim_end = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_end);
        anim_roll = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_roll);
        anim_wait = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_wait);
        // Clearing waits for the animation to end, so an error or item name stays readable while
        // it plays.
        anim_wait.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {}
            public void onAnimationRepeat(Animation a) {}
            @Override
            public void onAnimationEnd(Animation a) {
                clearFields();
            }
        });

        chk_auto = root.findViewById(R.id.auto_note);
        chk_auto.setChecked(MyAppl.autoSend);
        // Writes the app-wide flag, so other screens see the change, then repaints the colours.
        chk_auto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppl.autoSend = isChecked;
            onCheckAuto();
        });
        labelAuto = root.findViewById(R.id.label_note);
        textMsg = root.findViewById(R.id.text_note);
        textCod = root.findViewById(R.id.plucode_note);
        textName = root.findViewById(R.id.pluname_note);
        textPrice = root.findViewById(R.id.pluprice_note);
        loader = root.findViewById(R.id.progressBar_note);
        btn_Ok = root.findViewById(R.id.OK_button_note);
        btn_Ok.setOnClickListener(this);
        btn_Clr = root.findViewById(R.id.Clr_button_note);
        btn_Clr.setOnClickListener(this);
        editValue = root.findViewById(R.id.value_note);
        // Tapping the value field empties it, so a new value can be typed without deleting the old
        // one.
        editValue.setOnClickListener(this);
        editValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press triggers one request rather than
                // one for the down event and one for the up event. Returning true keeps the key
                // out of the field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    btnOkEnter();
                    return true;
                }
                return false;
            }
        });

        broadcastReceiverPLU_note = new PLUnoteBroadcastReceiver();
        broadcastReceiverINS_note = new INSnoteBroadcastReceiver();

        // ResultFragment sends MyAppl.numDoc as its doc parameter, so creating this view changes
        // what that screen asks for.
        MyAppl.numDoc = -2;
        activity = (MainActivity) getActivity();
        // The provider is set only when the fragment is attached; onResume, btnOkEnter and
        // clearFields call it directly and rely on this.
        if (activity != null) {
            mainActivity_provider = activity;
        }
        registerIntentFilters();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked fires the listener only when the state actually changes, so onCheckAuto is
        // called here to repaint in every case.
        clearFields();
        chk_auto.setChecked(MyAppl.autoSend);
        onCheckAuto();

        // Shows the activity's barcode field; ResultFragment hides it.
        mainActivity_provider.setVisibleEditText(true);
        mainActivity_provider.setVisibleActionBar(true);
    }

    public void onClick(View v) {

        if (v == btn_Ok) {
            btnOkEnter();
        }
        else if (v == btn_Clr) {
            clearFields();
            btn_Clr.startAnimation(anim_clk);
        }
        else if (v == editValue) {
            editValue.setText("");
        }
    }

    /**
     * A barcode in the activity field takes priority and triggers a PLU lookup. With no barcode, a
     * code shown from an earlier lookup triggers an insert of that code, the shown price and the
     * typed value. If the value field is empty, it shakes instead. Example: barcode "", code
     * "123", value "" plays anim_roll and sends nothing. With no barcode and no code, nothing
     * happens.
     */
    private void btnOkEnter() {

        String barcod = mainActivity_provider.getEditTextValue();
        if (barcod.isEmpty()) {
            String cod = textCod.getText().toString();
            if ((!cod.isEmpty())) {
                if (editValue.getText().toString().isEmpty()) {
                    editValue.startAnimation(anim_roll);
                } else {
                    // The progress bar stays visible until one of the receivers hides it.
                    loader.setVisibility(View.VISIBLE);
                    String kol = editValue.getText().toString();
                    String price = textPrice.getText().toString();
                    mainActivity_provider.insertEnter(Constants.RECEIVER_FRG_NOTE, cod, price, kol);
                    Log.d(Constants.TAG, "cod: "+cod+" kol: "+kol);
                    btn_Ok.startAnimation(anim_clk);
                }
            }
        } else {
            loader.setVisibility(View.VISIBLE);
            mainActivity_provider.pluEnter(Constants.RECEIVER_FRG_NOTE, barcod);
            btn_Ok.startAnimation(anim_clk);
        }
    }

    private void clearFields() {
        editValue.setText("");
        textCod.setText("");
        textName.setText("");
        textPrice.setText("");
        // Also empties the activity's barcode field, so the next Enter is not read as a new
        // lookup.
        mainActivity_provider.setEditBarcodValue("", true);
    }

    /**
     * Only colours change here. Clear is always red, while OK and the label are teal in auto mode
     * and purple or grey otherwise.
     */
    public void onCheckAuto() {

        boolean isChk = MyAppl.autoSend;
        btn_Clr.setBackgroundColor(getResources().getColor(R.color.red));
        if (isChk) {
            btn_Ok.setBackgroundColor(getResources().getColor(R.color.teal_200));
            labelAuto.setTextColor(getResources().getColor(R.color.teal_200));
        } else {
            labelAuto.setTextColor(getResources().getColor(R.color.dark_gray));
            btn_Ok.setBackgroundColor(getResources().getColor(R.color.purple_700));
        }
    }

    /**
     * Insert and message replies share one receiver, which tells them apart by intent action.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered.
     */
    private void registerIntentFilters() {
        IntentFilter intentFilterPLU = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_note.RESPONSE");
        intentFilterPLU.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter intentFilterINS = new IntentFilter("ua.com.valtemex.termdata.intentservice.INSERT_note.RESPONSE");
        intentFilterINS.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter intentFilterMSG = new IntentFilter("ua.com.valtemex.termdata.intentservice.MSG_note.RESPONSE");
        intentFilterMSG.addCategory(Intent.CATEGORY_DEFAULT);
        activity.registerReceiver(broadcastReceiverPLU_note, intentFilterPLU, Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(broadcastReceiverINS_note, intentFilterINS, Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(broadcastReceiverINS_note, intentFilterMSG, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * With anim set, the message fades and is cleared two seconds later. Without it, the message
     * stays until replaced.
     */
    private void textMsgShow(String msg, boolean anim) {
        textMsg.setText(msg);
        if (anim) {
            textMsg.startAnimation(anim_end);
            // The delayed task runs on the executor's own thread, so the text change is posted
            // back to the view's UI thread.
            ScheduledExecutorService ser = Executors.newSingleThreadScheduledExecutor();
            ser.schedule(new Runnable() {
                @Override
                public void run() {
                    // Clear message into TextView on the UI thread
                    textMsg.post(() -> textMsg.setText(""));
                }
            }, 2, TimeUnit.SECONDS);
            // shutdown lets the already scheduled task still run and then ends the thread.
            ser.shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(broadcastReceiverPLU_note);
        activity.unregisterReceiver(broadcastReceiverINS_note);
    }

    /**
     * A reply with no EXTRA_OUT is a successful lookup. An empty extra leaves the field's previous
     * text in place.
     */
    public class PLUnoteBroadcastReceiver extends BroadcastReceiver {

        String cod;
        String name;
        String price;
        String value;

        @Override
        public void onReceive(Context context, Intent intent) {

            String out = intent.getStringExtra("EXTRA_OUT");
            if (out == null) {
                textName.setTextColor(getResources().getColor(R.color.purple_700));
                cod = intent.getStringExtra("EXTRA_DATA1");
                if (!cod.equals("")) {
                    textCod.setText(cod);
                }
                name = intent.getStringExtra("EXTRA_DATA2");
                if (!name.equals("")) {
                    textName.setText(name);
                }
                price = intent.getStringExtra("EXTRA_DATA3");
                if (!price.equals("")) {
                    textPrice.setText(price);
                }
                value = intent.getStringExtra("EXTRA_DATA4");
                if (!value.equals("")) {
                    editValue.setText(value);
                }
                // In manual mode, a returned value of exactly "1.000" is dropped and the keyboard
                // opened so the user types a value. For example, "2.500" is kept, and in auto mode
                // "1.000" is kept too.
                if (!MyAppl.autoSend && value.equals("1.000")) {
                    editValue.setText("");
                    editValue.requestFocus();
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                // Clears the activity's barcode field so the same barcode is not sent again, with
                // false rather than clearFields' true.
                mainActivity_provider.setEditBarcodValue("", false);

            }
            else {
                // The error path shows the reply text from EXTRA_DATA2 in red; anim_wait then
                // clears every field when it ends.
                textName.setTextColor(getResources().getColor(R.color.red));
                textCod.setText("");
                textPrice.setText("");
                editValue.setText("");
                name = intent.getStringExtra("EXTRA_DATA2");
                if (!name.equals("")) {
                    textName.setText(name);
                }
                textName.startAnimation(anim_wait);
            }
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A message reply while autoSend is on shows the item just handled and waits for a value; any
     * other success clears the form. Both success paths play the send animation, show the insert
     * message for two seconds and toast the value and name.
     */
    public class INSnoteBroadcastReceiver extends BroadcastReceiver {

        String cod;
        String name;
        String price;
        String value;

        @Override
        public void onReceive(Context context, Intent intent) {

            String out = intent.getStringExtra("EXTRA_OUT");
            if (out == null) {
                if (MyAppl.autoSend && Objects.equals(intent.getAction(), "ua.com.valtemex.termdata.intentservice.MSG_note.RESPONSE")) {
                    textName.setTextColor(getResources().getColor(R.color.purple_700));
                    cod = intent.getStringExtra("EXTRA_DATA1");
                    if (!cod.equals("")) {
                        textCod.setText(cod);
                    }
                    name = intent.getStringExtra("EXTRA_DATA2");
                    if (!name.equals("")) {
                        textName.setText(name);
                    }
                    price = intent.getStringExtra("EXTRA_DATA3");
                    if (!price.equals("")) {
                        textPrice.setText(price);
                    }
                    value = intent.getStringExtra("EXTRA_DATA4");
                    editValue.setText("");
                    editValue.requestFocus();
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // Because anim_wait resets the form when it ends, the shown item stays only
                    // for the animation's length.
                    textName.startAnimation(anim_wait);
                }
                else {
                    name = intent.getStringExtra("EXTRA_DATA2");
                    value = intent.getStringExtra("EXTRA_DATA4");
                    clearFields();
                }
                btn_Ok.startAnimation(anim_send);
                textMsgShow(getString(R.string.insert_data),true);
                Toast.makeText(getContext(), value + "\n" + name, Toast.LENGTH_SHORT).show();
            }
            else {
                // The failure message is shown without the timed clear, so it stays until the next
                // message.
                textMsgShow(getString(R.string.not_insert_data), false);
            }

            loader.setVisibility(View.INVISIBLE);
        }
    }
}
