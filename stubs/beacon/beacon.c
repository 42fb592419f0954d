/*
 * Stand-in for the native library "beacon" (libbeacon.so), which the agent loads through
 * PlatformWin32 and DRWin32. The real library is native code for another system; this one
 * answers the calls that the agent's jobs make from plain-text files on this machine:
 * - the registry file that $BEACON_REGISTRY names: a [beacon] section (eventlog, systemdisk,
 *   record, company, companyurl) and one section a module (agent ... baseurl in the order of
 *   Platform's APID_* ids, and flags); relative paths are taken from the registry's folder;
 * - the crash record file that the registry names: its sections are the dump's groups and its
 *   name=value lines their values; the [Key] section gives the crash's key.
 * Built by the Maven build with gcc into target/libbeacon.so.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/statvfs.h>
#include <time.h>

#define MAX_ENTRIES 512

typedef struct { char *sec, *name, *val; } entry;
typedef struct { char *buf; entry e[MAX_ENTRIES]; int n; } ini;

static const char *rgszApid[] = { "agent", "module", "smtp", "smtpuser", "http", "httpuser",
	"type", "config", "kb", "bugs", "baseurl" };
static const char *rgszKey[] = { "Application", "Exception Code", "Exception Address", "Check Sum", "Version" };

static int ini_load(ini *f, const char *path)
{
	FILE *fp = path ? fopen(path, "rb") : NULL;
	char *sec = "", *line, *save, *eq;
	long size;

	f->n = 0;
	if (!fp)
		return 0;
	fseek(fp, 0, SEEK_END); size = ftell(fp); rewind(fp);
	f->buf = malloc(size + 1);
	f->buf[fread(f->buf, 1, size, fp)] = 0;
	fclose(fp);

	for (line = strtok_r(f->buf, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save))
	{
		if (*line == '#')
			continue;
		if (*line == '[')
		{
			if ((eq = strchr(line, ']')))
				*eq = 0;
			sec = line + 1;
		}
		else if ((eq = strchr(line, '=')) && f->n < MAX_ENTRIES)
		{
			*eq = 0;
			f->e[f->n].sec = sec; f->e[f->n].name = line; f->e[f->n++].val = eq + 1;
		}
	}
	return 1;
}

static const char *ini_get(ini *f, const char *sec, const char *name)
{
	int i;
	for (i = 0; i < f->n; i++)
		if (!strcmp(f->e[i].sec, sec) && (!name || !strcmp(f->e[i].name, name)))
			return f->e[i].val;
	return NULL;
}

static int reg_load(ini *f)
{
	return ini_load(f, getenv("BEACON_REGISTRY"));
}

/* a path named by the registry, taken from the registry's folder when relative */
static void reg_path(ini *f, const char *name, char *out, size_t n)
{
	const char *reg = getenv("BEACON_REGISTRY"), *rel = ini_get(f, "beacon", name);
	const char *slash = strrchr(reg, '/');

	if (!rel)
		*out = 0;
	else if (*rel == '/' || !slash)
		snprintf(out, n, "%s", rel);
	else
		snprintf(out, n, "%.*s/%s", (int)(slash - reg), reg, rel);
}

static int record_load(ini *rec)
{
	ini reg;
	char path[PATH_MAX];
	int ok = 0;

	rec->buf = NULL;
	if (reg_load(&reg))
	{
		reg_path(&reg, "record", path, sizeof(path));
		ok = ini_load(rec, path);
		free(reg.buf);
	}
	return ok;
}

static jstring reg_string(JNIEnv *env, const char *name)
{
	ini reg;
	const char *val;
	jstring s;

	if (!reg_load(&reg))
		return (*env)->NewStringUTF(env, "");
	val = ini_get(&reg, "beacon", name);
	s = (*env)->NewStringUTF(env, val ? val : "");
	free(reg.buf);
	return s;
}

static jbyteArray bytes(JNIEnv *env, const char *sz)
{
	jbyteArray rg = (*env)->NewByteArray(env, strlen(sz));
	(*env)->SetByteArrayRegion(env, rg, 0, strlen(sz), (const jbyte *)sz);
	return rg;
}

static void set_int(JNIEnv *env, jintArray rg, long long n)
{
	jint v = n > INT_MAX ? INT_MAX : (jint)n;
	(*env)->SetIntArrayRegion(env, rg, 0, 1, &v);
}

JNIEXPORT jboolean JNICALL Java_BlackBox_PlatformWin32_00024PlatformWin32Stubs_GetApplicationInformation
	(JNIEnv *env, jclass cls, jstring module, jobjectArray keys, jintArray info)
{
	ini reg;
	const char *szModule = (*env)->GetStringUTFChars(env, module, NULL);
	const char *val;
	jboolean ret = JNI_FALSE;
	int i;

	if (reg_load(&reg))
	{
		if (ini_get(&reg, szModule, NULL))
		{
			for (i = 0; i < 11; i++)
			{
				val = ini_get(&reg, szModule, rgszApid[i]);
				(*env)->SetObjectArrayElement(env, keys, i, (*env)->NewStringUTF(env, val ? val : ""));
			}
			val = ini_get(&reg, szModule, "flags");
			set_int(env, info, val ? atoi(val) : 0);
			ret = JNI_TRUE;
		}
		free(reg.buf);
	}
	(*env)->ReleaseStringUTFChars(env, module, szModule);
	return ret;
}

JNIEXPORT jboolean JNICALL Java_BlackBox_PlatformWin32_00024PlatformWin32Stubs_QueryRegisterCrash
	(JNIEnv *env, jclass cls, jstring module)
{
	ini reg;
	const char *szModule = (*env)->GetStringUTFChars(env, module, NULL);
	jboolean ret = JNI_FALSE;

	if (reg_load(&reg))
	{
		ret = ini_get(&reg, szModule, NULL) != NULL;
		free(reg.buf);
	}
	(*env)->ReleaseStringUTFChars(env, module, szModule);
	return ret;
}

/* free and total RAM, free and total virtual memory, free system disk (KiB), memory load (%) */
JNIEXPORT jboolean JNICALL Java_BlackBox_PlatformWin32_00024PlatformWin32Stubs_GetSystemInformation
	(JNIEnv *env, jclass cls, jintArray ramFree, jintArray ramTotal, jintArray virtFree,
	 jintArray virtTotal, jintArray diskFree, jintArray load)
{
	ini reg;
	FILE *fp = fopen("/proc/meminfo", "r");
	char line[256], disk[PATH_MAX];
	long long n, avail = 0, total = 0, swapFree = 0, swapTotal = 0;
	struct statvfs vfs;

	if (!fp || !reg_load(&reg))
	{
		if (fp)
			fclose(fp);
		return JNI_FALSE;
	}
	while (fgets(line, sizeof(line), fp))
	{
		if (sscanf(line, "MemAvailable: %lld", &n) == 1) avail = n;
		else if (sscanf(line, "MemTotal: %lld", &n) == 1) total = n;
		else if (sscanf(line, "SwapFree: %lld", &n) == 1) swapFree = n;
		else if (sscanf(line, "SwapTotal: %lld", &n) == 1) swapTotal = n;
	}
	fclose(fp);

	reg_path(&reg, "systemdisk", disk, sizeof(disk));
	free(reg.buf);
	if (statvfs(*disk ? disk : "/", &vfs) != 0 || total == 0)
		return JNI_FALSE;

	set_int(env, ramFree, avail);
	set_int(env, ramTotal, total);
	set_int(env, virtFree, avail + swapFree);
	set_int(env, virtTotal, total + swapTotal);
	set_int(env, diskFree, (long long)vfs.f_bavail * vfs.f_frsize / 1024);
	set_int(env, load, 100 - avail * 100 / total);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_BlackBox_PlatformWin32_00024PlatformWin32Stubs_WriteErrorLog
	(JNIEnv *env, jclass cls, jstring msg)
{
	ini reg;
	char path[PATH_MAX], stamp[32];
	const char *szMsg;
	time_t t = time(NULL);
	FILE *fp;

	if (!reg_load(&reg))
		return JNI_FALSE;
	reg_path(&reg, "eventlog", path, sizeof(path));
	free(reg.buf);
	if (!*path || !(fp = fopen(path, "a")))
		return JNI_FALSE;

	strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", localtime(&t));
	szMsg = (*env)->GetStringUTFChars(env, msg, NULL);
	fprintf(fp, "%s %s\n", stamp, szMsg);
	(*env)->ReleaseStringUTFChars(env, msg, szMsg);
	return fclose(fp) == 0;
}

JNIEXPORT jboolean JNICALL Java_BlackBox_DRWin32_00024DRWin32Stubs_RetrieveKey
	(JNIEnv *env, jclass cls, jobjectArray keys)
{
	ini rec;
	const char *val;
	int i;

	if (!record_load(&rec))
		return JNI_FALSE;
	for (i = 0; i < 5; i++)
	{
		val = ini_get(&rec, "Key", rgszKey[i]);
		(*env)->SetObjectArrayElement(env, keys, i, (*env)->NewStringUTF(env, val ? val : ""));
	}
	free(rec.buf);
	return JNI_TRUE;
}

/* streams the record through o's BeginGroup, BeginValue and Stream, a group a section */
JNIEXPORT jboolean JNICALL Java_BlackBox_DRWin32_00024DRWin32Stubs_StartStream
	(JNIEnv *env, jclass cls, jobject o)
{
	ini rec;
	jclass oc = (*env)->GetObjectClass(env, o);
	jmethodID beginGroup = (*env)->GetMethodID(env, oc, "BeginGroup", "([BI)Z");
	jmethodID beginValue = (*env)->GetMethodID(env, oc, "BeginValue", "([BI)Z");
	jmethodID stream = (*env)->GetMethodID(env, oc, "Stream", "([B)Z");
	int i, j;

	if (!beginGroup || !beginValue || !stream || !record_load(&rec))
		return JNI_FALSE;
	for (i = 0; i < rec.n && !(*env)->ExceptionCheck(env); i = j)
	{
		for (j = i; j < rec.n && rec.e[j].sec == rec.e[i].sec; j++)
			;
		(*env)->CallBooleanMethod(env, o, beginGroup, bytes(env, rec.e[i].sec), j - i);
		for (; i < j; i++)
		{
			(*env)->CallBooleanMethod(env, o, beginValue, bytes(env, rec.e[i].name), (jint)strlen(rec.e[i].val));
			(*env)->CallBooleanMethod(env, o, stream, bytes(env, rec.e[i].val));
		}
	}
	free(rec.buf);
	return !(*env)->ExceptionCheck(env);
}

JNIEXPORT jboolean JNICALL Java_BlackBox_DRWin32_00024DRWin32Stubs_Stop
	(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_BlackBox_DRWin32_00024DRWin32Stubs_GetCompany
	(JNIEnv *env, jclass cls)
{
	return reg_string(env, "company");
}

JNIEXPORT jstring JNICALL Java_BlackBox_DRWin32_00024DRWin32Stubs_GetCompanyURL
	(JNIEnv *env, jclass cls)
{
	return reg_string(env, "companyurl");
}
