/*
 * Stand-in for the maker's native library NativeSupport (not available): only the four
 * zalritia.dm.deviceapi.SharedMemoryNativeInterface functions, for Linux. A segment is a
 * System V shared memory segment found by its key; the "Win" variant maps a POSIX shared memory
 * object named after the path. A handle is the address of a small record, -1 when nothing was
 * mapped.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/ipc.h>
#include <sys/shm.h>
#include <sys/mman.h>

typedef struct {
	void *address;
	jint capacity;
	int shmid; /* -1 for a POSIX mapping */
} Segment;

static jlong toHandle(void *address, jint capacity, int shmid)
{
	Segment *segment = malloc(sizeof(Segment));
	if (segment == NULL) {
		return -1;
	}
	segment->address = address;
	segment->capacity = capacity;
	segment->shmid = shmid;
	return (jlong)(intptr_t)segment;
}

JNIEXPORT jlong JNICALL Java_zalritia_dm_deviceapi_SharedMemoryNativeInterface_connectSharedMemoryMacLinux
	(JNIEnv *env, jclass cls, jint key, jint capacity)
{
	int shmid = shmget((key_t)key, (size_t)capacity, IPC_CREAT | 0666);
	if (shmid < 0) {
		return -1;
	}
	void *address = shmat(shmid, NULL, 0);
	if (address == (void *)-1) {
		return -1;
	}
	return toHandle(address, capacity, shmid);
}

JNIEXPORT jlong JNICALL Java_zalritia_dm_deviceapi_SharedMemoryNativeInterface_connectSharedMemoryWin
	(JNIEnv *env, jclass cls, jstring path, jint capacity)
{
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	char name[256] = "/";
	strncat(name, chars, sizeof(name) - 2);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	for (char *c = name + 1; *c; c++) {
		if (*c == '/' || *c == '\\') {
			*c = '_';
		}
	}
	int fd = shm_open(name, O_CREAT | O_RDWR, 0666);
	if (fd < 0) {
		return -1;
	}
	void *address = MAP_FAILED;
	if (ftruncate(fd, capacity) == 0) {
		address = mmap(NULL, (size_t)capacity, PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0);
	}
	close(fd);
	if (address == MAP_FAILED) {
		return -1;
	}
	return toHandle(address, capacity, -1);
}

JNIEXPORT jobject JNICALL Java_zalritia_dm_deviceapi_SharedMemoryNativeInterface_retrieveSharedMemoryDirectByteBuffer
	(JNIEnv *env, jclass cls, jlong handle)
{
	if (handle == -1 || handle == 0) {
		return NULL;
	}
	Segment *segment = (Segment *)(intptr_t)handle;
	return (*env)->NewDirectByteBuffer(env, segment->address, segment->capacity);
}

/*
 * Unmaps the segment; the segment itself stays, so a client still attached keeps talking to the
 * next server that connects by the same key. The record is kept, so a second release of the
 * same handle does nothing.
 */
JNIEXPORT jboolean JNICALL Java_zalritia_dm_deviceapi_SharedMemoryNativeInterface_releaseSharedMemory
	(JNIEnv *env, jclass cls, jlong handle)
{
	Segment *segment = (Segment *)(intptr_t)handle;
	if (handle == -1 || handle == 0 || segment->address == NULL) {
		return JNI_FALSE;
	}
	int result = segment->shmid >= 0 ? shmdt(segment->address) : munmap(segment->address, (size_t)segment->capacity);
	segment->address = NULL;
	return result == 0 ? JNI_TRUE : JNI_FALSE;
}
