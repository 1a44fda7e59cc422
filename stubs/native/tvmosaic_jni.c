/*
 * Stand-in for the native TV server core (libtvmosaic_jni) that the live flavour runs on the
 * device: DVBLinkServer's native methods, driven by UsbMonitorService. It is a device/server
 * core, not rebuilt: it keeps the core's state (tuner layer initialized, core initialized,
 * started, standby, the USB tuners added, the Plus markers passed) and answers from it. The
 * server the core would serve on 127.0.0.1:9270 is the TV server stand-in (stubs/server).
 *
 * The USB devices it accepts as tuners are listed in the system property tvmosaic.tuners
 * ("vendor:product,..." in decimal or 0x hex). Once the core is initialized it writes its state
 * to <db_path>/database/core.txt (the folder comes with private.zip), one line each:
 * "started N", "standby N", "device vendor product id fd name", "plus marker".
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ITEMS 16
#define MAX_TEXT 256

struct device { int vendor, product, id, fd; char name[MAX_TEXT]; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int tuners_up, core_up, started, standby;
static char db_path[MAX_TEXT];
static struct device devices[MAX_ITEMS];
static int device_count;
static char markers[MAX_ITEMS][MAX_TEXT];
static int marker_count;

static void text(JNIEnv *env, jstring s, char *out)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	snprintf(out, MAX_TEXT, "%s", c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

/* called with the lock held; false when the state file can't be written */
static int save(void)
{
	char path[MAX_TEXT + 32];
	FILE *f;
	int i;
	if (!core_up)
		return 1;
	snprintf(path, sizeof path, "%s/database/core.txt", db_path);
	if (!(f = fopen(path, "w")))
		return 0;
	fprintf(f, "started %d\nstandby %d\n", started, standby);
	for (i = 0; i < device_count; i++)
		fprintf(f, "device %d %d %d %d %s\n", devices[i].vendor, devices[i].product, devices[i].id,
			devices[i].fd, devices[i].name);
	for (i = 0; i < marker_count; i++)
		fprintf(f, "plus %s\n", markers[i]);
	fclose(f);
	return 1;
}

static int is_tuner(JNIEnv *env, int vendor, int product)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "tvmosaic.tuners"));
	char list[MAX_TEXT], *p = list, *end;
	text(env, value, list);
	while (*p) {
		long v = strtol(p, &end, 0), d;
		if (*end != ':')
			break;
		d = strtol(end + 1, &p, 0);
		if (v == vendor && d == product)
			return 1;
		if (*p == ',')
			p++;
	}
	return 0;
}

static int find_device(int id)
{
	int i;
	for (i = 0; i < device_count; i++)
		if (devices[i].id == id)
			return i;
	return -1;
}

/* sets *flag to value and saves the state when cond holds; returns cond */
static jboolean change(int *flag, int value, int cond)
{
	pthread_mutex_lock(&lock);
	if (cond) {
		*flag = value;
		save();
	}
	pthread_mutex_unlock(&lock);
	return cond ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_onetvInitialize(JNIEnv *env, jclass cls)
{
	return change(&tuners_up, 1, 1);
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_onetvCleanup(JNIEnv *env, jclass cls)
{
	change(&device_count, 0, 1);
	return change(&tuners_up, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_onetvProbeDevice(JNIEnv *env, jclass cls,
	jint vendor, jint product)
{
	return tuners_up && is_tuner(env, vendor, product);
}

/* the app opens the device and hands over its file descriptor */
JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_onetvAddDevice(JNIEnv *env, jclass cls,
	jint vendor, jint product, jint id, jstring name, jint fd)
{
	int ok = is_tuner(env, vendor, product) && fcntl(fd, F_GETFD) != -1;
	pthread_mutex_lock(&lock);
	ok = ok && tuners_up && find_device(id) < 0 && device_count < MAX_ITEMS;
	if (ok) {
		struct device *d = &devices[device_count++];
		d->vendor = vendor;
		d->product = product;
		d->id = id;
		d->fd = fd;
		text(env, name, d->name);
		save();
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_onetvRemoveDevice(JNIEnv *env, jclass cls,
	jint vendor, jint product, jint id, jstring name)
{
	int i;
	pthread_mutex_lock(&lock);
	i = find_device(id);
	if (i >= 0) {
		devices[i] = devices[--device_count];
		save();
	}
	pthread_mutex_unlock(&lock);
	return i >= 0;
}

/* fails when the state can't be written under db_path */
JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreInitialize(JNIEnv *env, jclass cls,
	jstring db, jstring temp)
{
	int ok;
	pthread_mutex_lock(&lock);
	text(env, db, db_path);
	core_up = 1;
	ok = core_up = db && temp && save();
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreCleanup(JNIEnv *env, jclass cls)
{
	change(&started, 0, 1);
	change(&standby, 0, 1);
	return change(&core_up, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreStart(JNIEnv *env, jclass cls)
{
	return change(&started, 1, core_up);
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreStop(JNIEnv *env, jclass cls)
{
	change(&standby, 0, 1);
	return change(&started, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreStandby(JNIEnv *env, jclass cls)
{
	return change(&standby, 1, started);
}

JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreResume(JNIEnv *env, jclass cls)
{
	return change(&standby, 0, started);
}

/* true while the core runs */
JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexCoreCheck(JNIEnv *env, jclass cls)
{
	return started;
}

/* a Plus marker, kept once however often it is passed */
JNIEXPORT jboolean JNICALL Java_com_bravara_tvmosaic_DVBLinkServer_dvblexApl(JNIEnv *env, jclass cls, jstring marker)
{
	char m[MAX_TEXT];
	int i, ok;
	text(env, marker, m);
	pthread_mutex_lock(&lock);
	for (i = 0; i < marker_count && strcmp(markers[i], m); i++)
		;
	ok = m[0] && (i < marker_count || marker_count < MAX_ITEMS);
	if (ok && i == marker_count) {
		strcpy(markers[marker_count++], m);
		save();
	}
	pthread_mutex_unlock(&lock);
	return ok;
}
