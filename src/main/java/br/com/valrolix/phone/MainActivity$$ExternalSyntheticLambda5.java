package br.com.valrolix.phone;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Click listener for the account dialog. It holds the dialog's views and passes them, in order, to
 * MainActivity._lambda$showAccountDialog$25$MainActivity together with the dialog and the pressed
 * button.
 */
public final class MainActivity$$ExternalSyntheticLambda5 implements DialogInterface.OnClickListener {
    public final MainActivity f$0;
    public final EditText f$1;
    public final EditText f$2;
    public final EditText f$3;
    public final EditText f$4;
    public final EditText f$5;
    public final EditText f$6;
    public final EditText f$7;
    public final Spinner f$8;
    public final Spinner f$9;
    public final EditText f$10;
    public final EditText f$11;
    public final EditText f$12;
    public final EditText f$13;
    public final EditText f$14;
    public final EditText f$15;
    public final CheckBox f$16;
    public final CheckBox f$17;
    public final CheckBox f$18;
    public final CheckBox f$19;
    public final CheckBox f$20;

    /**
     * The order must match the target method's parameter list: seven EditTexts, two Spinners, six
     * EditTexts, then five CheckBoxes, twenty views in all. Swapping two views of the same type
     * still compiles but reads the wrong field.
     */
    public MainActivity$$ExternalSyntheticLambda5(MainActivity mainActivity, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, Spinner spinner, Spinner spinner2, EditText editText8, EditText editText9, EditText editText10, EditText editText11, EditText editText12, EditText editText13, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = editText2;
        this.f$3 = editText3;
        this.f$4 = editText4;
        this.f$5 = editText5;
        this.f$6 = editText6;
        this.f$7 = editText7;
        this.f$8 = spinner;
        this.f$9 = spinner2;
        this.f$10 = editText8;
        this.f$11 = editText9;
        this.f$12 = editText10;
        this.f$13 = editText11;
        this.f$14 = editText12;
        this.f$15 = editText13;
        this.f$16 = checkBox;
        this.f$17 = checkBox2;
        this.f$18 = checkBox3;
        this.f$19 = checkBox4;
        this.f$20 = checkBox5;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The view objects are passed, not their contents, so the target reads whatever they hold
        // when the button is pressed.
        this.f$0._lambda$showAccountDialog$25$MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, dialogInterface, i);
    }
}
