/*
 * Builds one scrolling screen with a status line, destination and message fields, a button per
 * action and an event log, and drives a native SIP engine through a handle. Button clicks and
 * notification intents both go through perform, which maps a label or action string to one engine
 * call. Engine events come back through onEvent, move to the UI thread, update the calls map and
 * ringing set, and are pushed to PhoneService as intent extras. The account and settings dialogs
 * build tagged views with field and save them by tag. The engine is then restarted from an ini
 * file written from every saved preference.
 */
package br.com.valrolix.phone;

import static br.com.valrolix.phone.PhoneService.*;
import static br.com.valrolix.phone.ValrolixNative.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Launcher activity: owns the engine, the main screen, the account and settings dialogs, the event
 * callback and the notification actions.
 */
public class MainActivity extends Activity implements ValrolixNative.EventCallback {
    /**
     * Each label is both the button text and the case perform switches on, so renaming one means
     * renaming its case; the tests also press buttons by these labels.
     */
    private static final String[] BUTTONS = ("Ligar,Vídeo,Atender,Atender com vídeo,Rejeitar,Desligar,Espera,Retomar,"
            + "Transferir,Transferência assistida,Conferência,Conferência geral,Separar,Separar todos,DTMF,Gravar,"
            + "Parar gravação,Prévia de vídeo,Parar prévia,Mensagem,Mudo,Alto-falante mudo").split(",");

    private SharedPreferences prefs;
    private LinearLayout form;
    /**
     * 0 when the library failed to load or after release, which turns perform, startEngine and
     * release into no-ops.
     */
    private long handle;
    /**
     * Last registration text from the engine, shown on screen and sent to PhoneService with each
     * update.
     */
    private String status = "";
    private boolean online;
    /**
     * Flipped by perform as the request is made, so they track what was asked of the engine, not
     * what it confirmed.
     */
    boolean inputMuted;
    boolean outputMuted;
    TextView statusView;
    TextView logView;
    EditText destination;
    EditText message;
    // Remote URI by call id, oldest first; ringing holds the incoming calls not answered.
    private final Map<Integer, String> calls = new LinkedHashMap<>();
    /**
     * Every id here is also in calls, since incoming puts into both and closed removes from both;
     * service counts answered calls on that basis.
     */
    private final Set<Integer> ringing = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("valrolix", MODE_PRIVATE);
        LinearLayout screen = column();
        statusView = new TextView(this);
        screen.addView(statusView);
        destination = new EditText(this);
        destination.setHint("Número ou URI");
        screen.addView(destination);
        message = new EditText(this);
        message.setHint("Texto ou DTMF");
        screen.addView(message);
        // Each listener keeps its label and resolves the call id at click time, so a button acts
        // on whatever call is newest then.
        for (String label : BUTTONS) {
            Button button = new Button(this);
            button.setText(label);
            button.setOnClickListener(view -> perform(label, current(0)));
            screen.addView(button);
        }
        logView = new TextView(this);
        screen.addView(logView);
        setContentView(scroll(screen));
        // On a failed load the method returns with handle still 0: the buttons stay, but perform
        // ignores them and no service is started.
        if (!isLoaded()) {
            String error = loadError();
            statusView.setText("Motor indisponível: " + (error == null ? "erro desconhecido" : error));
            return;
        }
        handle = ValrolixNative.create();
        setEventCallback(handle, this);
        startEngine(false);
        service(ACTION_START);
        // The launching intent also goes through perform, so a notification action that starts the
        // activity is handled; a launcher action matches no case.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null action becomes the text "null" and falls to the default case; a missing call id
        // extra becomes -1.
        perform(String.valueOf(intent.getAction()), intent.getIntExtra(EXTRA_CALL_ID, -1));
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Conta");
        menu.add(0, 2, 0, "Configurações");
        menu.add(0, 3, 0, "Sair");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) showAccountDialog();
        if (item.getItemId() == 2) showSettingsDialog();
        if (item.getItemId() == 3) {
            // Engine first, then the service; finish leads to onDestroy, whose release then
            // returns early.
            release();
            service(ACTION_STOP);
            finish();
        }
        return true;
    }

    /** Runs the job of a button or of a notification's action on callId. */
    private void perform(String action, int callId) {
        // Without an engine every action is dropped, notification intents included.
        if (handle == 0) return;
        String to = destination.getText().toString(), text = message.getText().toString();
        // An empty recording_dir falls back to the files directory, e.g. call 7 records to
        // <files>/chamada-7.wav.
        String dir = prefs.getString("recording_dir", "");
        // Each engine call returns an int that check logs when negative; unknown actions map to 0
        // and log nothing.
        check(switch (action) {
            case "Ligar" -> call(handle, to);
            case "Vídeo" -> callVideo(handle, to);
            // Notification actions share these cases but use the call id from the intent extra
            // instead of the newest call.
            case "Atender", "br.com.valrolix.phone.ANSWER" -> answer(handle, callId);
            case "Atender com vídeo" -> answerVideo(handle, callId);
            case "Rejeitar", "br.com.valrolix.phone.REJECT" -> reject(handle, callId);
            case "Desligar", "br.com.valrolix.phone.HANGUP" -> hangup(handle, callId);
            case "Espera" -> hold(handle, callId);
            case "Retomar" -> resume(handle, callId);
            case "Transferir" -> transfer(handle, callId, to);
            // Both two-call actions pair the previous call, current(1), with callId; with fewer
            // than two calls -1 is passed.
            case "Transferência assistida" -> attendedTransfer(handle, current(1), callId);
            case "Conferência" -> conference(handle, current(1), callId);
            case "Conferência geral" -> conferenceAll(handle);
            case "Separar" -> separateConference(handle, callId);
            case "Separar todos" -> separateAllConferences(handle);
            case "DTMF" -> dtmf(handle, callId, text);
            case "Gravar" -> startRecording(handle, callId,
                    new File(dir.isEmpty() ? getFilesDir().getPath() : dir, "chamada-" + callId + ".wav").getPath());
            case "Parar gravação" -> stopRecording(handle, callId);
            case "Prévia de vídeo" -> startVideoPreview(handle);
            case "Parar prévia" -> stopVideoPreview(handle);
            case "Mensagem" -> sendMessage(handle, to, text);
            // The field is flipped first and its new value passed, so it changes even when the
            // engine call fails.
            case "Mudo", "br.com.valrolix.phone.MUTE" -> setInputMuted(handle, inputMuted = !inputMuted);
            case "Alto-falante mudo" -> setOutputMuted(handle, outputMuted = !outputMuted);
            default -> 0;
        });
    }

    private void check(int result) {
        if (result < 0) log("Erro: " + lastError(handle));
    }

    private void log(String line) {
        logView.append(line + "\n");
    }

    @Override
    public void onEvent(String name, int accountId, int callId, String text, String remoteUri) {
        // Views and maps are only touched on the UI thread; runOnUiThread runs at once when
        // already there and posts otherwise. accountId is dropped.
        runOnUiThread(() -> handleEvent(name, callId, text, remoteUri));
    }

    private void handleEvent(String name, int callId, String text, String remoteUri) {
        log(name + " " + callId + " " + text + " " + remoteUri);
        switch (name) {
            // Both set status from the event text; only registered sets online and subscribes
            // presence with the saved host value.
            case "registered", "unregistered" -> {
                status = text;
                online = name.equals("registered");
                statusView.setText(status);
                if (online) check(subscribePresence(handle, prefs.getString("host", "")));
            }
            // LinkedHashMap keeps first-insertion order, so a later established for the same id
            // updates its URI without making it newer.
            case "incoming", "calling", "established" -> calls.put(callId, remoteUri);
            case "closed" -> calls.remove(callId);
            default -> {
                return;
            }
        }
        // Any handled event other than incoming drops its id from ringing, so established marks a
        // call answered.
        if (name.equals("incoming")) ringing.add(callId); else ringing.remove(callId);
        // Sent for registration changes too, so the notification follows status as well as calls.
        service(ACTION_UPDATE);
    }

    /** The newest call but back, or -1. */
    private int current(int back) {
        // Example: ids added as 5 then 7 give [5,7]; current(0) is 7, current(1) is 5, current(2)
        // is -1.
        Integer[] ids = calls.keySet().toArray(new Integer[0]);
        return ids.length > back ? ids[ids.length - 1 - back] : -1;
    }

    private void service(String action) {
        // EXTRA_CALL is true when some call is not ringing, e.g. one answered and one ringing
        // gives 2 > 1; EXTRA_INCOMING only when the newest call rings. With no calls the id is -1
        // and the URI null.
        int callId = current(0);
        startService(new Intent(this, PhoneService.class).setAction(action)
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_ONLINE, online)
                .putExtra(EXTRA_CALL, calls.size() > ringing.size())
                .putExtra(EXTRA_INCOMING, ringing.contains(callId))
                .putExtra(EXTRA_CALL_ID, callId)
                .putExtra(EXTRA_REMOTE_URI, calls.get(callId)));
    }

    /** Starts the engine from an ini file of the saved values, and sets the volumes. */
    private void startEngine(boolean restart) {
        if (handle == 0) return;
        // The old engine on the same handle is stopped before it is started again.
        if (restart) ValrolixNative.stop(handle);
        File ini = new File(getFilesDir(), "valrolix.ini");
        // Rewritten on every start: all saved preferences, account and settings alike, go under
        // one [account] section, booleans as true or false.
        try (FileWriter writer = new FileWriter(ini)) {
            writer.write("[account]\n");
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
            }
        } catch (IOException e) {
            // On a write failure the engine is not started and the volumes are not set.
            log("Erro: " + e.getMessage());
            return;
        }
        check(startFromIni(handle, ini.getPath(), "account"));
        check(setInputVolume(handle, volume("input_volume")));
        check(setOutputVolume(handle, volume("output_volume")));
    }

    /** The saved volume: 100 when none is saved, -1 when it is no number. */
    private int volume(String key) {
        String value = prefs.getString(key, "").trim();
        // At most nine digits keeps parseInt within int range: "" gives 100, "80" gives 80, "8a"
        // or ten digits give -1. Values above 100 pass here and are left to the engine.
        return value.isEmpty() ? 100 : value.matches("\\d{1,9}") ? Integer.parseInt(value) : -1;
    }

    private void release() {
        if (handle == 0) return;
        ValrolixNative.stop(handle);
        // Zeroing handle afterwards makes every later engine path return early.
        ValrolixNative.destroy(handle);
        handle = 0;
    }

    void showAccountDialog() {
        // field adds each view to form, so form must be fresh first; arguments run left to right,
        // so the dialog lists fields in argument order.
        form = column();
        show("Conta", new AccountDialogListener(this, field("E|display_name|Nome"),
                field("E|username|Usuário"), field("E|password|Senha"), field("E|host|Servidor"), field("E|port|Porta"),
                field("E|auth_username|Usuário de autenticação"), field("E|proxy|Proxy"),
                field("S|transport|Transporte|UDP,TCP,TLS"), field("S|srtp|SRTP|off,optional,mandatory"),
                field("E|expires|Expiração"), field("E|stun_server|STUN"), field("E|turn_server|TURN"),
                field("E|turn_username|Usuário TURN"), field("E|turn_password|Senha TURN"),
                field("E|keepalive|Keep-alive"), field("C|register_on_start|Registrar ao iniciar"), field("C|ice|ICE"),
                field("C|rport|rport"), field("C|publish_presence|Publicar presença"),
                field("C|tls_verify|Verificar TLS")));
    }

    void showSettingsDialog() {
        form = column();
        String codecs = "|opus,G722,PCMA,PCMU,GSM";
        show("Configurações", new SettingsDialogListener(this, field("E|local_port|Porta local"),
                field("E|rtp_port|Porta RTP"), field("S|codec1|Codec 1" + codecs), field("S|codec2|Codec 2" + codecs),
                field("S|codec3|Codec 3" + codecs), field("S|dtmf_mode|DTMF|rfc2833,info,inband"),
                field("S|video_size|Resolução|QVGA,VGA,720p"), field("E|input_volume|Volume de entrada"),
                field("E|output_volume|Volume de saída"), field("E|ec_tail|Cauda do eco"),
                field("E|jitter_buffer|Jitter"), field("E|video_fps|FPS"), field("E|video_bitrate|Bitrate"),
                field("S|log_level|Log|0,1,2,3,4,5"), field("C|echo_cancel|Cancelar eco"),
                field("C|noise_suppression|Suprimir ruído"), field("C|vad|VAD"), field("C|agc|AGC"),
                field("C|video|Vídeo"), field("C|auto_answer|Atender sozinho"), field("C|record_calls|Gravar chamadas"),
                field("E|auto_answer_delay|Atraso ao atender"), field("E|recording_dir|Pasta das gravações"),
                field("E|max_calls|Máximo de chamadas"), field("C|ipv6|IPv6"), field("E|dns_servers|DNS"),
                field("E|tls_cert|Certificado TLS"), field("E|tls_key|Chave TLS"), field("E|tls_ca|CA TLS"),
                field("E|user_agent|User-Agent"), field("E|ptime|ptime"), field("C|tcp_keepalive|Keep-alive TCP"),
                field("C|start_on_boot|Iniciar com o sistema"), field("C|vibrate|Vibrar"),
                field("C|speaker_default|Alto-falante"), field("C|video_preview|Prévia de vídeo"),
                field("C|debug|Depuração")));
    }

    void applyAccount(View displayName, View username, View password, View host, View port, View authUsername,
            View proxy, View transport, View srtp, View expires, View stunServer, View turnServer, View turnUsername,
            View turnPassword, View keepalive, View registerOnStart, View ice, View rport, View publishPresence,
            View tlsVerify, DialogInterface dialog, int which) {
        // apply updates the in-memory preferences at once, so the restart below already reads the
        // new values.
        save(displayName, username, password, host, port, authUsername, proxy, transport, srtp, expires, stunServer,
                turnServer, turnUsername, turnPassword, keepalive, registerOnStart, ice, rport, publishPresence,
                tlsVerify);
        startEngine(true);
    }

    void applySettings(View localPort, View rtpPort, View codec1, View codec2, View codec3, View dtmfMode,
            View videoSize, View inputVolume, View outputVolume, View ecTail, View jitterBuffer, View videoFps,
            View videoBitrate, View logLevel, View echoCancel, View noiseSuppression, View vad, View agc, View video,
            View autoAnswer, View recordCalls, View autoAnswerDelay, View recordingDir, View maxCalls, View ipv6,
            View dnsServers, View tlsCert, View tlsKey, View tlsCa, View userAgent, View ptime, View tcpKeepalive,
            View startOnBoot, View vibrate, View speakerDefault, View videoPreview, View debug, DialogInterface dialog,
            int which) {
        save(localPort, rtpPort, codec1, codec2, codec3, dtmfMode, videoSize, inputVolume, outputVolume, ecTail,
                jitterBuffer, videoFps, videoBitrate, logLevel, echoCancel, noiseSuppression, vad, agc, video,
                autoAnswer, recordCalls, autoAnswerDelay, recordingDir, maxCalls, ipv6, dnsServers, tlsCert, tlsKey,
                tlsCa, userAgent, ptime, tcpKeepalive, startOnBoot, vibrate, speakerDefault, videoPreview, debug);
        startEngine(true);
    }

    /**
     * Adds to form the view of "kind|key|label[|options]" (E EditText, S Spinner, C CheckBox), tagged
     * with its key and holding its saved value, typed as its caller expects.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T field(String spec) {
        // Example: "S|srtp|SRTP|off,optional,mandatory" gives kind S, key srtp, label SRTP and
        // three options.
        String[] part = spec.split("\\|");
        View view;
        if (part[0].equals("C")) {
            CheckBox box = new CheckBox(this);
            box.setText(part[2]);
            box.setChecked(prefs.getBoolean(part[1], false));
            view = box;
        } else {
            TextView label = new TextView(this);
            label.setText(part[2]);
            form.addView(label);
            String saved = prefs.getString(part[1], "");
            if (part[0].equals("S")) {
                List<String> options = Arrays.asList(part[3].split(","));
                Spinner spinner = new Spinner(this);
                spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options));
                // A saved value not among the options, the empty default included, gives indexOf
                // -1 and selects the first option.
                spinner.setSelection(Math.max(0, options.indexOf(saved)));
                view = spinner;
            } else {
                EditText edit = new EditText(this);
                edit.setText(saved);
                view = edit;
            }
        }
        // The tag is the preference key that save reads back and that the tests search for.
        view.setTag(part[1]);
        form.addView(view);
        // The target type comes from the caller's parameter, so a kind letter that disagrees with
        // it throws ClassCastException at the call site.
        return (T) view;
    }

    /** Saves each view's value under its tag. */
    private void save(View... views) {
        SharedPreferences.Editor editor = prefs.edit();
        for (View view : views) {
            String key = (String) view.getTag();
            if (view instanceof CheckBox box) {
                editor.putBoolean(key, box.isChecked());
            } else if (view instanceof Spinner spinner) {
                // The selected item is saved as its text, which field's indexOf finds again next
                // time.
                editor.putString(key, String.valueOf(spinner.getSelectedItem()));
            } else {
                editor.putString(key, ((EditText) view).getText().toString());
            }
        }
        editor.apply();
    }

    private void show(String title, DialogInterface.OnClickListener ok) {
        // Only a positive button is set, so closing the dialog any other way saves nothing.
        new AlertDialog.Builder(this).setTitle(title).setView(scroll(form)).setPositiveButton("OK", ok).show();
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private ScrollView scroll(View content) {
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        return scroll;
    }
}
