/*
 * Robolectric tests that run MainActivity against real ValrolixNative engines. Two far ends, bob
 * and carol, are started with startBasic on pbx.test and log every event they receive. Tests drive
 * the app through its buttons, menu dialogs and notification actions, then match the combined
 * far-end and on-screen logs with regular expressions. Intents the activity sends to PhoneService
 * are replayed by hand into one service controller, and its foreground notification is turned into
 * text for comparison.
 */
package br.com.valrolix.phone;

import static br.com.valrolix.phone.ValrolixNative.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app registered as alice on pbx.test, with engines of ValrolixNative as the far ends. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder events = new StringBuilder();
    /**
     * Field initialisers run for each test instance before setUp, so both far ends are up before
     * the activity starts.
     */
    private final long bob = farEnd("bob");
    private final long carol = farEnd("carol");
    private final ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Written by whichever far end reported last, so it is only meaningful right after the event
     * that set it.
     */
    private int lastCall;
    /**
     * Kept by notification() so tap can fire one of its actions.
     */
    private Notification shown;

    @Before
    public void setUp() {
        // commit writes synchronously, so onCreate's startEngine sees these values; recording_dir
        // sends recordings to the cache dir checked later.
        app.getSharedPreferences("valrolix", 0).edit().putString("username", "alice").putString("host", "pbx.test")
                .putString("recording_dir", app.getCacheDir().getPath()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity's engine is released before the far ends are destroyed.
        controller.destroy();
        destroy(bob);
        destroy(carol);
    }

    private long farEnd(String name) {
        long engine = create();
        setEventCallback(engine, (event, account, id, text, uri) -> {
            events.append(name + ": " + event + " " + id + " " + text + "\n");
            lastCall = id;
        });
        startBasic(engine, "pbx.test", name, "secret");
        return engine;
    }

    private void assertSeen(String regex) {
        String seen = events + "\n" + activity.logView.getText();
        // (?s) lets . cross newlines, so a pattern may match anywhere; a trailing $ pins it to the
        // end of the log.
        assertTrue(seen, seen.matches("(?s).*" + regex + ".*"));
    }

    /** Runs the intents sent to PhoneService: the notification's text and actions, or null. */
    private String notification() {
        // Started-service intents are drained in order into the one service, so the notification
        // reflects the last update.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 0);
        }
        shown = shadowOf(service.get()).getLastForegroundNotification();
        // A stopped foreground state means no notification, returned as null.
        if (shadowOf(service.get()).isForegroundStopped()) return null;
        String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        for (int i = 0; shown.actions != null && i < shown.actions.length; i++) text += " " + shown.actions[i].title;
        return text;
    }

    private void tap(int action) {
        // Replays the action's saved intent as onNewIntent, which reaches perform with its action
        // and call id.
        controller.newIntent(shadowOf(shown.actions[action].actionIntent).getSavedIntent());
    }

    private void dialog(int item, String key, String value) {
        shadowOf(activity).clickMenuItem(item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag(key)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, such as events from the restarted engine.
        shadowOf(activity.getMainLooper()).idle();
    }

    private void press(String to, String... labels) {
        activity.destination.setText(to);
        // The buttons sit in the same column as statusView.
        ViewGroup screen = (ViewGroup) activity.statusView.getParent();
        for (String label : labels) {
            for (int i = 0; i < screen.getChildCount(); i++) {
                if (screen.getChildAt(i) instanceof Button b && b.getText().toString().equals(label)) b.performClick();
            }
        }
    }

    private int answeredCall(long engine, String name) {
        press(name, "Ligar");
        // lastCall is the id the far end just reported for the incoming call, so answering it
        // establishes the call the app placed.
        answer(engine, lastCall);
        return lastCall;
    }

    @Test
    public void startRegistersNotifiesAndSubscribesPresence() {
        assertEquals("Registrado", activity.statusView.getText().toString());
        assertEquals("Registrado", notification());
        assertSeen("\npresence -1 online sip:bob@pbx.test\n");
    }

    @Test
    public void accountAndSettingsDialogsSaveAndRestartTheEngine() {
        dialog(1, "username", "dave");
        assertSeen("\nregistered -1 Registrado sip:dave@pbx.test\n");
        dialog(2, "output_volume", "101");
        // 101 passes the app's digit check and is refused by the engine; $ makes that error the
        // last logged line.
        assertSeen("dave@pbx.test\nErro: volume 101 is outside 0-100\n$");
        dialog(1, "host", "");
        assertSeen("Erro: host is empty\n");
    }

    @Test
    public void incomingCallsAreRejectedOrAnsweredMutedAndHungUpFromTheNotification() {
        int rejected = call(bob, "alice");
        assertEquals("Chamada de sip:bob@pbx.test Atender Rejeitar", notification());
        // Action indexes follow the notification text: while ringing 0 is Atender and 1 Rejeitar;
        // during a call 0 is Mudo and 1 Desligar.
        tap(1);
        int id = call(bob, "alice");
        notification();
        tap(0);
        assertEquals("Chamada ativa - Registrado Mudo Desligar", notification());
        tap(0);
        tap(1);
        assertTrue(activity.inputMuted);
        assertSeen("bob: closed " + rejected + " Rejeitada\n.*bob: established " + id + " audio\nbob: closed " + id);
        assertEquals("Registrado", notification());
    }

    @Test
    public void exitStopsTheEngineAndRemovesTheNotification() {
        shadowOf(activity).clickMenuItem(3);
        assertEquals(null, notification());
        assertTrue(activity.isFinishing());
        // With the app's engine gone, the far end's call fails and returns -1.
        assertEquals(-1, call(bob, "alice"));
    }

    @Test
    public void serviceTextFollowsStatusCallAndIncoming() {
        Intent intent = new Intent(app, PhoneService.class).putExtra("status", " ");
        // The assertions pin down that a blank status shows Offline or Online by the online extra,
        // and a padded status shows trimmed.
        assertEquals("Offline", notification(intent));
        assertEquals("Online", notification(intent.putExtra("online", true)));
        intent.putExtra("status", " Registrado ").putExtra("call", true);
        assertEquals("Chamada ativa - Registrado Mudo Desligar", notification(intent));
        assertEquals("Chamada recebida Atender Rejeitar", notification(intent.putExtra("incoming", true)));
    }

    private String notification(Intent intent) {
        app.startService(intent);
        return notification();
    }

    @Test
    public void audioAndVideoCallsReachTheFarEndAndAnUnknownOneFails() {
        press("bob", "Ligar");
        press("carol", "Vídeo");
        assertSeen("bob: incoming \\d+ audio\n.*carol: incoming \\d+ video\n");
        assertEquals("Chamada ativa - Registrado Mudo Desligar", notification());
        press("zed", "Ligar");
        assertSeen("Erro: no one registered as sip:zed@pbx.test\n$");
    }

    @Test
    public void inCallControlsActOnTheCurrentAndPreviousCalls() {
        int first = answeredCall(bob, "bob"), second = answeredCall(carol, "carol");
        activity.message.setText("12#");
        // With two answered calls each button acts on the newest, carol's; Conferência also takes
        // bob's earlier call, so both ids report conference.
        press("", "Espera", "Retomar", "DTMF", "Gravar", "Parar gravação", "Prévia de vídeo", "Parar prévia", "Mudo",
                "Alto-falante mudo", "Conferência", "Separar", "Conferência geral", "Separar todos");
        assertTrue(new File(app.getCacheDir(), "chamada-" + second + ".wav").isFile());
        assertTrue(activity.inputMuted && activity.outputMuted);
        assertSeen(String.format("carol: held %2$d .*carol: resumed %2$d .*carol: dtmf %2$d 12#\n.*recording_stopped"
                + " %2$d .*preview -1 on .*preview -1 off .*conference %1$d .*conference %2$d .*separated %2$d .*"
                + "separated %1$d ", first, second));
        // Joins the two calls, and both far ends report Transferida.
        press("", "Transferência assistida");
        assertSeen("bob: established \\d+ Transferida\ncarol: established \\d+ Transferida\n");
        answeredCall(bob, "bob");
        // bob's new call is now the newest, so Transferir refers it to carol and bob's leg closes.
        press("carol", "Transferir");
        assertSeen("carol: incoming \\d+ audio\n.*bob: closed \\d+ Transferida\n");
    }

    @Test
    public void messagesGoBothWays() {
        activity.message.setText("olá");
        press("bob", "Mensagem");
        sendMessage(bob, "alice", "oi");
        assertSeen("bob: message -1 olá\n.*\nmessage -1 oi sip:bob@pbx.test\n$");
    }
}
