/*
 * Wires the account form to the activity without reading any values itself. It keeps references to
 * the live views, so whatever they hold when a button is clicked is what MainActivity receives,
 * not their contents when the listener was built.
 */
package br.com.valrolix.phone;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Click listener for the account dialog. It holds the dialog's views and passes them, in order, to
 * MainActivity.applyAccount together with the dialog and the pressed button.
 */
public final class AccountDialogListener implements DialogInterface.OnClickListener {
    /**
     * Receiver of every click; one listener instance serves a single dialog's views.
     */
    public final MainActivity activity;
    public final EditText displayName;
    public final EditText username;
    public final EditText password;
    public final EditText host;
    public final EditText port;
    public final EditText authUsername;
    public final EditText proxy;
    public final Spinner transport;
    public final Spinner srtp;
    public final EditText expires;
    public final EditText stunServer;
    public final EditText turnServer;
    public final EditText turnUsername;
    public final EditText turnPassword;
    public final EditText keepalive;
    public final CheckBox registerOnStart;
    public final CheckBox ice;
    public final CheckBox rport;
    public final CheckBox publishPresence;
    public final CheckBox tlsVerify;

    /**
     * Most parameters share a type, as with runs of EditText, so swapping two arguments still
     * compiles but silently routes one form field into another; keep the order matching the
     * fields.
     */
    public AccountDialogListener(MainActivity activity, EditText displayName, EditText username, EditText password, EditText host, EditText port, EditText authUsername, EditText proxy, Spinner transport, Spinner srtp, EditText expires, EditText stunServer, EditText turnServer, EditText turnUsername, EditText turnPassword, EditText keepalive, CheckBox registerOnStart, CheckBox ice, CheckBox rport, CheckBox publishPresence, CheckBox tlsVerify) {
        this.activity = activity;
        this.displayName = displayName;
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.authUsername = authUsername;
        this.proxy = proxy;
        this.transport = transport;
        this.srtp = srtp;
        this.expires = expires;
        this.stunServer = stunServer;
        this.turnServer = turnServer;
        this.turnUsername = turnUsername;
        this.turnPassword = turnPassword;
        this.keepalive = keepalive;
        this.registerOnStart = registerOnStart;
        this.ice = ice;
        this.rport = rport;
        this.publishPresence = publishPresence;
        this.tlsVerify = tlsVerify;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Argument order must match applyAccount's parameter list exactly, again unchecked by
        // types. No button filtering happens here: every button this listener is attached to is
        // forwarded, and applyAccount must tell them apart using which, such as
        // DialogInterface.BUTTON_POSITIVE.
        activity.applyAccount(displayName, username, password, host, port, authUsername, proxy, transport, srtp, expires, stunServer, turnServer, turnUsername, turnPassword, keepalive, registerOnStart, ice, rport, publishPresence, tlsVerify, dialog, which);
    }
}
