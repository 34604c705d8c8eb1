package com.renreria.ink.boundary;

import com.renreria.ink.WILLLoader;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * BoundaryBuilder is used to calculate offset boundary from path or list of paths.
 *
 * <p>
 * You can specify following parameters of the offset path:
 *
 * <ul>
 *     <li> first and last parameter of the path (values between 0.0 and 1.0)
 *     <li> fixed tangent angle between start point and start segment line (in radians)
 * </ul>
 *
 * BoundaryBuilder can be used for calculating boundaries of more paths at once by
 * calling {@link #addPath} for each subpath.
 *
 * Boundary is calculated by calling {@link #getBoundary()} or
 * {@link #getBoundary(boolean)} methods. Second option will generate flattened
 * (polygon version) of the boundary.
 * </p>
 */
public class BoundaryBuilder {

    /**
     * Native object from nativeInitialize; it is passed to every native call and released in
     * finalize.
     */
    public long handle;

    /**
     * Cached copies for the getters; the native side holds the values actually used.
     */
    private float curveFittingTolerance;

    private float flatteningTolerance;

    public BoundaryBuilder() {
        // Class initialization has already loaded the library through the static block.
        handle = nativeInitialize();
    }

    public void setFlatteningTolerance(float flatteningTolerance) {
        this.flatteningTolerance = flatteningTolerance;
        nativeSetFlatteningTolerance(handle, flatteningTolerance);
    }

    public void setCurveFittingTolerance(float curveFittingTolerance) {
        this.curveFittingTolerance = curveFittingTolerance;
        nativeSetCurveFittingTolerance(handle, curveFittingTolerance);
    }

    /**
     * Add path to builder. BoundaryBuilder can be called more times and one call is considered
     * as single sub path.
     *
     * @param path list of x,y points and rotations
     * @param offset offset in path buffer
     * @param count number of path points
     * @param tangentAngle fixed angle between starting point and starting segment line (in radians)
     * @param t0 first parameter - <0.f, 1.0f>
     * @param t1 second parameter - <0.f, 1.0f>
     */
    public void addPath(FloatBuffer path, int offset, int count, float tangentAngle, float t0, float t1) {
        nativeAddPath(handle, path, offset, count, tangentAngle, t0, t1);
    }

    /**
     * Add path to builder. BoundaryBuilder can be called more times and one call is considered
     * as single sub path.
     *
     * @param path list of x,y points and rotations
     * @param offset offset in path buffer
     * @param count number of path points
     * @param t0 first parameter - <0.f, 1.0f>
     * @param t1 second parameter - <0.f, 1.0f>
     */
    public void addPath(FloatBuffer path, int offset, int count, float t0, float t1) {
        // NaN is passed when no fixed tangent angle is given.
        addPath(path, offset, count, Float.NaN, t0, t1);
    }

    /**
     * Add path to builder. BoundaryBuilder can be called more times and one call is considered
     * as single sub path.
     *
     * @param path list of x,y points and rotations
     * @param offset offset in path buffer
     * @param count number of path points
     * @param tangentAngle fixed angle between starting point and starting segment line (in radians)
     */
    public void addPath(FloatBuffer path, int offset, int count, float tangentAngle) {
        // 0 and 1 cover the whole path.
        addPath(path, offset, count, tangentAngle, 0, 1);
    }

    /**
     * Add path to builder. BoundaryBuilder can be called more times and one call is considered
     * as single sub path.
     *
     * @param path list of x,y points and rotations
     * @param offset offset in path buffer
     * @param count number of path points
     */
    public void addPath(FloatBuffer path, int offset, int count) {
        addPath(path, offset, count, Float.NaN);
    }

    /**
     * Once all path/s where added then calling getBoundary will calculate
     * boundary and return it as {@link Boundary} object.
     *
     * @return boundary object
     */
    public Boundary getBoundary() {
        return getBoundary(false);
    }

    /**
     * Once all path/s where added then calling getBoundary will calculate
     * boundary and return it as {@link Boundary} object.
     *
     * @param flat if true then boundary is returned as series of points
     * @return boundary object
     */
    public Boundary getBoundary(boolean flat) {
        // Must run before nativeFillBoundary: it returns the float count of each subpath, and
        // those counts size the buffer that is filled next.
        int[] subPathsLengths = nativeCalculateBoundary(handle, flat);
        int totalSize = 0;
        for (int l : subPathsLengths) {
            totalSize += l;
        }
        // One buffer holds all subpaths; for example, lengths {20, 8} give 28 floats.
        FloatBuffer subPaths = Utils.createNativeFloatBufferBySize(totalSize);
        nativeFillBoundary(handle, subPaths);
        return new Boundary(subPaths, subPathsLengths, flat);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native object when this builder is collected; the handle is not used after
        // this.
        nativeFinalize(handle);
    }

    private native long nativeInitialize();

    private native void nativeSetFlatteningTolerance(long handle, float flatteningTolerance);

    private native void nativeSetCurveFittingTolerance(long handle, float curveFittingTolerance);

    private native void nativeAddPath(long handle, FloatBuffer path, int offset, int size, float tangentAngle, float t0, float t1);

    private native int[] nativeCalculateBoundary(long handle, boolean flat);

    private native void nativeFillBoundary(long handle, FloatBuffer buffer);

    private native void nativeFinalize(long handle);

    public float getCurveFittingTolerance() {
        return curveFittingTolerance;
    }

    public float getFlatteningTolerance() {
        return flatteningTolerance;
    }

    static {
        // Runs on first use of this class, so WILLLoader.setLibraryPath must be called before that
        // to take effect.
        WILLLoader.loadLibrary();
    }

}
