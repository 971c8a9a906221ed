/*
 * Loads the valrolix_native library once, when the class is first initialized, and exposes it as
 * static native methods. These cover account start and stop, calls and their control, conferences,
 * DTMF, recording, video preview, messages and audio levels. A load failure is caught rather than
 * thrown, so callers should check isLoaded first; otherwise the first native call throws
 * UnsatisfiedLinkError.
 */
package br.com.valrolix.phone;

/**
 * Static bridge to the valrolix_native library. Every native method except create() takes the handle
 * that create() returned.
 */
public final class ValrolixNative {
    /**
     * Only the static initializer writes this, so it does not change after class initialization.
     */
    private static boolean loaded;
    private static String loadError = "";

    static {
        try {
            System.loadLibrary("valrolix_native");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            // Holds the linker's message, which may be null when the error carries none, despite
            // the empty-string default.
            loadError = e.getMessage();
        }
    }

    /**
     * The constructor is private, so the class has no instances and everything is reached
     * statically.
     */
    private ValrolixNative() {
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static String loadError() {
        return loadError;
    }

    public static native long create();
    public static native void destroy(long handle);
    /**
     * Hands the callback object to native code; the events it receives carry a name, account id,
     * call id, text and remote URI.
     */
    public static native void setEventCallback(long handle, EventCallback callback);
    public static native int startBasic(long handle, String host, String username, String password);
    public static native int startFromIni(long handle, String iniPath, String section);
    public static native void stop(long handle);
    public static native String lastError(long handle);
    public static native int subscribePresence(long handle, String domain);
    public static native int call(long handle, String uri);
    public static native int callVideo(long handle, String uri);
    public static native int answer(long handle, int callId);
    public static native int answerVideo(long handle, int callId);
    public static native int reject(long handle, int callId);
    public static native int hangup(long handle, int callId);
    public static native int hold(long handle, int callId);
    public static native int resume(long handle, int callId);
    public static native int transfer(long handle, int callId, String target);
    public static native int attendedTransfer(long handle, int callId, int targetCallId);
    public static native int conference(long handle, int firstCallId, int secondCallId);
    public static native int conferenceAll(long handle);
    public static native int separateConference(long handle, int callId);
    public static native int separateAllConferences(long handle);
    public static native int dtmf(long handle, int callId, String digits);
    public static native int startRecording(long handle, int callId, String outputPath);
    public static native int stopRecording(long handle, int callId);
    public static native int startVideoPreview(long handle);
    public static native int stopVideoPreview(long handle);
    public static native int sendMessage(long handle, String to, String body);
    public static native int setInputVolume(long handle, int level);
    public static native int setOutputVolume(long handle, int level);
    public static native int setInputMuted(long handle, boolean muted);
    public static native int setOutputMuted(long handle, boolean muted);

    public interface EventCallback {
        void onEvent(String name, int accountId, int callId, String text, String remoteUri);
    }
}
