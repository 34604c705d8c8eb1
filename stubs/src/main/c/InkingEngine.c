/*
 * Stand-in for the renderer's native library (libInkingEngine), which WILLLoader loads: the
 * natives of com.renreria.ink.boundary.BoundaryBuilder. A path is a run of points of three floats
 * (x, y, width); its boundary is a disc at each point and a quadrilateral joining each pair of
 * neighbours, all wound the same way, so that a non-zero fill of the boundary paints the stroke.
 * Curved boundaries are cubic Bezier segments (straight edges as straight cubics); flat ones are
 * polygons. Start and end parameters (t0, t1) and the tangent angle are not used: the app always
 * asks for the whole path.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define STRIDE 3

typedef struct {
    float *points;
    int count, capacity;   /* points */
    int *ends;             /* end (in points) of each added path */
    int paths, pathCapacity;
    float flattening, curveFitting;
    float *out;            /* last calculated boundary */
    int outSize, outCapacity;
    int *lengths;          /* floats of each subpath */
    int subpaths, lengthCapacity;
} Builder;

static void *grow(void *p, int *capacity, int needed, size_t item) {
    if (needed <= *capacity) return p;
    while (*capacity < needed) *capacity = *capacity ? *capacity * 2 : 64;
    return realloc(p, (size_t) *capacity * item);
}

static void emit(Builder *b, float x, float y) {
    b->out = grow(b->out, &b->outCapacity, b->outSize + 2, sizeof(float));
    b->out[b->outSize++] = x;
    b->out[b->outSize++] = y;
}

static void beginSubpath(Builder *b) {
    b->lengths = grow(b->lengths, &b->lengthCapacity, b->subpaths + 1, sizeof(int));
    b->lengths[b->subpaths++] = b->outSize;
}

static void endSubpath(Builder *b) {
    b->lengths[b->subpaths - 1] = b->outSize - b->lengths[b->subpaths - 1];
}

static void disc(Builder *b, float cx, float cy, float r, int flat) {
    beginSubpath(b);
    if (flat) {
        float tolerance = b->flattening > 0 ? b->flattening : 0.25f;
        int n = tolerance < r ? (int) ceil(M_PI / acos(1 - tolerance / r)) : 8;
        if (n < 8) n = 8;
        if (n > 64) n = 64;
        for (int i = 0; i <= n; i++) {
            double a = 2 * M_PI * (i % n) / n;
            emit(b, cx + r * (float) cos(a), cy + r * (float) sin(a));
        }
    } else {
        const float k = 0.5522847498f * r;
        emit(b, cx + r, cy);
        for (int q = 0; q < 4; q++) {
            double a0 = q * M_PI / 2, a1 = (q + 1) * M_PI / 2;
            float s0 = (float) sin(a0), c0 = (float) cos(a0), s1 = (float) sin(a1), c1 = (float) cos(a1);
            emit(b, cx + r * c0 - k * s0, cy + r * s0 + k * c0);
            emit(b, cx + r * c1 + k * s1, cy + r * s1 - k * c1);
            emit(b, cx + r * c1, cy + r * s1);
        }
    }
    endSubpath(b);
}

static void edge(Builder *b, float x0, float y0, float x1, float y1, int flat) {
    if (flat) {
        emit(b, x1, y1);
    } else {
        emit(b, x0 + (x1 - x0) / 3, y0 + (y1 - y0) / 3);
        emit(b, x0 + 2 * (x1 - x0) / 3, y0 + 2 * (y1 - y0) / 3);
        emit(b, x1, y1);
    }
}

static void quad(Builder *b, const float *p, const float *q, int flat) {
    float dx = q[0] - p[0], dy = q[1] - p[1];
    float length = sqrtf(dx * dx + dy * dy);
    if (length <= 0) return;
    float nx = -dy / length, ny = dx / length;
    float r0 = p[2] / 2, r1 = q[2] / 2;
    float v[4][2] = {{p[0] - nx * r0, p[1] - ny * r0}, {q[0] - nx * r1, q[1] - ny * r1},
                     {q[0] + nx * r1, q[1] + ny * r1}, {p[0] + nx * r0, p[1] + ny * r0}};
    beginSubpath(b);
    emit(b, v[0][0], v[0][1]);
    for (int i = 0; i < 4; i++) {
        edge(b, v[i][0], v[i][1], v[(i + 1) % 4][0], v[(i + 1) % 4][1], flat);
    }
    endSubpath(b);
}

JNIEXPORT jlong JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeInitialize(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Builder));
}

JNIEXPORT void JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeSetFlatteningTolerance(JNIEnv *env, jobject self, jlong handle, jfloat tolerance) {
    ((Builder *) (intptr_t) handle)->flattening = tolerance;
}

JNIEXPORT void JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeSetCurveFittingTolerance(JNIEnv *env, jobject self, jlong handle, jfloat tolerance) {
    ((Builder *) (intptr_t) handle)->curveFitting = tolerance;
}

/* offset is in floats, size in points. */
JNIEXPORT void JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeAddPath(JNIEnv *env, jobject self, jlong handle, jobject path,
        jint offset, jint size, jfloat tangentAngle, jfloat t0, jfloat t1) {
    Builder *b = (Builder *) (intptr_t) handle;
    float *data = (*env)->GetDirectBufferAddress(env, path);
    if (data == NULL || offset < 0 || size < 0 || (offset + (jlong) size * STRIDE) > (*env)->GetDirectBufferCapacity(env, path)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "Path must be a direct buffer holding the points");
        return;
    }
    b->points = grow(b->points, &b->capacity, (b->count + size) * STRIDE, sizeof(float));
    memcpy(b->points + b->count * STRIDE, data + offset, (size_t) size * STRIDE * sizeof(float));
    b->count += size;
    b->ends = grow(b->ends, &b->pathCapacity, b->paths + 1, sizeof(int));
    b->ends[b->paths++] = b->count;
}

JNIEXPORT jintArray JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeCalculateBoundary(JNIEnv *env, jobject self, jlong handle, jboolean flat) {
    Builder *b = (Builder *) (intptr_t) handle;
    b->outSize = 0;
    b->subpaths = 0;
    int start = 0;
    for (int p = 0; p < b->paths; p++) {
        for (int i = start; i < b->ends[p]; i++) {
            const float *point = b->points + i * STRIDE;
            if (point[2] > 0) disc(b, point[0], point[1], point[2] / 2, flat);
            if (i > start) quad(b, point - STRIDE, point, flat);
        }
        start = b->ends[p];
    }
    jintArray lengths = (*env)->NewIntArray(env, b->subpaths);
    (*env)->SetIntArrayRegion(env, lengths, 0, b->subpaths, b->lengths);
    return lengths;
}

JNIEXPORT void JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeFillBoundary(JNIEnv *env, jobject self, jlong handle, jobject buffer) {
    Builder *b = (Builder *) (intptr_t) handle;
    float *data = (*env)->GetDirectBufferAddress(env, buffer);
    if (data != NULL && (*env)->GetDirectBufferCapacity(env, buffer) >= b->outSize) {
        memcpy(data, b->out, (size_t) b->outSize * sizeof(float));
    }
}

JNIEXPORT void JNICALL Java_com_renreria_ink_boundary_BoundaryBuilder_nativeFinalize(JNIEnv *env, jobject self, jlong handle) {
    Builder *b = (Builder *) (intptr_t) handle;
    if (b != NULL) {
        free(b->points);
        free(b->ends);
        free(b->out);
        free(b->lengths);
        free(b);
    }
}
