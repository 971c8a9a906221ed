/*
 * Built by showSettingsDialog from field views in the same order and attached as the OK button's
 * listener. On click the views go to applySettings, which saves each under its tag and restarts
 * the engine. Nothing here reads a value or keeps other state.
 */
package br.com.valrolix.phone;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Click listener for the settings dialog. It forwards 37 held views, plus the dialog and the
 * pressed button, to MainActivity.applySettings.
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    /**
     * The activity whose applySettings receives the views.
     */
    public final MainActivity activity;
    /**
     * Ports and the other numeric fields are free text; neither this class nor save checks them,
     * so values reach the ini file as typed.
     */
    public final EditText localPort;
    public final EditText rtpPort;
    /**
     * The three codec spinners share the options opus, G722, PCMA, PCMU and GSM; the selected text
     * is what gets saved.
     */
    public final Spinner codec1;
    public final Spinner codec2;
    public final Spinner codec3;
    public final Spinner dtmfMode;
    public final Spinner videoSize;
    /**
     * Saved as text and read back by MainActivity.volume: empty means 100, anything other than one
     * to nine digits means -1.
     */
    public final EditText inputVolume;
    public final EditText outputVolume;
    public final EditText ecTail;
    public final EditText jitterBuffer;
    public final EditText videoFps;
    public final EditText videoBitrate;
    /**
     * Options are the strings 0 to 5, so the level is stored as text, not as a number.
     */
    public final Spinner logLevel;
    public final CheckBox echoCancel;
    public final CheckBox noiseSuppression;
    public final CheckBox vad;
    public final CheckBox agc;
    public final CheckBox video;
    public final CheckBox autoAnswer;
    public final CheckBox recordCalls;
    public final EditText autoAnswerDelay;
    /**
     * When its saved text is not empty, perform writes recordings here instead of the app's files
     * directory.
     */
    public final EditText recordingDir;
    public final EditText maxCalls;
    public final CheckBox ipv6;
    public final EditText dnsServers;
    public final EditText tlsCert;
    public final EditText tlsKey;
    public final EditText tlsCa;
    public final EditText userAgent;
    public final EditText ptime;
    public final CheckBox tcpKeepalive;
    public final CheckBox startOnBoot;
    public final CheckBox vibrate;
    public final CheckBox speakerDefault;
    public final CheckBox videoPreview;
    public final CheckBox debug;

    /**
     * The order must match the target method exactly: 2 EditTexts, 5 Spinners, 6 EditTexts, 1
     * Spinner, 7 CheckBoxes, 3 EditTexts, 1 CheckBox, 6 EditTexts, 6 CheckBoxes (2+5+6+1+7+3+1+6+6
     * = 37). Many neighbours share a type, so a misplaced argument still compiles and silently
     * binds the wrong setting.
     */
    public SettingsDialogListener(MainActivity activity, EditText localPort, EditText rtpPort, Spinner codec1, Spinner codec2, Spinner codec3, Spinner dtmfMode, Spinner videoSize, EditText inputVolume, EditText outputVolume, EditText ecTail, EditText jitterBuffer, EditText videoFps, EditText videoBitrate, Spinner logLevel, CheckBox echoCancel, CheckBox noiseSuppression, CheckBox vad, CheckBox agc, CheckBox video, CheckBox autoAnswer, CheckBox recordCalls, EditText autoAnswerDelay, EditText recordingDir, EditText maxCalls, CheckBox ipv6, EditText dnsServers, EditText tlsCert, EditText tlsKey, EditText tlsCa, EditText userAgent, EditText ptime, CheckBox tcpKeepalive, CheckBox startOnBoot, CheckBox vibrate, CheckBox speakerDefault, CheckBox videoPreview, CheckBox debug) {
        // Field order here only follows the parameter list; onClick passes the fields by name, so
        // this order has no effect on binding.
        this.activity = activity;
        this.localPort = localPort;
        this.rtpPort = rtpPort;
        this.codec1 = codec1;
        this.codec2 = codec2;
        this.codec3 = codec3;
        this.dtmfMode = dtmfMode;
        this.videoSize = videoSize;
        this.inputVolume = inputVolume;
        this.outputVolume = outputVolume;
        this.ecTail = ecTail;
        this.jitterBuffer = jitterBuffer;
        this.videoFps = videoFps;
        this.videoBitrate = videoBitrate;
        this.logLevel = logLevel;
        this.echoCancel = echoCancel;
        this.noiseSuppression = noiseSuppression;
        this.vad = vad;
        this.agc = agc;
        this.video = video;
        this.autoAnswer = autoAnswer;
        this.recordCalls = recordCalls;
        this.autoAnswerDelay = autoAnswerDelay;
        this.recordingDir = recordingDir;
        this.maxCalls = maxCalls;
        this.ipv6 = ipv6;
        this.dnsServers = dnsServers;
        this.tlsCert = tlsCert;
        this.tlsKey = tlsKey;
        this.tlsCa = tlsCa;
        this.userAgent = userAgent;
        this.ptime = ptime;
        this.tcpKeepalive = tcpKeepalive;
        this.startOnBoot = startOnBoot;
        this.vibrate = vibrate;
        this.speakerDefault = speakerDefault;
        this.videoPreview = videoPreview;
        this.debug = debug;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The views are read by the target at click time, so edits made after the dialog opened
        // are included. which is the button index given by DialogInterface.
        activity.applySettings(localPort, rtpPort, codec1, codec2, codec3, dtmfMode, videoSize, inputVolume, outputVolume, ecTail, jitterBuffer, videoFps, videoBitrate, logLevel, echoCancel, noiseSuppression, vad, agc, video, autoAnswer, recordCalls, autoAnswerDelay, recordingDir, maxCalls, ipv6, dnsServers, tlsCert, tlsKey, tlsCa, userAgent, ptime, tcpKeepalive, startOnBoot, vibrate, speakerDefault, videoPreview, debug, dialog, which);
    }
}
