/*
 * Keeps a foreground notification that mirrors SIP account and call state, driven only by start
 * intents. Each intent other than a stop rebuilds the notification from its extras and posts it
 * again under one fixed id, so each update replaces the one before. A stop intent removes the
 * notification and ends the service. Taps and action buttons do not act on the call here; they
 * reopen MainActivity with the chosen action, call id and remote URI attached.
 */
package br.com.valrolix.phone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class PhoneService extends Service {
    /**
     * Only ACTION_STOP is checked, so any other action, including ACTION_START and a null action,
     * takes the update path.
     */
    static final String ACTION_START = "br.com.valrolix.phone.START";
    static final String ACTION_UPDATE = "br.com.valrolix.phone.UPDATE";
    static final String ACTION_STOP = "br.com.valrolix.phone.STOP";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_ONLINE = "online";
    static final String EXTRA_CALL = "call";
    static final String EXTRA_INCOMING = "incoming";
    static final String EXTRA_CALL_ID = "callId";
    static final String EXTRA_REMOTE_URI = "remoteUri";

    /**
     * The same id is used to create the channel and to build on API 26+, and the two must stay
     * equal for the notification to post there.
     */
    private static final String CHANNEL_ID = "valrolix_phone";
    /**
     * One fixed id makes each startForeground call replace the previous notification rather than
     * add another.
     */
    private static final int NOTIFICATION_ID = 3216;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the sticky service; it is handled as an
        // update with no extras, which yields an "Offline" notification.
        String action = intent == null ? ACTION_UPDATE : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            // STOP_FOREGROUND_REMOVE needs API 24; on older releases, passing true to the boolean
            // overload also removes the notification.
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // On API 26+ the channel must exist before startForeground, and creating it again is
        // harmless, so this runs on every update.
        ensureChannel();
        // getStringExtra returns null when the extra is absent, and buildNotification handles null
        // the same as blank; a missing call id becomes -1.
        String status = intent == null ? "" : intent.getStringExtra(EXTRA_STATUS);
        boolean online = intent != null && intent.getBooleanExtra(EXTRA_ONLINE, false);
        boolean call = intent != null && intent.getBooleanExtra(EXTRA_CALL, false);
        boolean incoming = intent != null && intent.getBooleanExtra(EXTRA_INCOMING, false);
        int callId = intent == null ? -1 : intent.getIntExtra(EXTRA_CALL_ID, -1);
        String remoteUri = intent == null ? "" : intent.getStringExtra(EXTRA_REMOTE_URI);
        startForeground(NOTIFICATION_ID, buildNotification(status, online, call, incoming, callId, remoteUri));
        // Sticky restart after the process is killed is what leads to the null-intent branch
        // above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so all control goes through start intents.
        return null;
    }

    private void ensureChannel() {
        // Channels exist only from API 26; older versions rely on the priority set in
        // buildNotification.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Valrolix Phone",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Estado da conta SIP e chamadas em andamento");
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.createNotificationChannel(channel);
    }

    private Notification buildNotification(
            String status,
            boolean online,
            boolean call,
            boolean incoming,
            int callId,
            String remoteUri) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 keeps the tap intent apart from the button intents, which use 1, 2, 4 and
        // 5. FLAG_IMMUTABLE is added only from API 23, where it is defined.
        PendingIntent pending = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        // Example: a blank status with online true gives "Online", and with call true and incoming
        // false this becomes "Chamada ativa - Online". If incoming is true and the remote URI is
        // "100", status is ignored and the text is "Chamada de 100".
        String text = status == null || status.trim().isEmpty()
                ? (online ? "Online" : "Offline")
                : status.trim();
        if (incoming) {
            text = remoteUri == null || remoteUri.trim().isEmpty()
                    ? "Chamada recebida"
                    : "Chamada de " + remoteUri.trim();
        } else if (call) {
            text = "Chamada ativa - " + text;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        builder.setContentTitle("Valrolix Phone")
                .setContentText(text)
                .setSmallIcon(R.drawable.valrolix_icon)
                .setOngoing(call)
                .setCategory(Notification.CATEGORY_CALL)
                .setPriority(incoming ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setContentIntent(pending)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        // incoming takes precedence when both flags are set. It gets answer and reject buttons
        // plus a full-screen intent, while an active call gets mute and hang-up.
        if (incoming) {
            builder.addAction(R.drawable.valrolix_icon, "Atender",
                    actionIntent("br.com.valrolix.phone.ANSWER", callId, remoteUri, 1));
            builder.addAction(R.drawable.valrolix_icon, "Rejeitar",
                    actionIntent("br.com.valrolix.phone.REJECT", callId, remoteUri, 2));
            builder.setFullScreenIntent(pending, true);
        } else if (call) {
            builder.addAction(R.drawable.valrolix_icon, "Mudo",
                    actionIntent("br.com.valrolix.phone.MUTE", callId, remoteUri, 4));
            builder.addAction(R.drawable.valrolix_icon, "Desligar",
                    actionIntent("br.com.valrolix.phone.HANGUP", callId, remoteUri, 5));
        }
        return builder.build();
    }

    /**
     * Each button has its own action and request code, so the PendingIntents do not collide.
     * FLAG_UPDATE_CURRENT refreshes the call id and URI extras on an existing match, and a null
     * URI is sent as an empty string.
     */
    private PendingIntent actionIntent(String action, int callId, String remoteUri, int requestCode) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CALL_ID, callId);
        intent.putExtra(EXTRA_REMOTE_URI, remoteUri == null ? "" : remoteUri);
        return PendingIntent.getActivity(
                this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
    }
}
