/*
 * Shows a full-screen PIN keypad for Positivo terminals and hands its buttons to the shared
 * CkeyMapButtonSwap instance. Broadcasts control the screen: one action finishes the activity, and
 * the other copies the 's_pin' extra into the PIN text view. The receiver is registered in
 * onCreate, dropped in onStop and registered again in onRestart, with bBroadcastActived keeping
 * registration and unregistration paired. The action names differ from those of the Gertec keypad,
 * so each screen reacts only to its own broadcasts.
 */
package com.belrelia.dtefmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.mobile.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityKeyboardPositivo extends Activity {

    boolean bBroadcastActived = false;
    private CKeyMapButtons mKbButtons;
    /**
     * Static, so it is shared by all instances and the receiver, and set by each onCreate.
     */
    public static FakeR fakeR;
    public Activity activity;
    private final String sAcFinish = "ActivityKeyboardPositivo_Acfinish";
    private final String sAcUpdt = "ActivityKeyboardPositivo_AcUpdt";

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (sAcFinish.equals(action)) {
                ActivityKeyboardPositivo.this.finish();
            }
            else if (sAcUpdt.equals(action)) {
                // Looks up textView_pin on every update, so the content view must already be set.
                String s = intent.getStringExtra("s_pin");
                TextView tv = (TextView) findViewById(fakeR.getId("id", "textView_pin"));
                tv.setText(s);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CkeyMapButtonSwap cks = CkeyMapButtonSwap.getInstance();
        activity = cks.getActivity();
        // Resource ids are resolved by name through the activity held by CkeyMapButtonSwap.
        fakeR = new FakeR(activity);

        // Both branches load the l400 layout.
        if (SmartUtil.isPOSPositivo()) {
            setContentView(fakeR.getId("layout", "activity_keyboard_positivo_l400"));
        } else {
            setContentView(fakeR.getId("layout", "activity_keyboard_positivo_l400"));
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mKbButtons = new CKeyMapButtons();
        mKbButtons.btn0 = (Button) findViewById(fakeR.getId("id", "btn0"));
        mKbButtons.btn1 = (Button) findViewById(fakeR.getId("id", "btn1"));
        mKbButtons.btn2 = (Button) findViewById(fakeR.getId("id", "btn2"));
        mKbButtons.btn3 = (Button) findViewById(fakeR.getId("id", "btn3"));
        mKbButtons.btn4 = (Button) findViewById(fakeR.getId("id", "btn4"));
        mKbButtons.btn5 = (Button) findViewById(fakeR.getId("id", "btn5"));
        mKbButtons.btn6 = (Button) findViewById(fakeR.getId("id", "btn6"));
        mKbButtons.btn7 = (Button) findViewById(fakeR.getId("id", "btn7"));
        mKbButtons.btn8 = (Button) findViewById(fakeR.getId("id", "btn8"));
        mKbButtons.btn9 = (Button) findViewById(fakeR.getId("id", "btn9"));
        mKbButtons.btnCancel = (Button) findViewById(fakeR.getId("id", "btnCancel"));
        mKbButtons.btnClear = (Button) findViewById(fakeR.getId("id", "btnClear"));
        mKbButtons.btnConfirm = (Button) findViewById(fakeR.getId("id", "btnConfirm"));
        mKbButtons.activity = this;
        cks.setCkeyMapButton(mKbButtons);

        // One receiver serves both filters, so the single unregisterReceiver call in onStop
        // removes both.
        registerAppReceiver(new IntentFilter(sAcFinish));
        registerAppReceiver(new IntentFilter(sAcUpdt));
        bBroadcastActived = true;
        cks.setStatus(true);

    }

    private void registerAppReceiver(IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Collects the keypad buttons through the generated R ids rather than FakeR, in the order 1-9,
     * 0, cancel, confirm and clear, and logs each one's screen rectangle. The indices in the log
     * follow this order.
     */
    private void sampleToTakeButtonsCoordinate() {
        final List<View> listView = new ArrayList<>();

        listView.add(findViewById(R.id.btn1));
        listView.add(findViewById(R.id.btn2));
        listView.add(findViewById(R.id.btn3));
        listView.add(findViewById(R.id.btn4));
        listView.add(findViewById(R.id.btn5));
        listView.add(findViewById(R.id.btn6));
        listView.add(findViewById(R.id.btn7));
        listView.add(findViewById(R.id.btn8));
        listView.add(findViewById(R.id.btn9));
        listView.add(findViewById(R.id.btn0));
        listView.add(findViewById(R.id.btnCancel));

        listView.add(findViewById(R.id.btnConfirm));
        listView.add(findViewById(R.id.btnClear));

        checkCoordinate(listView);
    }

    /**
     * Logs [left,top,right,bottom] for each view: a button at (10,200) sized 100x80 logs
     * [10,200,110,280]. The values are meaningful only after layout has run.
     */
    private void checkCoordinate(List<View> views) {
        for (int i = 0; i < views.size(); i++) {
            int[] location = new int[2];
            views.get(i).getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            Log.d("getCoordinates", "ListView index " + i + ": [" +
                    x + "," +
                    y + "," +
                    (x + views.get(i).getWidth()) + "," +
                    (y + views.get(i).getHeight()) + "]");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs only when returning from a stop, so this re-registers what onStop
        // removed.
        if (!bBroadcastActived) {
            registerAppReceiver(new IntentFilter(sAcFinish));
            registerAppReceiver(new IntentFilter(sAcUpdt));
            bBroadcastActived = true;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();

        // The flag keeps a second onStop from unregistering a receiver that is no longer
        // registered.
        if (bBroadcastActived) {
            unregisterReceiver(broadcastReceiver);
            bBroadcastActived = false;
        }
    }
}
