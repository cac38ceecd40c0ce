/*
 * Stand-in for the phone app's native library JNIThreads (libJNIThreads.so), which can't be had:
 * every native of com.pelranor.mobconnector.MyJniManager. It links the app to a TV (stubs/tv) over
 * loopback only.
 *
 * Discovery: a UDP socket on 127.0.0.1:<system property tv.discovery.port, default 9988> takes
 * datagrams that each hold one device's JSON; each is reported through sendTvInfo(json, ip)
 * (ip = the sender's IPv4 address as an int, first octet in the least significant byte).
 *
 * Connection: one TCP connection per device (connectServer ... closeTcpClient), carrying lines of
 * tab-separated fields; in string fields \ tab CR LF are escaped as \\ \t \r \n.
 *   phone -> device: "hello" model mac minVs vs; then one line per native call, named after the
 *                    native, with its arguments after (ip, port); a Pointer is written "id:x:y".
 *   device -> phone: "hello" json first (reported through conStatue and sendTvAllInfo); then lines
 *                    named after the static callback they call, with its arguments in order.
 * A connection that drops (the device closes it, or goes away) is reported through breakDev; one
 * that the phone closes (closeTcpClient, a new connectServer to the device, stopJni) is not.
 * Callbacks from native threads use the class reference and method ids cached on a Java thread.
 */
#include <jni.h>
#include <pthread.h>
#include <errno.h>
#include <locale.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include "com_pelranor_mobconnector_MyJniManager.h" /* written by javac -h: prototypes are checked */

#define MAXCONN 32
#define LINE_MAX_LEN 65536

static JavaVM *vm;
static jclass cls; /* global ref to MyJniManager as the app's class loader loaded it */
static jmethodID m_tvinfo, m_allinfo, m_status, m_break;
static locale_t c_loc; /* numbers on the wire always use '.' */

/* The device's replies: callbacks that a line from the device may name. */
static struct { const char *name, *sig; jmethodID id; } replies[] = {
	{ "getSpeedInfo", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", NULL },
	{ "startAllGame", "(Ljava/lang/String;I)V", NULL },
	{ "getIsInstalled", "(ILjava/lang/String;III)V", NULL },
	{ "getUseState", "(I)V", NULL },
	{ "startGame", "(ILjava/lang/String;Ljava/lang/String;II)V", NULL },
	{ "exitGame", "(I)V", NULL },
	{ "gameStatue", "(II)V", NULL },
	{ "startPay", "(Ljava/lang/String;I)V", NULL },
	{ "startInput", "(I)V", NULL },
	{ "startApp", "(Ljava/lang/String;I)V", NULL },
	{ "contralTag", "(II)V", NULL },
	{ "loactionPlayer", "(FFI)V", NULL },
};
#define NREPLIES (sizeof replies / sizeof replies[0])

static struct conn { int used, closing, fd, ip, port; size_t len; char *buf; } conns[MAXCONN];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int disc_fd = -1;
static volatile int disc_run;
static pthread_t disc_thread;
static char hello[512] = "hello\t\t\t0\t0\n";

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	c_loc = newlocale(LC_ALL_MASK, "C", (locale_t)0);
	return JNI_VERSION_1_6;
}

/* ---- JVM helpers ---- */

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "JNIThreads: no static %s%s on MyJniManager\n", name, sig);
	}
	return m;
}

/* On a Java thread: keep the class and every callback's method id for the native threads. */
static void cache(JNIEnv *env, jobject self) {
	jclass c = (*env)->GetObjectClass(env, self);
	if (cls != NULL && (*env)->IsSameObject(env, cls, c))
		return;
	cls = (*env)->NewGlobalRef(env, c);
	m_tvinfo = method(env, "sendTvInfo", "(Ljava/lang/String;I)V");
	m_allinfo = method(env, "sendTvAllInfo", "(Ljava/lang/String;II)V");
	m_status = method(env, "conStatue", "(IIII)V");
	m_break = method(env, "breakDev", "(II)V");
	for (size_t i = 0; i < NREPLIES; i++)
		replies[i].id = method(env, replies[i].name, replies[i].sig);
}

static void check(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void call(JNIEnv *env, jmethodID m, ...) {
	va_list ap;
	if (cls == NULL || m == NULL)
		return;
	va_start(ap, m);
	(*env)->CallStaticVoidMethodV(env, cls, m, ap);
	va_end(ap);
	check(env);
}

static JNIEnv *attach(const char *name) {
	JNIEnv *env;
	JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *)name, NULL };
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, &args);
	uselocale(c_loc);
	return env;
}

static int prop_int(JNIEnv *env, const char *key, int def) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring k = (*env)->NewStringUTF(env, key);
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, k);
	int r = def;
	if (v != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		if (*s)
			r = atoi(s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
	return r;
}

/* ---- addresses: ip ints keep the first octet in the low byte ---- */

static struct sockaddr_in to_addr(int ip, int port) {
	struct sockaddr_in a;
	unsigned u = (unsigned)ip;
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons((unsigned short)port);
	a.sin_addr.s_addr = htonl((u & 0xff) << 24 | (u >> 8 & 0xff) << 16 | (u >> 16 & 0xff) << 8 | u >> 24);
	return a;
}

static int from_addr(struct in_addr in) {
	unsigned h = ntohl(in.s_addr);
	return (int)(h >> 24 | (h >> 16 & 0xff) << 8 | (h >> 8 & 0xff) << 16 | (h & 0xff) << 24);
}

/* ---- lines ---- */

typedef struct { char *p; size_t n, cap; } text;

static void put(text *t, const char *s, size_t k) {
	if (t->n + k + 2 > t->cap) {
		t->cap = (t->n + k + 2) * 2;
		t->p = realloc(t->p, t->cap);
	}
	memcpy(t->p + t->n, s, k);
	t->n += k;
	t->p[t->n] = 0;
}

static void fmt(text *t, const char *f, ...) {
	char b[256];
	va_list ap;
	locale_t old = uselocale(c_loc);
	va_start(ap, f);
	int k = vsnprintf(b, sizeof b, f, ap);
	va_end(ap);
	uselocale(old);
	put(t, b, k < (int)sizeof b ? (size_t)k : sizeof b - 1);
}

/* Appends a tab and the string, escaped. */
static void str(text *t, JNIEnv *env, jstring js) {
	const char *s = js != NULL ? (*env)->GetStringUTFChars(env, js, NULL) : "";
	put(t, "\t", 1);
	for (const char *c = s; *c; c++) {
		const char *e = *c == '\\' ? "\\\\" : *c == '\t' ? "\\t" : *c == '\n' ? "\\n" : *c == '\r' ? "\\r" : NULL;
		put(t, e ? e : c, e ? 2 : 1);
	}
	if (js != NULL)
		(*env)->ReleaseStringUTFChars(env, js, s);
}

/* Splits a line into tab-separated fields in place, undoing the escapes. */
static int split(char *line, char **f, int max) {
	int n = 0;
	char *w = line;
	f[n++] = w;
	for (char *r = line; *r; r++) {
		if (*r == '\t' && n < max) {
			*w++ = 0;
			f[n++] = w;
		} else if (*r == '\\' && r[1]) {
			r++;
			*w++ = *r == 'n' ? '\n' : *r == 't' ? '\t' : *r == 'r' ? '\r' : *r;
		} else {
			*w++ = *r;
		}
	}
	*w = 0;
	return n;
}

/* Reads up to the next '\n' into buf; returns the line's length (the '\n' becomes 0) or -1. */
static int next_line(int fd, char *buf, size_t *len) {
	for (;;) {
		char *nl = memchr(buf, '\n', *len);
		if (nl != NULL) {
			*nl = 0;
			if (nl > buf && nl[-1] == '\r')
				nl[-1] = 0;
			return (int)(nl - buf);
		}
		if (*len == LINE_MAX_LEN)
			*len = 0; /* an over-long line is dropped */
		ssize_t k = recv(fd, buf + *len, LINE_MAX_LEN - *len, 0);
		if (k <= 0)
			return -1;
		*len += k;
	}
}

static void consume(char *buf, size_t *len, int n) {
	*len -= n + 1;
	memmove(buf, buf + n + 1, *len);
}

/* Sends one line to the device connected at ip:port. */
static void send_line(int ip, int port, text *t) {
	int sent = 0;
	put(t, "\n", 1);
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAXCONN && !sent; i++) {
		struct conn *c = &conns[i];
		if (c->used && !c->closing && c->ip == ip && c->port == port) {
			for (size_t off = 0; off < t->n;) {
				ssize_t k = send(c->fd, t->p + off, t->n - off, MSG_NOSIGNAL);
				if (k <= 0)
					break;
				off += k;
			}
			sent = 1;
		}
	}
	pthread_mutex_unlock(&lock);
	if (!sent)
		fprintf(stderr, "JNIThreads: not connected to %d.%d.%d.%d:%d, dropped %s", ip & 0xff, ip >> 8 & 0xff,
				ip >> 16 & 0xff, ip >> 24 & 0xff, port, t->p);
	free(t->p);
}

/* Calls the callback a device's line names, its fields converted after the signature. */
static void dispatch(JNIEnv *env, char *line) {
	char *f[16];
	int n = split(line, f, 16);
	for (size_t i = 0; i < NREPLIES; i++) {
		if (strcmp(f[0], replies[i].name) != 0)
			continue;
		jvalue a[8];
		int k = 0, strs[8], ns = 0;
		for (const char *s = replies[i].sig + 1; *s != ')' && k < 8; k++) {
			const char *v = k + 1 < n ? f[k + 1] : "";
			if (*s == 'I') {
				a[k].i = atoi(v);
				s++;
			} else if (*s == 'F') {
				a[k].f = strtof(v, NULL);
				s++;
			} else {
				a[k].l = (*env)->NewStringUTF(env, v);
				strs[ns++] = k;
				s = strchr(s, ';') + 1;
			}
		}
		if (cls != NULL && replies[i].id != NULL) {
			(*env)->CallStaticVoidMethodA(env, cls, replies[i].id, a);
			check(env);
		}
		while (ns > 0)
			(*env)->DeleteLocalRef(env, a[strs[--ns]].l);
		return;
	}
	fprintf(stderr, "JNIThreads: unknown message from the device: %s\n", f[0]);
}

/* ---- connections ---- */

static void close_conns(int ip, int port, int all) {
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAXCONN; i++) {
		struct conn *c = &conns[i];
		if (c->used && !c->closing && (all || (c->ip == ip && c->port == port))) {
			c->closing = 1; /* its reader closes it, without breakDev */
			shutdown(c->fd, SHUT_RDWR);
		}
	}
	pthread_mutex_unlock(&lock);
}

static void *reader(void *arg) {
	struct conn *c = arg;
	char name[32];
	snprintf(name, sizeof name, "jni-tcp-%d", c->port);
	JNIEnv *env = attach(name);
	int n;
	while ((n = next_line(c->fd, c->buf, &c->len)) >= 0) {
		dispatch(env, c->buf);
		consume(c->buf, &c->len, n);
	}
	pthread_mutex_lock(&lock);
	int ip = c->ip, port = c->port, dropped = !c->closing;
	close(c->fd);
	free(c->buf);
	c->used = 0;
	pthread_mutex_unlock(&lock);
	if (dropped)
		call(env, m_break, ip, port);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_connectServer(JNIEnv *env, jobject self, jint ip, jint port, jint type) {
	cache(env, self);
	close_conns(ip, port, 0); /* a new connection replaces the old one */
	struct sockaddr_in a = to_addr(ip, port);
	struct timeval tmo = { 3, 0 };
	char *buf = malloc(LINE_MAX_LEN + 1);
	size_t len = 0;
	int n = -1, fd = socket(AF_INET, SOCK_STREAM, 0);
	struct conn *c = NULL;
	if ((ip & 0xff) == 127 && fd >= 0 && setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tmo, sizeof tmo) == 0
			&& connect(fd, (struct sockaddr *)&a, sizeof a) == 0) {
		pthread_mutex_lock(&lock);
		send(fd, hello, strlen(hello), MSG_NOSIGNAL);
		pthread_mutex_unlock(&lock);
		n = next_line(fd, buf, &len);
	}
	char *f[2] = { NULL, NULL };
	if (n >= 0 && split(buf, f, 2) == 2 && strcmp(f[0], "hello") == 0) {
		pthread_mutex_lock(&lock);
		for (int i = 0; i < MAXCONN && c == NULL; i++)
			if (!conns[i].used)
				c = &conns[i];
		if (c != NULL)
			*c = (struct conn){ 1, 0, fd, ip, port, len, buf };
		pthread_mutex_unlock(&lock);
	}
	if (c == NULL) {
		if (fd >= 0)
			close(fd);
		free(buf);
		call(env, m_status, ip, 0, port, type);
		return;
	}
	tmo.tv_sec = 0;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tmo, sizeof tmo);
	jstring json = (*env)->NewStringUTF(env, f[1]);
	consume(buf, &c->len, n); /* the reader has not started: the buffer is still ours */
	call(env, m_status, ip, 1, port, type);
	call(env, m_allinfo, json, ip, port);
	(*env)->DeleteLocalRef(env, json);
	pthread_t t;
	pthread_create(&t, NULL, reader, c);
	pthread_detach(t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_closeTcpClient(JNIEnv *env, jobject self, jint ip, jint port) {
	cache(env, self);
	close_conns(ip, port, 0);
}

/* ---- discovery ---- */

static void *discover(void *arg) {
	JNIEnv *env = attach("jni-discovery");
	char buf[8192];
	while (disc_run) {
		struct sockaddr_in from;
		socklen_t fl = sizeof from;
		ssize_t k = recvfrom(disc_fd, buf, sizeof buf - 1, 0, (struct sockaddr *)&from, &fl);
		if (k < 0 && errno != EAGAIN && errno != EWOULDBLOCK && errno != EINTR)
			break;
		if (k <= 0)
			continue; /* timeout: look at disc_run again */
		buf[k] = 0;
		jstring json = (*env)->NewStringUTF(env, buf);
		call(env, m_tvinfo, json, from_addr(from.sin_addr));
		(*env)->DeleteLocalRef(env, json);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void stop_discovery(void) {
	if (disc_fd < 0)
		return;
	disc_run = 0;
	pthread_join(disc_thread, NULL);
	close(disc_fd);
	disc_fd = -1;
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_setJNIEnv(JNIEnv *env, jobject self) {
	cache(env, self);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_startJni(JNIEnv *env, jobject self, jstring model, jstring mac, jint minVs, jint vs) {
	cache(env, self);
	stop_discovery();
	text t = { NULL, 0, 0 };
	put(&t, "hello", 5);
	str(&t, env, model);
	str(&t, env, mac);
	fmt(&t, "\t%d\t%d\n", minVs, vs);
	pthread_mutex_lock(&lock);
	snprintf(hello, sizeof hello, "%s", t.p);
	pthread_mutex_unlock(&lock);
	free(t.p);

	int port = prop_int(env, "tv.discovery.port", 9988);
	struct sockaddr_in a = to_addr(0x0100007f, port);
	struct timeval tmo = { 0, 300000 };
	int fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd < 0 || bind(fd, (struct sockaddr *)&a, sizeof a) != 0
			|| setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tmo, sizeof tmo) != 0) {
		fprintf(stderr, "JNIThreads: discovery on 127.0.0.1:%d: %s\n", port, strerror(errno));
		if (fd >= 0)
			close(fd);
		return;
	}
	disc_fd = fd;
	disc_run = 1;
	pthread_create(&disc_thread, NULL, discover, NULL);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_stopJni(JNIEnv *env, jobject self) {
	stop_discovery();
	close_conns(0, 0, 1);
}

/* ---- input and queries: one line each to the device at ip:port ---- */

#define LINE(...) text t = { NULL, 0, 0 }; fmt(&t, __VA_ARGS__)

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_keyEvent(JNIEnv *env, jobject self, jint ip, jint port, jint action, jint code, jint meta) {
	LINE("keyEvent\t%d\t%d\t%d", action, code, meta);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_mouseEvent(JNIEnv *env, jobject self, jint ip, jint port, jint action, jfloat x, jfloat y, jint mode) {
	LINE("mouseEvent\t%d\t%g\t%g\t%d", action, x, y, mode);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_mouseMove(JNIEnv *env, jobject self, jint ip, jint port, jfloat dx, jfloat dy) {
	LINE("mouseMove\t%g\t%g", dx, dy);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_mouseMoveDown(JNIEnv *env, jobject self, jint ip, jint port, jfloat dx, jfloat dy) {
	LINE("mouseMoveDown\t%g\t%g", dx, dy);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_pspMove(JNIEnv *env, jobject self, jint ip, jint port, jfloat x, jfloat y) {
	LINE("pspMove\t%g\t%g", x, y);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_sendSimulator(JNIEnv *env, jobject self, jint ip, jint port, jint padType, jint action, jint code) {
	LINE("sendSimulator\t%d\t%d\t%d", padType, action, code);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_sendSensor(JNIEnv *env, jobject self, jint ip, jint port, jint type, jfloat x, jfloat y, jfloat z) {
	LINE("sendSensor\t%d\t%g\t%g\t%g", type, x, y, z);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_sendMutiEvent(JNIEnv *env, jobject self, jint ip, jint port, jint mode, jint action, jint count, jobjectArray points) {
	LINE("sendMutiEvent\t%d\t%d\t%d", mode, action, count);
	jsize n = points != NULL ? (*env)->GetArrayLength(env, points) : 0;
	for (jsize i = 0; i < n; i++) {
		jobject p = (*env)->GetObjectArrayElement(env, points, i);
		if (p == NULL)
			continue;
		jclass pc = (*env)->GetObjectClass(env, p);
		jint id = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pc, "id", "I"));
		jfloat x = (*env)->GetFloatField(env, p, (*env)->GetFieldID(env, pc, "x", "F"));
		jfloat y = (*env)->GetFloatField(env, p, (*env)->GetFieldID(env, pc, "y", "F"));
		fmt(&t, "\t%d:%g:%g", id, x, y);
		(*env)->DeleteLocalRef(env, pc);
		(*env)->DeleteLocalRef(env, p);
	}
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_inputText(JNIEnv *env, jobject self, jint ip, jint port, jint type, jstring s) {
	LINE("inputText\t%d", type);
	str(&t, env, s);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_payInfo(JNIEnv *env, jobject self, jint ip, jint port, jstring s) {
	LINE("payInfo");
	str(&t, env, s);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_sendGame(JNIEnv *env, jobject self, jint ip, jint port, jint type, jstring json) {
	LINE("sendGame\t%d", type);
	str(&t, env, json);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_sendExitGame(JNIEnv *env, jobject self, jint ip, jint port, jint type, jstring s) {
	LINE("sendExitGame\t%d", type);
	str(&t, env, s);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_sendApp(JNIEnv *env, jobject self, jint ip, jint port, jint type, jstring json) {
	LINE("sendApp\t%d", type);
	str(&t, env, json);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_getSpeedInfo(JNIEnv *env, jobject self, jint ip, jint port, jint op) {
	LINE("getSpeedInfo\t%d", op);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_getMyGame(JNIEnv *env, jobject self, jint ip, jint port) {
	LINE("getMyGame");
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_isInstalled(JNIEnv *env, jobject self, jint ip, jint port, jint gameId, jint appType, jstring pkg) {
	LINE("isInstalled\t%d\t%d", gameId, appType);
	str(&t, env, pkg);
	send_line(ip, port, &t);
}

JNIEXPORT void JNICALL Java_com_pelranor_mobconnector_MyJniManager_checkUseState(JNIEnv *env, jobject self, jint ip, jint port) {
	LINE("checkUseState");
	send_line(ip, port, &t);
}
