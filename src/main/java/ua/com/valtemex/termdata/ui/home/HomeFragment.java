/*
 * Shows the result of a barcode lookup and lets the user send the found code and price as an
 * insert. Pressing OK with text in the activity's barcode field asks MainActivity for a lookup
 * through pluEnter. Pressing OK with an empty field but a shown code calls insertEnter instead.
 * PLUhomeBroadcastReceiver fills the code, name and price, or shows the reply's name in red, and
 * INShomeBroadcastReceiver confirms or reports the insert. The auto checkbox writes
 * MyAppl.autoSend, and onCheckAuto reflects it in colors.
 */
package ua.com.valtemex.termdata.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ua.com.valtemex.termdata.Constants;
import ua.com.valtemex.termdata.MainActivity;
import ua.com.valtemex.termdata.MyAppl;
import ua.com.valtemex.termdata.MyMainActivityProvider;
import ua.com.valtemex.termdata.R;

public class HomeFragment extends Fragment implements View.OnClickListener {

    CheckBox chk_auto;
    Button btn_Ok, btn_Clr;
    TextView labelAuto, textMsg, textCod, textName, textPrice;
    ProgressBar loader;
    Animation anim_clk, anim_send, anim_end, anim_wait;

    MainActivity activity;
    private BroadcastReceiver broadcastReceiverPLU_home;
    private BroadcastReceiver broadcastReceiverINS_home;
    MyMainActivityProvider mainActivity_provider;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Load Animations
        anim_clk = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_scale);
        anim_send = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_send);
        anim_end = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_end);
        anim_wait = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_wait);
        // When the wait animation on a red name ends, all fields are cleared, so an error name
        // stays visible only as long as the animation runs.
        anim_wait.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearFields();
            }
        });

        // Init variables
        chk_auto = root.findViewById(R.id.auto_home);
        chk_auto.setChecked(MyAppl.autoSend);
        // Toggling writes the shared MyAppl.autoSend at once, and onResume reads it back, so the
        // setting persists when the user leaves the screen.
        chk_auto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppl.autoSend = isChecked;
            onCheckAuto();
        });

        labelAuto = root.findViewById(R.id.label_home);
        textMsg = root.findViewById(R.id.text_home);
        textCod = root.findViewById(R.id.plucode_home);
        textName = root.findViewById(R.id.pluname_home);
        textPrice = root.findViewById(R.id.pluprice_home);
        loader = root.findViewById(R.id.progressBar_home);

        //  setup onClick Listeners
        btn_Ok = root.findViewById(R.id.OK_button_home);
        btn_Ok.setOnClickListener(this);
        btn_Clr = root.findViewById(R.id.Clr_button_home);
        btn_Clr.setOnClickListener(this);

        broadcastReceiverPLU_home = new HomeFragment.PLUhomeBroadcastReceiver();
        broadcastReceiverINS_home = new HomeFragment.INShomeBroadcastReceiver();

        // This screen sets the shared MyAppl.numDoc to -1; ExciseFragment sets it to 0.
        MyAppl.numDoc = -1;

        // Get activity
        activity = (MainActivity) getActivity();
        if (activity != null) mainActivity_provider = activity;

        // Register broadcast receiver
        registerIntentFilters();

        return root;
    }

    /**
     * Each return to the screen starts with empty fields and a cleared barcode field, then reloads
     * the checkbox from MyAppl.autoSend.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearFields();
        chk_auto.setChecked(MyAppl.autoSend);
        onCheckAuto();

        // Set visible EditBarcode and Actionbar
        mainActivity_provider.setVisibleEditText(true);
        mainActivity_provider.setVisibleActionBar(true);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_Ok) {
            btnOkEnter();
        } else if (v == btn_Clr) {
            clearFields();
            btn_Clr.startAnimation(anim_clk);
        }
    }

    /**
     * A typed barcode takes priority: with text in the field, a lookup is sent even if an earlier
     * code is still shown. An insert is sent only when the field is empty and a code is shown; it
     * passes the shown price, with null as the last argument.
     */
    private void btnOkEnter() {
        String barcode = mainActivity_provider.getEditTextValue();
        if (barcode.isEmpty()) {
            String cod = textCod.getText().toString();
            // Check for not empty field code and not call insert with empty field
            if (!cod.isEmpty()) {
                loader.setVisibility(View.VISIBLE);
                String price = textPrice.getText().toString();
                mainActivity_provider.insertEnter(Constants.RECEIVER_FRG_HOME, cod, price, null);

                btn_Ok.startAnimation(anim_clk);
            }
        } else {
            loader.setVisibility(View.VISIBLE);
            mainActivity_provider.pluEnter(Constants.RECEIVER_FRG_HOME, barcode);

            btn_Ok.startAnimation(anim_clk);
        }
    }


    // Clear result query of service for PLU name
    private void clearFields() {
        textCod.setText("");
        textName.setText("");
        textPrice.setText("");
        // The activity's barcode field is cleared with true as the second argument, while the
        // lookup receiver passes false.
        mainActivity_provider.setEditBarcodValue("", true);
    }

    /**
     * The clear button is always red. A teal OK button and label mean auto send is on; a purple OK
     * button with a gray label means it is off.
     */
    public void onCheckAuto() {
        boolean auto = MyAppl.autoSend;
        btn_Clr.setBackgroundColor(getResources().getColor(R.color.red));
        if (auto) {
            labelAuto.setTextColor(getResources().getColor(R.color.teal_200));
            btn_Ok.setBackgroundColor(getResources().getColor(R.color.teal_200));
        } else {
            labelAuto.setTextColor(getResources().getColor(R.color.dark_gray));
            btn_Ok.setBackgroundColor(getResources().getColor(R.color.purple_700));
        }
    }

    private void registerIntentFilters() {
        IntentFilter intentFilterPLU = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_home.RESPONSE");
        intentFilterPLU.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter intentFilterINS = new IntentFilter("ua.com.valtemex.termdata.intentservice.INSERT_home.RESPONSE");
        intentFilterINS.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter intentFilterMSG = new IntentFilter("ua.com.valtemex.termdata.intentservice.MSG_home.RESPONSE");
        intentFilterMSG.addCategory(Intent.CATEGORY_DEFAULT);

        activity.registerReceiver(broadcastReceiverPLU_home, intentFilterPLU, Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(broadcastReceiverINS_home, intentFilterINS, Context.RECEIVER_NOT_EXPORTED);
        // INShomeBroadcastReceiver is registered for both the INSERT_home and MSG_home actions, so
        // a message reply is handled exactly like an insert reply.
        activity.registerReceiver(broadcastReceiverINS_home, intentFilterMSG, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * On a data reply, an empty extra leaves the earlier text in place, e.g. an empty price keeps
     * the price already shown. Each extra must be non-null, because equals is called on it.
     */
    public class PLUhomeBroadcastReceiver extends BroadcastReceiver {
        String cod, name, price, value;

        @Override
        public void onReceive(Context context, Intent intent) {
            String strOut = intent.getStringExtra("EXTRA_OUT");
            if (strOut == null) {
                textName.setTextColor(getResources().getColor(R.color.purple_700));

                cod = intent.getStringExtra("EXTRA_DATA1");
                if (!cod.equals("")) textCod.setText(cod);
                name = intent.getStringExtra("EXTRA_DATA2");
                if (!name.equals("")) textName.setText(name);
                price = intent.getStringExtra("EXTRA_DATA3");
                if (!price.equals("")) textPrice.setText(price);

                // Clear editBarcode if need
                mainActivity_provider.setEditBarcodValue("", false);

            } else {
                // On an EXTRA_OUT reply, the name slot shows EXTRA_DATA2 in red and the code and
                // price are blanked. Later, anim_wait clears everything through its listener.
                textName.setTextColor(getResources().getColor(R.color.red));
                // Clear other fields
                textCod.setText("");
                textPrice.setText("");
                name = intent.getStringExtra("EXTRA_DATA2");
                if (!name.equals("")) textName.setText(name);
                textName.startAnimation(anim_wait);
            }
            // The spinner is hidden for both outcomes.
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On success it plays the send animation, clears the fields, flashes the insert message and
     * toasts the returned name. On failure it only sets the not-inserted text, which stays until
     * another message replaces it.
     */
    public class INShomeBroadcastReceiver extends BroadcastReceiver {
        String name;

        @Override
        public void onReceive(Context context, Intent intent) {
            String strOut = intent.getStringExtra("EXTRA_OUT");
            if (strOut == null) {
                name = intent.getStringExtra("EXTRA_DATA2");

                btn_Ok.startAnimation(anim_send);

                // Clear fields
                clearFields();

                textMsgShow(getString(R.string.insert_data), true);
                Toast.makeText(getContext(), name, Toast.LENGTH_SHORT).show();

            } else
                textMsgShow(getString(R.string.not_insert_data), false);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When bl is true, the text is erased two seconds later. The scheduled task runs off the UI
     * thread, so it posts the change to the TextView. shutdown() still lets the pending delayed
     * task run, and each call creates its own executor.
     */
    private void textMsgShow(String msg, boolean bl) {
        textMsg.setText(msg);
        if (bl) {
            textMsg.startAnimation(anim_end);
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Clear message into TextView on the UI thread
                    textMsg.post(() -> textMsg.setText(""));
                }
            }, 2, TimeUnit.SECONDS);
            executor.shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The second receiver was registered with two filters, and the single unregisterReceiver
        // call removes it for both.
        activity.unregisterReceiver(broadcastReceiverPLU_home);
        activity.unregisterReceiver(broadcastReceiverINS_home);
    }

}
