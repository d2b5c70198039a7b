/*
 * Plain stand-in for the native PelbeNix runtime library, which is not available here; it is not
 * the real runtime. It keeps no objects of its own: the handle it gives for a JVM object is that
 * object's JVM handle, and it serves each object as the struct that the JVM's serializer writes
 * for it.
 */
#include <stdint.h>

typedef void *(*serializer_t)(int32_t kind, int32_t count, const int64_t *handles);

static serializer_t serializer;

/* Keeps the JVM's serializer upcall. */
void set_serializer(serializer_t jvm_serializer) {
    serializer = jvm_serializer;
}

/* The runtime's handle for a JVM object is the JVM handle itself. */
int64_t register_object(int32_t kind, int64_t jvm_handle) {
    (void) kind;
    return jvm_handle;
}

/* Returns count structs of the kind's layout, back to back, as the serializer writes them. */
void *request_objects(int32_t kind, int32_t count, const int64_t *lib_handles) {
    return serializer(kind, count, lib_handles);
}
