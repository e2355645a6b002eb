/*
 * Stand-in for libmedia-handle.so, the app's native ffmpeg library, which can't be had.
 * FFmpegCmd.handle(String[]) runs Debian's ffmpeg program with the given arguments
 * (cmd[0] is "ffmpeg"), waits for it, and returns its exit status.
 */
#include <fcntl.h>
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_com_ixvolix_mediadownloader_ffmpeg_FFmpegCmd_handle(JNIEnv *env, jclass cls, jobjectArray cmd)
{
    jsize n = (*env)->GetArrayLength(env, cmd);
    char **argv = calloc(n + 3, sizeof(char *));
    int k = 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmd, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[k++] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        /* -y: overwrite the output rather than wait on a prompt. */
        if (i == 0) argv[k++] = strdup("-y");
    }
    pid_t pid = fork();
    if (pid == 0) {
        /* ffmpeg reads keys from stdin; give it none, so the JVM's stdin stays untouched. */
        int devnull = open("/dev/null", O_RDONLY);
        if (devnull >= 0) dup2(devnull, 0);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    int status = -1;
    if (pid > 0) waitpid(pid, &status, 0);
    for (int i = 0; i < k; i++) free(argv[i]);
    free(argv);
    if (pid < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}
