package br.com.valrolix.phone;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Click listener for the settings dialog. It forwards 37 held views, plus the dialog and the
 * pressed button, to MainActivity._lambda$showSettingsDialog$28$MainActivity.
 */
public final class MainActivity$$ExternalSyntheticLambda6 implements DialogInterface.OnClickListener {
    public final MainActivity f$0;
    public final EditText f$1;
    public final EditText f$2;
    public final Spinner f$3;
    public final Spinner f$4;
    public final Spinner f$5;
    public final Spinner f$6;
    public final Spinner f$7;
    public final EditText f$8;
    public final EditText f$9;
    public final EditText f$10;
    public final EditText f$11;
    public final EditText f$12;
    public final EditText f$13;
    public final Spinner f$14;
    public final CheckBox f$15;
    public final CheckBox f$16;
    public final CheckBox f$17;
    public final CheckBox f$18;
    public final CheckBox f$19;
    public final CheckBox f$20;
    public final CheckBox f$21;
    public final EditText f$22;
    public final EditText f$23;
    public final EditText f$24;
    public final CheckBox f$25;
    public final EditText f$26;
    public final EditText f$27;
    public final EditText f$28;
    public final EditText f$29;
    public final EditText f$30;
    public final EditText f$31;
    public final CheckBox f$32;
    public final CheckBox f$33;
    public final CheckBox f$34;
    public final CheckBox f$35;
    public final CheckBox f$36;
    public final CheckBox f$37;

    /**
     * The order must match the target method exactly: 2 EditTexts, 5 Spinners, 6 EditTexts, 1
     * Spinner, 7 CheckBoxes, 3 EditTexts, 1 CheckBox, 6 EditTexts, 6 CheckBoxes (2+5+6+1+7+3+1+6+6
     * = 37). Many neighbours share a type, so a misplaced argument still compiles and silently
     * binds the wrong setting.
     */
    public MainActivity$$ExternalSyntheticLambda6(MainActivity mainActivity, EditText editText, EditText editText2, Spinner spinner, Spinner spinner2, Spinner spinner3, Spinner spinner4, Spinner spinner5, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, Spinner spinner6, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, EditText editText9, EditText editText10, EditText editText11, CheckBox checkBox8, EditText editText12, EditText editText13, EditText editText14, EditText editText15, EditText editText16, EditText editText17, CheckBox checkBox9, CheckBox checkBox10, CheckBox checkBox11, CheckBox checkBox12, CheckBox checkBox13, CheckBox checkBox14) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = editText2;
        this.f$3 = spinner;
        this.f$4 = spinner2;
        this.f$5 = spinner3;
        this.f$6 = spinner4;
        this.f$7 = spinner5;
        this.f$8 = editText3;
        this.f$9 = editText4;
        this.f$10 = editText5;
        this.f$11 = editText6;
        this.f$12 = editText7;
        this.f$13 = editText8;
        this.f$14 = spinner6;
        this.f$15 = checkBox;
        this.f$16 = checkBox2;
        this.f$17 = checkBox3;
        this.f$18 = checkBox4;
        this.f$19 = checkBox5;
        this.f$20 = checkBox6;
        this.f$21 = checkBox7;
        this.f$22 = editText9;
        this.f$23 = editText10;
        this.f$24 = editText11;
        this.f$25 = checkBox8;
        this.f$26 = editText12;
        this.f$27 = editText13;
        this.f$28 = editText14;
        this.f$29 = editText15;
        this.f$30 = editText16;
        this.f$31 = editText17;
        this.f$32 = checkBox9;
        this.f$33 = checkBox10;
        this.f$34 = checkBox11;
        this.f$35 = checkBox12;
        this.f$36 = checkBox13;
        this.f$37 = checkBox14;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The views are read by the target at click time, so edits made after the dialog opened
        // are included. i is the button index given by DialogInterface.
        this.f$0._lambda$showSettingsDialog$28$MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21, this.f$22, this.f$23, this.f$24, this.f$25, this.f$26, this.f$27, this.f$28, this.f$29, this.f$30, this.f$31, this.f$32, this.f$33, this.f$34, this.f$35, this.f$36, this.f$37, dialogInterface, i);
    }
}
