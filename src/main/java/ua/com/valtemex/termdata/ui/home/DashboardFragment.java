/*
 * Drives a two-step data-entry screen. A code typed or scanned into the host activity's edit bar
 * is sent for lookup, and the reply fills in code, name and price. The value entered here is then
 * sent with them for insertion into the selected document. Requests go out through the host's
 * MyMainActivityProvider interface, and replies come back as broadcasts to the two inner
 * receivers, which update the shared views and hide the loader. The document number and auto-send
 * flag live in static MyAppl fields, and onCheckAuto sets button state from them.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class DashboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreateView; used to register and unregister the receivers, set the
     * navigation title and change the soft input mode.
     */
    MainActivity activity;

    /**
     * Same object as activity, seen through the provider interface; it is assigned only when
     * activity is non-null, and onResume, clearFields and btnOkEnter expect it to be set.
     */
    MyMainActivityProvider mainActivity_provider;

    Button btn_Ok;
    Button btn_Clr;
    EditText editValue;
    CheckBox chk_auto;
    Spinner spinner;
    TextView textMsg; // Вывод сообщения об отработке нажатой кнопки
    TextView labelAuto; // надпись где чекбокс
    TextView textCod;
    TextView textPrice;
    TextView textName;
    ProgressBar loader;

    /**
     * The PLU receiver handles lookup replies; the INS receiver is registered for both the insert
     * and message actions.
     */
    private BroadcastReceiver broadcastReceiverPLU_dash, broadcastReceiverINS_dash;

    /**
     * anim_wait has a listener that clears every field when it ends; the others are only visual
     * feedback.
     */
    Animation anim_clk, anim_end, anim_wait, anim_send, anim_roll;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_dash, container, false);

        anim_clk = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_scale);
        anim_send = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_send);
        anim_end = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_end);
        anim_roll = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_roll);
        anim_wait = AnimationUtils.loadAnimation(root.getContext(), R.anim.anim_wait);
        // Because the wait animation's end calls clearFields, a name shown by a receiver together
        // with anim_wait stays visible only for the length of that animation.
        anim_wait.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearFields();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Кнопка - автоотправка документа
        chk_auto = root.findViewById(R.id.auto_dash);
        // The flag is stored globally so onResume can restore it, and onCheckAuto recolours the OK
        // button and label to match.
        chk_auto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyAppl.autoSend = isChecked;
            onCheckAuto();
        });

        labelAuto = root.findViewById(R.id.label_dash);

        textMsg = root.findViewById(R.id.text_dash);
        textCod = root.findViewById(R.id.plucode_dash);
        textName = root.findViewById(R.id.pluname_dash);
        textPrice = root.findViewById(R.id.pluprice_dash);

        loader = root.findViewById(R.id.progressBar_dash); // индикатор загрузки данных

        // Кнопка отправки данных
        btn_Ok = root.findViewById(R.id.OK_button_dash);
        btn_Ok.setOnClickListener(this);
        // Кнопка очистки полей
        btn_Clr = root.findViewById(R.id.Clr_button_dash);
        btn_Clr.setOnClickListener(this);

        // Поле Значение
        editValue = root.findViewById(R.id.value_dash);
        editValue.setOnClickListener(this);
        // Enter pressed in the value field acts like the OK button; true is returned only for the
        // key-down event, so one press sends once.
        editValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    btnOkEnter();
                    return true;
                }
                return false;
            }
        });

        // Номер документа
        spinner = root.findViewById(R.id.num_doc);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(root.getContext(),
                R.array.number_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item); // layout элементов списка при развертывании
        spinner.setAdapter(adapter);
        spinner.setPromptId(R.string.number_prompt); // подпись для спиннера
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String selState = parent.getItemAtPosition(pos).toString();
                // ArrayAdapter uses the position as the item id, so numDoc equals the selected
                // index; index 0 counts as no document, and choosing the third entry gives numDoc
                // 2.
                MyAppl.numDoc = (int) parent.getSelectedItemId();
                // Button state is refreshed on every selection, so picking index 0 disables OK,
                // Clear and the auto checkbox again.
                onCheckAuto();
                if (MyAppl.numDoc == 0) {
                    Toast.makeText(root.getContext(), R.string.number_please, Toast.LENGTH_SHORT).show();
                    textMsgShow(getString(R.string.number_please), false);
                } else {
                    textMsgShow(getString(R.string.number_prompt) + selState, true);
                    if (activity != null) {
                        try {
                            // Only a real document number updates the title; a failure there is
                            // logged and does not stop the selection from taking effect.
                            activity.setTitleNavPanel(": " + selState, false, true, false, false, false);
                        } catch (Exception ex) {
                            Log.d("setTitleNavPanel", ex.toString());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                MyAppl.numDoc = 0;
            }
        });

        // BroadcastReceivers
        broadcastReceiverPLU_dash = new PLUdashBroadcastReceiver();
        broadcastReceiverINS_dash = new INSdashBroadcastReceiver();

        // The receivers are created before this cast but registered after it, because
        // registerIntentFilters registers them through activity.
        activity = (MainActivity) getActivity();
        if (activity != null) {
            mainActivity_provider = activity;
        }

        registerIntentFilters();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any lookup result left from before the fragment was paused is discarded.
        clearFields(); // чистит все поля

        // Состояние чеков
        chk_auto.setChecked(MyAppl.autoSend);
        onCheckAuto();

        // Вывод сообщения если еще не выбран документ
        if (MyAppl.numDoc == 0) {
            Toast.makeText(getContext(), R.string.number_please, Toast.LENGTH_SHORT).show();
            textMsgShow(getString(R.string.number_please), false);
        }

        // работа с системной клавиатурой и кнопками
        mainActivity_provider.setVisibleEditText(true);
        mainActivity_provider.setVisibleActionBar(true);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_Ok) { // отправка данных кнопкой
            btnOkEnter();

        } else if (view == btn_Clr) {
            clearFields();
            btn_Clr.startAnimation(anim_clk);

        } else if (view == editValue) {
            editValue.setText("");

        }
    }

    private void btnOkEnter() {
        // With text in the edit bar, this sends a lookup whose reply reaches
        // PLUdashBroadcastReceiver. With the bar empty and a code already filled in, it sends an
        // insert whose reply reaches INSdashBroadcastReceiver. With both empty, nothing happens.
        final String codePLU = mainActivity_provider.getEditTextValue();

        // Если код не введён
        if (codePLU.isEmpty()) {
            // Если PLU найден
            final String selectedPLUcod = textCod.getText().toString();
            // An empty code field means no lookup has succeeded yet, so there is nothing to
            // insert.
            if (!selectedPLUcod.isEmpty()) {

                // Проверка оставалось ли вбить значение для отправки
                if (editValue.getText().toString().isEmpty()) {
                    // A code is present but no value has been typed, so the field is shaken
                    // instead of sending.
                    editValue.startAnimation(anim_roll);
                } else {
                    // Показ индикатора загрузки
                    loader.setVisibility(View.VISIBLE);
                    // значения
                    final String value = editValue.getText().toString();
                    final String price = textPrice.getText().toString();
                    // The price shown by the lookup is sent back as is, together with the code and
                    // the user's value.
                    mainActivity_provider.insertEnter(Constants.RECEIVER_FRG_DASH, selectedPLUcod, price, value);
                    btn_Ok.startAnimation(anim_clk);
                }
            }

        } else {
            // Показ индикатора загрузки
            loader.setVisibility(View.VISIBLE);
            // Отправка кода для PLU
            mainActivity_provider.pluEnter(Constants.RECEIVER_FRG_DASH, codePLU);
            // The loader stays visible until one of the receivers hides it.
            btn_Ok.startAnimation(anim_clk);
        }
    }

    // Чистит все поля
    private void clearFields() {
        editValue.setText("");
        textCod.setText("");
        textName.setText("");
        textPrice.setText("");
        // The edit bar is emptied here too, so the next OK press is read as a new lookup rather
        // than an insert.
        mainActivity_provider.setEditBarcodValue("", true);
    }

    // Установка состояния кнопок по номеру документа и автоматическому режиму
    public void onCheckAuto() {
        // For example, numDoc 0 disables and greys out both buttons and the label. numDoc 3 with
        // auto on turns the OK button and label teal, and with auto off the OK button becomes
        // purple and the label dark grey. Clear is red whenever a document is chosen.
        boolean auto = MyAppl.autoSend;
        long numDoc = MyAppl.numDoc;

        btn_Clr.setEnabled(numDoc > 0);
        btn_Ok.setEnabled(numDoc > 0);
        chk_auto.setEnabled(numDoc > 0);
        labelAuto.setEnabled(numDoc > 0);

        if (numDoc <= 0) {
            btn_Clr.setBackgroundColor(getResources().getColor(R.color.gray));
            btn_Ok.setBackgroundColor(getResources().getColor(R.color.gray));
            labelAuto.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            btn_Clr.setBackgroundColor(getResources().getColor(R.color.red));
            if (auto) {
                labelAuto.setTextColor(getResources().getColor(R.color.teal_200));
                btn_Ok.setBackgroundColor(getResources().getColor(R.color.teal_200));
            } else {
                labelAuto.setTextColor(getResources().getColor(R.color.dark_gray));
                btn_Ok.setBackgroundColor(getResources().getColor(R.color.purple_700));
            }
        }
    }

    // Регистрация broadcastReceiver
    private void registerIntentFilters() {
        // PLU
        IntentFilter intentFilterPLU_dash = new IntentFilter("ua.com.valtemex.termdata.intentservice.PLU_dash.RESPONSE");
        // All three filters use the default category.
        intentFilterPLU_dash.addCategory(Intent.CATEGORY_DEFAULT);
        // INS, для продажи (Fragment dash)
        IntentFilter intentFilterINS_dash = new IntentFilter("ua.com.valtemex.termdata.intentservice.INSERT_dash.RESPONSE");
        intentFilterINS_dash.addCategory(Intent.CATEGORY_DEFAULT);
        // Отдельное сообщение - результат операции (Fragment dash)
        IntentFilter intentFilterMSG_dash = new IntentFilter("ua.com.valtemex.termdata.intentservice.MSG_dash.RESPONSE");
        intentFilterMSG_dash.addCategory(Intent.CATEGORY_DEFAULT);
        // Регистрация
        activity.registerReceiver(broadcastReceiverPLU_dash, intentFilterPLU_dash, Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(broadcastReceiverINS_dash, intentFilterINS_dash, Context.RECEIVER_NOT_EXPORTED);
        // The same INS receiver is registered for two actions and tells them apart by
        // intent.getAction(). RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        activity.registerReceiver(broadcastReceiverINS_dash, intentFilterMSG_dash, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * With anim false the text stays until replaced, which is how "select a document" and failure
     * messages remain visible.
     */
    private void textMsgShow(String text, boolean anim) {
        textMsg.setText(text);
        if (anim) {
            textMsg.startAnimation(anim_end);
            // A new scheduler is created on each call and shut down at once; it still clears the
            // message 2 seconds later, and then its thread ends.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(); // через 2 секунды очистить сообщение
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // изменение View только в UI-потоке
                    textMsg.post(() -> textMsg.setText(""));
                }
            }, 2, TimeUnit.SECONDS);
            scheduler.shutdown();
        }
    }

    /**
     * Handles lookup replies. A missing EXTRA_OUT means success: the reply fields fill the screen.
     * Otherwise the reply is an error, shown in red, which the wait animation then clears.
     */
    public class PLUdashBroadcastReceiver extends BroadcastReceiver {
        String cod;
        String name;
        String price;
        String value;

        @Override
        public void onReceive(Context context, Intent intent) {
            // On success, EXTRA_DATA1 to EXTRA_DATA4 are expected to be present; empty strings
            // leave the current view text unchanged.
            if (intent.getStringExtra("EXTRA_OUT") == null) {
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
                // Если автоматический режим выключен и пришло значение "1.000", значение вводится вручную
                if (!MyAppl.autoSend && value.equals("1.000")) {
                    // In manual mode the default quantity is dropped and the keyboard is forced
                    // up, so the user types the value before pressing OK.
                    editValue.setText("");
                    editValue.requestFocus(); // фокус на edit

                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                // The edit bar is emptied so the next OK press inserts the found item instead of
                // repeating the lookup.
                mainActivity_provider.setEditBarcodValue("", false); // всегда для Fragment dash

            } else {
                // On failure the code, price and value are cleared, so OK cannot insert a stale
                // item; only the message in EXTRA_DATA2 is shown.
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

            // Runs for both outcomes, ending the wait begun in btnOkEnter.
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles insert replies and separate result messages. Both successful paths animate OK, flash
     * a self-clearing confirmation and toast the value and name. A reply with EXTRA_OUT shows a
     * lasting failure message instead.
     */
    public class INSdashBroadcastReceiver extends BroadcastReceiver {
        String cod;
        String name;
        String price;
        String value;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("EXTRA_OUT") == null) {
                // Only a message broadcast in auto mode shows the item that was just sent; any
                // other success just clears the screen for the next code.
                if (MyAppl.autoSend && Objects.equals(intent.getAction(),
                        "ua.com.valtemex.termdata.intentservice.MSG_dash.RESPONSE")) {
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

                    // The value field is emptied and focused with the keyboard up, ready for
                    // input. The details shown above are cleared when anim_wait ends.
                    editValue.setText("");
                    editValue.requestFocus(); // фокус на edit
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    textName.startAnimation(anim_wait);
                } else {
                    // Name and value are read only for the toast below, since clearFields empties
                    // the views.
                    name = intent.getStringExtra("EXTRA_DATA2");
                    value = intent.getStringExtra("EXTRA_DATA4");
                    clearFields(); // чистит все поля
                }
                // Both successful branches end with the send animation and the confirmation text
                // that clears itself after 2 seconds.
                btn_Ok.startAnimation(anim_send);
                textMsgShow(getString(R.string.insert_data), true);

                // Shows the sent value and name on two lines.
                Toast.makeText(getContext(),
                        value + "\n" + name, Toast.LENGTH_SHORT).show();
            } else {
                // Without animation the failure text stays until another message replaces it; the
                // entered fields are kept.
                textMsgShow(getString(R.string.not_insert_data), false);
            }

            // Runs for every reply, ending the wait begun in btnOkEnter.
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receivers are unregistered with the view they were registered for in onCreateView.
        activity.unregisterReceiver(broadcastReceiverPLU_dash);
        // One call removes both filters registered for the INS receiver.
        activity.unregisterReceiver(broadcastReceiverINS_dash);
    }

}
