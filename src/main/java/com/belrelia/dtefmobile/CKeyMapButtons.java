package com.belrelia.dtefmobile;

import android.app.Activity;
import android.widget.Button;

/**
 * The buttons of the PIN keyboard activity, handed to the library for the PIN entry.
 */
public class CKeyMapButtons {
    public Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    public Button btnCancel, btnClear, btnConfirm;
    public Activity activity;
}
