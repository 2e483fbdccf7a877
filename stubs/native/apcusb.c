/*
 * Stand-in for a USB UPS and its driver library libApcUsb.so (JNI library "ApcUsb" of
 * USBPowerSource.ApcUsb and UsbUps). It simulates one UPS whose usages are read from a text file of
 * "PATH=VALUE" lines (a range as "PATH=VALUE [MIN,MAX]", "present=false" unplugs the UPS); the file
 * is -Dapcusb.values=FILE, else stubs/native/apcusb.values, and is re-read when it changes (a changed
 * line sets that usage). Writes are kept; a TestState write runs a test to a result; the
 * DelayBefore* usages count down once a second.
 */
#include <fcntl.h>
#include <jni.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_meldevo_m11_components_USBPowerSource_##name

#define TEST_PATH "0x84:0x12:0x84:0x58"
#define DISCHARGING_PATH "0x84:0x02:0x85:0x45"
#define FAIL_CAUSE_PATH "0x84:0x1A:0xFF86:0x52"
#define SERIAL_PATH "0x84:0x04:0x84:0xFF"
#define ID_PATH "0x84:0x04:0x84:0x01"
#define ID1_PATH "0x84:0x04:0xFF86:0x27"
#define ID2_PATH "0x84:0x04:0xFF86:0x28"
#define TEST_SECONDS 6
/* Test usage codes as the device reads them (written: 1 self test, 2 calibration, 3 abort). */
#define TEST_PASSED 1
#define TEST_ABORTED 4
#define TEST_CALIBRATING 5
#define TEST_NONE 6
#define TEST_SELF_TESTING 7
#define CAUSE_SELF_TEST "5"

typedef struct { char path[40]; char val[80]; char fval[80]; int ranged, min, max; } Entry;
typedef struct { int open; } Handle;

static Entry theEntries[128];
static int theCount;
static pthread_mutex_t theLock = PTHREAD_MUTEX_INITIALIZER;
static char theFile[1024] = "stubs/native/apcusb.values";
static struct timespec theFileTime;
static long theLastSecond = -1;
static long theTestEnd;
static char theSavedDischarging[80], theSavedCause[80];

static long now_seconds(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec;
}

static Entry *find(const char *aPath, int aCreate) {
	for (int i = 0; i < theCount; i++)
		if (strcmp(theEntries[i].path, aPath) == 0) return &theEntries[i];
	if (!aCreate || theCount == 128) return NULL;
	Entry *e = &theEntries[theCount++];
	memset(e, 0, sizeof *e);
	snprintf(e->path, sizeof e->path, "%s", aPath);
	return e;
}

static const char *value_of(const char *aPath) {
	Entry *e = find(aPath, 0);
	return e ? e->val : "";
}

static void put(const char *aPath, const char *aValue) {
	Entry *e = find(aPath, 1);
	if (e) snprintf(e->val, sizeof e->val, "%s", aValue);
}

/* Re-reads the file if it changed: a new usage, or a line whose text changed, sets the value. */
static void reload(int aForce) {
	struct stat st;
	if (stat(theFile, &st) != 0) return;
	if (!aForce && st.st_mtim.tv_sec == theFileTime.tv_sec && st.st_mtim.tv_nsec == theFileTime.tv_nsec) return;
	theFileTime = st.st_mtim;
	FILE *f = fopen(theFile, "r");
	if (!f) return;
	char line[256];
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		char *eq = strchr(line, '=');
		if (line[0] == '#' || !eq) continue;
		*eq = 0;
		char *text = eq + 1, *br = strstr(text, " [");
		Entry *e = find(line, 1);
		if (!e) continue;
		if (br && text[strlen(text) - 1] == ']') {
			*br = 0;
			e->ranged = sscanf(br + 2, "%d,%d", &e->min, &e->max) == 2;
		}
		if (strcmp(e->fval, text) != 0) {
			snprintf(e->fval, sizeof e->fval, "%s", text);
			snprintf(e->val, sizeof e->val, "%s", text);
		}
	}
	fclose(f);
}

static void put_test(int aCode) {
	char code[8];
	snprintf(code, sizeof code, "%d", aCode);
	put(TEST_PATH, code);
}

static void end_test(int aCode) {
	put_test(aCode);
	put(DISCHARGING_PATH, theSavedDischarging);
	put(FAIL_CAUSE_PATH, theSavedCause);
	theTestEnd = 0;
}

/* A number as the device holds it: a usage with a range holds that range (writes are checked against it),
 * any other is 16 bits unsigned, so -1 reads back as 65535. */
static long held(Entry *e, long aNumber) {
	return e->ranged ? aNumber : aNumber & 0xFFFF;
}

/* Brings the simulated UPS up to date: the value file, the delay countdowns, a running test. */
static void tick(void) {
	reload(0);
	long now = now_seconds(), passed = theLastSecond < 0 ? 0 : now - theLastSecond;
	theLastSecond = now;
	static const char *delays[] = { "0x84:0x1C:0x84:0x55", "0x84:0x1C:0x84:0x56", "0x84:0x1C:0x84:0x57" };
	for (int i = 0; passed > 0 && i < 3; i++) {
		Entry *e = find(delays[i], 0);
		long v = e ? atol(e->val) : -1;
		if (v >= 0 && v != held(e, -1)) snprintf(e->val, sizeof e->val, "%ld", held(e, v - passed < 0 ? -1 : v - passed));
	}
	if (theTestEnd && now >= theTestEnd) end_test(TEST_PASSED);
}

/* A TestState write: 1 self test, 2 calibration (both on battery until done), 3 abort, 0 clear. */
static int write_test(int aCommand) {
	if (aCommand == 3) {
		if (theTestEnd) end_test(TEST_ABORTED);
		return 1;
	}
	if (aCommand == 0) {
		if (!theTestEnd) put_test(TEST_NONE);
		return 1;
	}
	if (aCommand != 1 && aCommand != 2) return 0;
	if (!theTestEnd) {
		snprintf(theSavedDischarging, sizeof theSavedDischarging, "%s", value_of(DISCHARGING_PATH));
		snprintf(theSavedCause, sizeof theSavedCause, "%s", value_of(FAIL_CAUSE_PATH));
	}
	put_test(aCommand == 1 ? TEST_SELF_TESTING : TEST_CALIBRATING);
	put(DISCHARGING_PATH, "true");
	if (aCommand == 1) put(FAIL_CAUSE_PATH, CAUSE_SELF_TEST);
	theTestEnd = now_seconds() + TEST_SECONDS;
	return 1;
}

static int present(void) {
	return strcmp(value_of("present"), "false") != 0;
}

JNIEXPORT jint FN(ApcUsb_enumPowerDevicesNative)(JNIEnv *env, jobject self) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get_prop = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, "apcusb.values");
	jstring file = (jstring) (*env)->CallStaticObjectMethod(env, sys, get_prop, name);
	char path[1100], serial[80];
	int count;
	pthread_mutex_lock(&theLock);
	if (file) {
		const char *s = (*env)->GetStringUTFChars(env, file, NULL);
		if (strcmp(s, theFile) != 0) theCount = theTestEnd = 0; /* another file: another UPS */
		snprintf(theFile, sizeof theFile, "%s", s);
		(*env)->ReleaseStringUTFChars(env, file, s);
	}
	reload(1);
	tick();
	count = present();
	snprintf(path, sizeof path, "sim:%s", theFile);
	snprintf(serial, sizeof serial, "%s", value_of(SERIAL_PATH));
	pthread_mutex_unlock(&theLock);
	if (count) {
		jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "addPowerDevice",
				"(Ljava/lang/String;Ljava/lang/String;)V");
		(*env)->CallVoidMethod(env, self, add, (*env)->NewStringUTF(env, path), (*env)->NewStringUTF(env, serial));
	}
	return count;
}

JNIEXPORT jlong FN(UsbUps_create)(JNIEnv *env, jobject self, jstring aPath, jstring aSerial) {
	return (jlong) (intptr_t) calloc(1, sizeof(Handle));
}

/* Closes the handle but keeps its few bytes: after a re-enumeration another thread may still hold it. */
JNIEXPORT void FN(UsbUps_destroy)(JNIEnv *env, jobject self, jlong aHandle) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	pthread_mutex_lock(&theLock);
	if (h) h->open = 0;
	pthread_mutex_unlock(&theLock);
}

JNIEXPORT jboolean FN(UsbUps_openPowerDevice)(JNIEnv *env, jobject self, jlong aHandle) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	pthread_mutex_lock(&theLock);
	tick();
	if (h) h->open = present();
	int open = h && h->open;
	pthread_mutex_unlock(&theLock);
	return open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(UsbUps_closePowerDevice)(JNIEnv *env, jobject self, jlong aHandle) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	pthread_mutex_lock(&theLock);
	int was_open = h && h->open;
	if (h) h->open = 0;
	pthread_mutex_unlock(&theLock);
	return was_open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(UsbUps_isPowerDeviceOpen)(JNIEnv *env, jobject self, jlong aHandle) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	pthread_mutex_lock(&theLock);
	int open = h && h->open;
	pthread_mutex_unlock(&theLock);
	return open ? JNI_TRUE : JNI_FALSE;
}

static jobject boxed(JNIEnv *env, const char *aClass, const char *aSig, jvalue aValue) {
	jclass c = (*env)->FindClass(env, aClass);
	return (*env)->CallStaticObjectMethodA(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", aSig), &aValue);
}

/* Types: 0 String, 1 Integer, 2 Boolean, 3 Integer bit mask; null when the usage has no value. */
JNIEXPORT jobject FN(UsbUps_get)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath, jint aType) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	const char *p = (*env)->GetStringUTFChars(env, aPath, NULL);
	char text[80] = "";
	int found = 0;
	pthread_mutex_lock(&theLock);
	tick();
	Entry *e = find(p, 0);
	if (h && h->open && present() && e && e->val[0]) {
		snprintf(text, sizeof text, "%s", e->val);
		found = 1;
	}
	pthread_mutex_unlock(&theLock);
	(*env)->ReleaseStringUTFChars(env, aPath, p);
	if (!found) return NULL;
	jvalue v;
	char *end;
	switch (aType) {
	case 0:
		return (*env)->NewStringUTF(env, text);
	case 2:
		v.z = strcmp(text, "true") == 0 || strcmp(text, "1") == 0;
		return boxed(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v);
	case 1:
	case 3:
		v.i = (jint) strtol(text, &end, 10);
		return *end ? NULL : boxed(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v);
	}
	return NULL;
}

JNIEXPORT jboolean FN(UsbUps_set)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath, jstring aData, jint aType) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	const char *p = (*env)->GetStringUTFChars(env, aPath, NULL);
	const char *d = (*env)->GetStringUTFChars(env, aData, NULL);
	char *end;
	long n = strtol(d, &end, 10);
	int ok = 0, numeric = *d && !*end;
	pthread_mutex_lock(&theLock);
	tick();
	Entry *e = find(p, 0);
	if (h && h->open && present() && e && (aType == 0 || aType == 2 || numeric) && !(e->ranged && (n < e->min || n > e->max))) {
		if (strcmp(p, TEST_PATH) == 0) {
			ok = write_test((int) n);
		} else {
			if (aType == 1 || aType == 3) snprintf(e->val, sizeof e->val, "%ld", held(e, n));
			else snprintf(e->val, sizeof e->val, "%s", aType == 2 ? (strcmp(d, "true") == 0 ? "true" : "false") : d);
			if (strcmp(p, ID1_PATH) == 0 || strcmp(p, ID2_PATH) == 0) {
				char id[80];
				snprintf(id, sizeof id, "%.4s%.4s", value_of(ID1_PATH), value_of(ID2_PATH));
				put(ID_PATH, id);
			}
			ok = 1;
		}
	}
	pthread_mutex_unlock(&theLock);
	(*env)->ReleaseStringUTFChars(env, aData, d);
	(*env)->ReleaseStringUTFChars(env, aPath, p);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* End 0 gives the minimum, 1 the maximum, as an Integer; null for a usage without a range. */
JNIEXPORT jobject FN(UsbUps_getRange)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath, jint anEnd) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	const char *p = (*env)->GetStringUTFChars(env, aPath, NULL);
	int ranged = 0;
	jvalue v;
	pthread_mutex_lock(&theLock);
	tick();
	Entry *e = find(p, 0);
	if (h && h->open && present() && e && e->ranged) {
		ranged = 1;
		v.i = anEnd == 0 ? e->min : e->max;
	}
	pthread_mutex_unlock(&theLock);
	(*env)->ReleaseStringUTFChars(env, aPath, p);
	return ranged ? boxed(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v) : NULL;
}

/*
 * The MicroLink rows of the serial component's USB path, and the bytes of the wizard's XMODEM transfer
 * over USB. The UPS's MicroLink side is the serial UPS stand-in (MicroLinkUps), reached over the
 * pseudo-terminal that the value file's "microlink=PTY" line names: the bytes written go to it as they
 * are, a row read is one row as it answers (row 0 carries the size of the others), and a byte read is
 * one byte as it comes. Nothing is sent or read while the UPS is closed or unplugged.
 */
static pthread_mutex_t theLinkLock = PTHREAD_MUTEX_INITIALIZER;
static int theLinkFd = -1;
static char theLinkPath[80];
static int theLinkRowSize = 8;

static void close_link(void) {
	if (theLinkFd >= 0) close(theLinkFd);
	theLinkFd = -1;
}

/* Under theLinkLock: the open link to the pseudo-terminal, or -1 (the UPS is closed or unplugged, or no link). */
static int link_fd(jlong aHandle) {
	Handle *h = (Handle *) (intptr_t) aHandle;
	char path[80];
	pthread_mutex_lock(&theLock);
	tick();
	int ok = h && h->open && present();
	snprintf(path, sizeof path, "%s", value_of("microlink"));
	pthread_mutex_unlock(&theLock);
	if (!ok || strcmp(path, theLinkPath) != 0) close_link();
	if (ok && theLinkFd < 0 && path[0]) {
		struct termios t;
		theLinkFd = open(path, O_RDWR | O_NOCTTY);
		if (theLinkFd >= 0 && tcgetattr(theLinkFd, &t) == 0) {
			cfmakeraw(&t);
			tcsetattr(theLinkFd, TCSANOW, &t);
		}
		snprintf(theLinkPath, sizeof theLinkPath, "%s", path);
	}
	return ok ? theLinkFd : -1;
}

static jboolean send_bytes(jlong aHandle, const unsigned char *aBytes, int aLength) {
	int sent = 0;
	pthread_mutex_lock(&theLinkLock);
	int fd = link_fd(aHandle);
	if (fd >= 0) {
		tcflush(fd, TCIFLUSH); /* what is left of an earlier answer */
		for (ssize_t n = 1; sent < aLength && n > 0; sent += n > 0 ? n : 0) n = write(fd, aBytes + sent, aLength - sent);
		if (sent < aLength) close_link();
	}
	pthread_mutex_unlock(&theLinkLock);
	return fd >= 0 && sent == aLength ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(UsbUps_writeSingleByteCommand)(JNIEnv *env, jobject self, jlong aHandle, jbyte aCommand) {
	unsigned char command = (unsigned char) aCommand;
	return send_bytes(aHandle, &command, 1);
}

JNIEXPORT jboolean FN(UsbUps_writeMultiByteMessage)(JNIEnv *env, jobject self, jlong aHandle, jbyteArray aMessage) {
	jsize length = (*env)->GetArrayLength(env, aMessage);
	unsigned char message[length + 1];
	(*env)->GetByteArrayRegion(env, aMessage, 0, length, (jbyte *) message);
	return send_bytes(aHandle, message, length);
}

/* The next byte within aMillis, or -1. */
static int read_byte(int aFd, int aMillis) {
	struct pollfd p = { aFd, POLLIN, 0 };
	unsigned char c;
	return poll(&p, 1, aMillis) == 1 && read(aFd, &c, 1) == 1 ? c : -1;
}

/* A row: its number, its row-size bytes of data, two check bytes; null if none came whole in time. */
JNIEXPORT jobject FN(UsbUps_readMicrolinkRow)(JNIEnv *env, jobject self, jlong aHandle) {
	unsigned char row[260];
	int length = 0, size = 3, c;
	pthread_mutex_lock(&theLinkLock);
	int fd = link_fd(aHandle);
	for (int wait = 1000; fd >= 0 && length < size && (c = read_byte(fd, wait)) >= 0; wait = 100) {
		row[length++] = (unsigned char) c;
		if (length == 3) size = (row[0] == 0 ? (theLinkRowSize = row[2]) : theLinkRowSize) + 3;
	}
	pthread_mutex_unlock(&theLinkLock);
	if (length < size) return NULL;
	jbyteArray bytes = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, bytes, 0, length, (jbyte *) row);
	jclass buffer = (*env)->FindClass(env, "java/nio/ByteBuffer");
	return (*env)->CallStaticObjectMethod(env, buffer,
			(*env)->GetStaticMethodID(env, buffer, "wrap", "([B)Ljava/nio/ByteBuffer;"), bytes);
}

/* The next byte that the UPS's MicroLink side sends within aMillis, as it comes (XMODEM's answers); -1 if none. */
JNIEXPORT jint FN(UsbUps_readByte)(JNIEnv *env, jobject self, jlong aHandle, jint aMillis) {
	pthread_mutex_lock(&theLinkLock);
	int fd = link_fd(aHandle);
	int c = fd >= 0 ? read_byte(fd, aMillis) : -1;
	pthread_mutex_unlock(&theLinkLock);
	return c;
}
