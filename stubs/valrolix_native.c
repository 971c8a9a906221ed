/*
 * Stand-in for the engine library valrolix_native, which this project lacks: no network or media.
 * Engines of one process reach each other by SIP address; events arrive on the calling thread.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define N 64
#define FN(ret, name, ...) \
  JNIEXPORT ret JNICALL Java_br_com_valrolix_phone_ValrolixNative_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define STR(js, buf) char buf[400]; text(env, js, buf)
/* e, the engine of handle h, and me, its index. */
#define ENGINE Engine *e = engine(h); if (!e) return -1; int me = e - engines
/* c, a copy of call id of e; far, the other engine, and remote, its address. */
#define CALL(id) ENGINE; Call *p = findCall(e, id); if (!p) return -1; Call c = *p; \
  int far = other(&c, me); const char *remote = engines[far].uri

typedef struct { int used; jobject callback; char uri[400]; char error[400]; } Engine;
/* side[0] called side[1]; id 0 is a free slot. */
typedef struct { int id; int side[2]; } Call;

static Engine engines[N];
static Call calls[N];
static int nextCallId = 1;

static Engine *engine(jlong h) {
  return h > 0 && h <= N && engines[h - 1].used ? &engines[h - 1] : NULL;
}

/* Sets the last error of e; gives -1. */
#define FAIL(e, ...) (snprintf((e)->error, sizeof (e)->error, __VA_ARGS__), -1)

static void text(JNIEnv *env, jstring s, char *out) {
  const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
  snprintf(out, 400, "%s", chars ? chars : "");
  if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void emit(JNIEnv *env, int index, const char *name, int callId, const char *body, const char *uri) {
  jobject callback = engines[index].callback;
  if (!engines[index].used || !callback) return;
  jmethodID onEvent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onEvent",
      "(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, callback, onEvent, (*env)->NewStringUTF(env, name), 0, callId,
      (*env)->NewStringUTF(env, body), (*env)->NewStringUTF(env, uri));
}

/* To both ends, each with the other's address. */
static void both(JNIEnv *env, Call c, const char *name, const char *body) {
  for (int i = 0; i < 2; i++) emit(env, c.side[i], name, c.id, body, engines[c.side[!i]].uri);
}

static int mine(Call *c, int me) {
  return c->id && (c->side[0] == me || c->side[1] == me);
}

/* The engine at the other end of c from me. */
static int other(Call *c, int me) {
  return c->side[c->side[0] == me];
}

static Call *findCall(Engine *e, int id) {
  for (Call *c = calls; c < calls + N; c++)
    if (c->id == id && mine(c, e - engines)) return c;
  FAIL(e, "unknown call %d", id);
  return NULL;
}

/* The engine registered as "bob", "bob@host" or "sip:bob@host" (host defaults to e's), or -1. */
static int resolve(Engine *e, const char *to) {
  char uri[400], *host = strchr(e->uri, '@');
  const char *user = strncmp(to, "sip:", 4) ? to : to + 4;
  snprintf(uri, sizeof uri, "sip:%s%s", user, strchr(user, '@') || !host ? "" : host);
  for (int i = 0; i < N; i++)
    if (engines[i].used && !strcmp(engines[i].uri, uri)) return i;
  return FAIL(e, "no one registered as %s", uri);
}

static Call *newCall(int from, int to) {
  for (Call *c = calls; c < calls + N; c++) {
    if (c->id) continue;
    *c = (Call) {nextCallId++, {from, to}};
    return c;
  }
  FAIL(&engines[from], "too many calls");
  return NULL;
}

static jint placeCall(JNIEnv *env, int from, jstring to, const char *media) {
  STR(to, target);
  int callee = resolve(&engines[from], target);
  Call *p = callee < 0 ? NULL : newCall(from, callee);
  if (!p) return -1;
  int id = p->id;
  emit(env, from, "calling", id, media, engines[callee].uri);
  emit(env, callee, "incoming", id, media, engines[from].uri);
  return id;
}

static jint start(JNIEnv *env, Engine *e, const char *host, const char *username) {
  if (!*host || !*username) return FAIL(e, "%s is empty", *host ? "username" : "host");
  snprintf(e->uri, sizeof e->uri, "sip:%s@%s", username, host);
  emit(env, e - engines, "registered", -1, "Registrado", e->uri);
  return 0;
}

/* Closes every call of e, then unregisters it. */
static void stopEngine(JNIEnv *env, Engine *e) {
  for (Call *p = calls; p < calls + N; p++) {
    Call c = *p;
    if (!mine(p, e - engines)) continue;
    p->id = 0;
    both(env, c, "closed", "Desligada");
  }
  if (!e->uri[0]) return;
  e->uri[0] = 0;
  emit(env, e - engines, "unregistered", -1, "Não registrado", "");
}

static jint everyCall(JNIEnv *env, jlong h, const char *name, const char *body) {
  ENGINE;
  for (Call *p = calls; p < calls + N; p++)
    if (mine(p, me)) emit(env, me, name, p->id, body, engines[other(p, me)].uri);
  return 0;
}

FN(jlong, create) {
  for (int i = 0; i < N; i++) {
    if (engines[i].used) continue;
    engines[i] = (Engine) {1};
    return i + 1;
  }
  return 0;
}

FN(void, destroy, jlong h) {
  Engine *e = engine(h);
  if (!e) return;
  stopEngine(env, e);
  if (e->callback) (*env)->DeleteGlobalRef(env, e->callback);
  e->used = 0;
}

FN(void, setEventCallback, jlong h, jobject callback) {
  Engine *e = engine(h);
  if (!e) return;
  if (e->callback) (*env)->DeleteGlobalRef(env, e->callback);
  e->callback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
}

FN(jint, startBasic, jlong h, jstring host, jstring username, jstring password) {
  ENGINE;
  STR(host, hostText);
  STR(username, user);
  return start(env, e, hostText, user);
}

/* Reads host and username from the ini file's [section]. */
FN(jint, startFromIni, jlong h, jstring iniPath, jstring section) {
  ENGINE;
  STR(iniPath, path);
  STR(section, name);
  char line[400], header[400], host[400] = "", user[400] = "";
  int inside = 0, found = 0;
  FILE *f = fopen(path, "r");
  if (!f) return FAIL(e, "cannot read %s", path);
  snprintf(header, sizeof header, "[%s]", name);
  while (fgets(line, sizeof line, f)) {
    line[strcspn(line, "\r\n")] = 0;
    if (*line == '[') found |= inside = !strcmp(line, header);
    else if (inside) sscanf(line, "host=%399s", host), sscanf(line, "username=%399s", user);
  }
  fclose(f);
  return found ? start(env, e, host, user) : FAIL(e, "no %s in %s", header, path);
}

FN(void, stop, jlong h) { if (engine(h)) stopEngine(env, engine(h)); }
FN(jstring, lastError, jlong h) { return (*env)->NewStringUTF(env, engine(h) ? engine(h)->error : ""); }

FN(jint, subscribePresence, jlong h, jstring domain) {
  ENGINE;
  STR(domain, name);
  for (int i = 0; i < N; i++) {
    char *at = strchr(engines[i].uri, '@');
    if (engines[i].used && at && !strcmp(at + 1, name)) emit(env, me, "presence", -1, "online", engines[i].uri);
  }
  return 0;
}

FN(jint, call, jlong h, jstring uri) { return engine(h) ? placeCall(env, h - 1, uri, "audio") : -1; }
FN(jint, callVideo, jlong h, jstring uri) { return engine(h) ? placeCall(env, h - 1, uri, "video") : -1; }

/* A closing event frees the call first. */
#define BOTH(name, closes, event, body) FN(jint, name, jlong h, jint id) { \
  CALL(id); if (closes) p->id = 0; both(env, c, event, body); return 0; }
BOTH(answer, 0, "established", "audio")
BOTH(answerVideo, 0, "established", "video")
BOTH(reject, 1, "closed", "Rejeitada")
BOTH(hangup, 1, "closed", "Desligada")
BOTH(hold, 0, "held", "Em espera")
BOTH(resume, 0, "resumed", "Retomada")

/* The far end calls target, then the call is closed. */
FN(jint, transfer, jlong h, jint id, jstring target) {
  CALL(id);
  if (placeCall(env, far, target, "audio") < 0) return FAIL(e, "%s", engines[far].error);
  p->id = 0;
  both(env, c, "closed", "Transferida");
  return 0;
}

/* Joins the far ends of both calls, and closes both. */
FN(jint, attendedTransfer, jlong h, jint id, jint targetId) {
  CALL(id);
  Call *q = findCall(e, targetId), *joined = q ? newCall(far, other(q, me)) : NULL;
  if (!joined) return q ? FAIL(e, "%s", engines[far].error) : -1;
  Call t = *q;
  p->id = q->id = 0;
  both(env, *joined, "established", "Transferida");
  both(env, c, "closed", "Transferida");
  both(env, t, "closed", "Transferida");
  return 0;
}

FN(jint, conference, jlong h, jint firstId, jint secondId) {
  CALL(firstId);
  Call *q = findCall(e, secondId);
  if (!q) return -1;
  emit(env, me, "conference", firstId, "Conferência", remote);
  emit(env, me, "conference", q->id, "Conferência", engines[other(q, me)].uri);
  return 0;
}

FN(jint, conferenceAll, jlong h) { return everyCall(env, h, "conference", "Conferência"); }
FN(jint, separateAllConferences, jlong h) { return everyCall(env, h, "separated", "Separada"); }
FN(jint, separateConference, jlong h, jint id) { CALL(id); emit(env, me, "separated", id, "Separada", remote); return 0; }
FN(jint, stopRecording, jlong h, jint id) { CALL(id); emit(env, me, "recording_stopped", id, "", remote); return 0; }
FN(jint, startVideoPreview, jlong h) { ENGINE; emit(env, me, "preview", -1, "on", ""); return 0; }
FN(jint, stopVideoPreview, jlong h) { ENGINE; emit(env, me, "preview", -1, "off", ""); return 0; }

FN(jint, dtmf, jlong h, jint id, jstring digits) {
  CALL(id);
  STR(digits, body);
  emit(env, far, "dtmf", id, body, e->uri);
  return 0;
}

/* A WAV header (8 kHz, 16-bit mono), no samples. */
FN(jint, startRecording, jlong h, jint id, jstring outputPath) {
  CALL(id);
  STR(outputPath, path);
  FILE *f = fopen(path, "wb");
  if (!f) return FAIL(e, "cannot write %s", path);
  fwrite("RIFF$\0\0\0WAVEfmt \20\0\0\0\1\0\1\0\x40\x1f\0\0\x80\x3e\0\0\2\0\20\0data\0\0\0\0", 1, 44, f);
  fclose(f);
  emit(env, me, "recording", id, path, remote);
  return 0;
}

FN(jint, sendMessage, jlong h, jstring to, jstring body) {
  ENGINE;
  STR(to, target);
  STR(body, message);
  int recipient = resolve(e, target);
  if (recipient >= 0) emit(env, recipient, "message", -1, message, e->uri);
  return recipient < 0 ? -1 : 0;
}

#define VOLUME(name) FN(jint, name, jlong h, jint level) { \
  ENGINE; return level < 0 || level > 100 ? FAIL(e, "volume %d is outside 0-100", level) : 0; }
VOLUME(setInputVolume)
VOLUME(setOutputVolume)

FN(jint, setInputMuted, jlong h, jboolean muted) { return engine(h) ? 0 : -1; }
FN(jint, setOutputMuted, jlong h, jboolean muted) { return engine(h) ? 0 : -1; }
