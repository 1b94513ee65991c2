#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

/* What a walk looks for: the three scans, plus plain size summing for getDirSize. */
enum kind { JUNK, SPACE, APK, DIR_SIZE };

/*
 * One scan. nativeCreateScan* allocates it and nativeStartScan* frees it when the walk ends,
 * so a cancel must come before or during the start call, never after it.
 */
struct scan {
    enum kind kind;
    int max_level;          /* deepest folder level entered; the root is level 0 */
    atomic_int cancelled;   /* set by nativeCancelScan*, possibly from another thread */
    int stop;               /* a Java exception is pending: make no more Java calls */
    JNIEnv *env;
    jobject callback;
    jmethodID on_found;
    jlong total;            /* DIR_SIZE only */
    char path[PATH_MAX];    /* the root, extended in place while walking */
};

/* Copies a Java string into buf (PATH_MAX bytes); returns 0 and leaves "" when it can't. */
static int get_path(JNIEnv *env, jstring str, char *buf)
{
    const char *utf = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
    int ok = utf && strlen(utf) < PATH_MAX;

    buf[0] = '\0';
    if (ok)
        strcpy(buf, utf);
    if (utf)
        (*env)->ReleaseStringUTFChars(env, str, utf);
    return ok;
}

static int ends_with(const char *name, const char *suffix, int ignore_case)
{
    size_t n = strlen(name), m = strlen(suffix);

    if (n < m)
        return 0;
    return ignore_case ? !strcasecmp(name + n - m, suffix) : !strcmp(name + n - m, suffix);
}

static int matches(const struct scan *s, const char *name, int in_cache)
{
    switch (s->kind) {
    case JUNK:
        return in_cache || ends_with(name, ".tmp", 0) || ends_with(name, ".log", 0);
    case APK:
        return ends_with(name, ".apk", 1);
    default:
        return 1;
    }
}

/* Reports the regular file now at s->path. */
static void found(struct scan *s, jlong size)
{
    JNIEnv *env = s->env;
    jstring path;

    if (s->kind == DIR_SIZE) {
        s->total += size;
        return;
    }
    path = (*env)->NewStringUTF(env, s->path);
    if (path) {
        (*env)->CallVoidMethod(env, s->callback, s->on_found, path, size);
        (*env)->DeleteLocalRef(env, path);
    }
    if ((*env)->ExceptionCheck(env))
        s->stop = 1;
}

/*
 * Walks the folder at s->path (len bytes long) at the given level. Entries are lstat'ed, so
 * symbolic links are neither followed nor counted. in_cache: some folder on the way down,
 * below the root, is named "cache" or ".cache".
 */
static void walk(struct scan *s, size_t len, int level, int in_cache)
{
    DIR *dir;
    struct dirent *e;
    struct stat st;
    size_t sep, n;

    if (level > s->max_level || !(dir = opendir(s->path)))
        return;
    sep = s->path[len - 1] != '/';  /* the root may end in '/' */
    while (!s->stop && !atomic_load(&s->cancelled) && (e = readdir(dir))) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, ".."))
            continue;
        n = strlen(e->d_name);
        if (len + sep + n >= sizeof s->path)
            continue;  /* path too long to open anyway */
        if (sep)
            s->path[len] = '/';
        memcpy(s->path + len + sep, e->d_name, n + 1);
        if (lstat(s->path, &st) != 0)
            continue;
        if (S_ISDIR(st.st_mode))
            walk(s, len + sep + n, level + 1,
                 in_cache || !strcmp(e->d_name, "cache") || !strcmp(e->d_name, ".cache"));
        else if (S_ISREG(st.st_mode) && matches(s, e->d_name, in_cache))
            found(s, st.st_size);
    }
    closedir(dir);
    s->path[len] = '\0';
}

static jlong create_scan(JNIEnv *env, jstring root, jint flags, enum kind kind)
{
    struct scan *s = calloc(1, sizeof *s);

    if (!s)
        return 0;
    s->kind = kind;
    s->max_level = flags;
    get_path(env, root, s->path);  /* a path too long stays "" and finds nothing */
    if ((*env)->ExceptionCheck(env)) {
        free(s);
        return 0;
    }
    return (jlong)(intptr_t)s;
}

/* Walks on the calling thread, calls onFinish once unless an exception is pending, frees s. */
static void start_scan(JNIEnv *env, jlong handle, jobject callback)
{
    struct scan *s = handle > 0 ? (struct scan *)(intptr_t)handle : NULL;
    jclass cls = callback ? (*env)->GetObjectClass(env, callback) : NULL;
    jmethodID on_finish = cls ? (*env)->GetMethodID(env, cls, "onFinish", "()V") : NULL;

    if (s && on_finish)
        s->on_found = (*env)->GetMethodID(env, cls, "onFound", "(Ljava/lang/String;J)V");
    if (s && s->on_found) {
        s->env = env;
        s->callback = callback;
        walk(s, strlen(s->path), 0, 0);
    }
    if (on_finish && !(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, callback, on_finish);
    free(s);
}

static void cancel_scan(jlong handle)
{
    if (handle > 0)
        atomic_store(&((struct scan *)(intptr_t)handle)->cancelled, 1);
}

JNIEXPORT jlong JNICALL
Java_com_oh_clean_NativeUtils_nativeGetFileSize(JNIEnv *env, jobject thiz, jstring path)
{
    char buf[PATH_MAX];
    struct stat st;

    return get_path(env, path, buf) && stat(buf, &st) == 0 ? st.st_size : 0;
}

JNIEXPORT jlong JNICALL
Java_com_oh_clean_NativeUtils_nativeGetDirSize(JNIEnv *env, jobject thiz, jstring path)
{
    struct scan s = { .kind = DIR_SIZE, .max_level = INT_MAX };

    if (get_path(env, path, s.path))
        walk(&s, strlen(s.path), 0, 0);
    return s.total;
}

/* The create, start and cancel entry points of one kind of scan. */
#define SCAN_FUNCTIONS(name, kind) \
JNIEXPORT jlong JNICALL \
Java_com_oh_clean_NativeUtils_nativeCreateScan##name(JNIEnv *env, jobject thiz, jstring root, jint flags) \
{ \
    return create_scan(env, root, flags, kind); \
} \
JNIEXPORT void JNICALL \
Java_com_oh_clean_NativeUtils_nativeStartScan##name(JNIEnv *env, jobject thiz, jlong handle, jobject callback) \
{ \
    start_scan(env, handle, callback); \
} \
JNIEXPORT void JNICALL \
Java_com_oh_clean_NativeUtils_nativeCancelScan##name(JNIEnv *env, jobject thiz, jlong handle) \
{ \
    cancel_scan(handle); \
}

SCAN_FUNCTIONS(JunkFile, JUNK)
SCAN_FUNCTIONS(Space, SPACE)
SCAN_FUNCTIONS(Apk, APK)

