/*
 * Turns the boundary coordinates produced by BoundaryBuilder into an Android Path or into nested
 * iteration over segments. subPaths holds x,y float pairs for every sub path back to back, and
 * subPathsLengths gives each sub path's share of that buffer. When flat is set, segments are
 * two-point lines; otherwise they are four-point cubic Bézier curves. Each iterator walks the
 * buffer with its own running offset and copies every segment into a static array that is reused.
 * createPath consumes this iteration, emitting one moveTo per sub path and then a lineTo or
 * cubicTo per segment.
 */
package com.renreria.ink.boundary;

import android.graphics.Path;
import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.util.Iterator;

/**
 * Provide access to bounding paths of curves and stroke circles. Boundaries are made of
 * blocks of path points (which usually creates polygon or curve).
 * Boundary object can be iterated to access all path points
 */
public class Boundary implements Iterable<Iterable<PointF[]>> {

    /**
     * Shared by every Boundary and every cubic iterator: each next() overwrites these four points
     * and returns this same array, so a caller must copy any values it wants to keep.
     */
    private static PointF[] curve = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};

    /**
     * Follows the same reuse rule as curve, but holds the two end points of a flat segment.
     */
    private static PointF[] line = new PointF[]{new PointF(), new PointF()};

    /**
     * The read offset is kept in the iterators rather than in this buffer, and each read sets the
     * buffer position back to 0.
     */
    private FloatBuffer subPaths;

    /**
     * Counts are in floats, not points, and appear in the same order as the data in subPaths.
     */
    private int[] subPathsLengths;

    private boolean flat;

    Boundary(FloatBuffer subPaths, int[] subPathsLengths, boolean flat) {
        this.subPaths = subPaths;
        this.subPathsLengths = subPathsLengths;
        this.flat = flat;
    }

    public Path createPath() {
        return flat ? createFlatPath() : createCubicBezierPath();
    }

    @Override
    public Iterator<Iterable<PointF[]>> iterator() {
        return flat ? flatIterator() : cubicBezierIterator();
    }

    private Path createCubicBezierPath() {
        Path path = new Path();
        // Only the first segment of a sub path triggers moveTo. Each later segment's point[0]
        // equals the previous end point, so the path stays continuous without it.
        for (Iterable<PointF[]> subPath : this) {
            boolean moved = true;
            for (PointF[] point : subPath) {
                if (moved) {
                    moved = false;
                    path.moveTo(point[0].x, point[0].y);
                }
                path.cubicTo(point[1].x, point[1].y, point[2].x, point[2].y, point[3].x, point[3].y);
            }
        }
        return path;
    }

    private Path createFlatPath() {
        Path path = new Path();
        for (Iterable<PointF[]> subPath : this) {
            boolean moved = true;
            for (PointF[] point : subPath) {
                if (moved) {
                    moved = false;
                    path.moveTo(point[0].x, point[0].y);
                }
                path.lineTo(point[1].x, point[1].y);
            }
        }
        return path;
    }

    private Iterator<Iterable<PointF[]>> cubicBezierIterator() {
        return new Iterator<Iterable<PointF[]>>() {

            // Starts at -1 so the first next() selects sub path 0; with an empty lengths array,
            // hasNext is false at once.
            private int index = -1;

            // This float offset is shared by every inner iterator and advances only as segments
            // are read. Each sub path must therefore be iterated fully, and in order, for the next
            // one to start at its own data.
            private int position = 0;

            @Override
            public boolean hasNext() {
                return index < subPathsLengths.length - 1;
            }

            @Override
            public Iterable<PointF[]> next() {
                index++;
                return new Iterable<PointF[]>() {
                    @Override
                    public Iterator<PointF[]> iterator() {
                        return new Iterator<PointF[]>() {

                            private int innerIndex = 0;

                            @Override
                            public boolean hasNext() {
                                // A length of zero yields no segments, so nothing is added to the
                                // path for that sub path.
                                return innerIndex < subPathsLengths[index];
                            }

                            @Override
                            public PointF[] next() {
                                // consecutive segments share their end/start point
                                if (innerIndex > 0) {
                                    // Example: a sub path of 14 floats (7 points) first reads
                                    // floats 0–7. The next call steps back to float 6 and reads
                                    // 6–13, innerIndex reaches 14, and iteration stops after two
                                    // curves.
                                    position -= 2;
                                    innerIndex -= 2;
                                }
                                subPaths.position(position);
                                for (PointF point : curve) {
                                    point.x = subPaths.get();
                                    point.y = subPaths.get();
                                }
                                position += curve.length * 2;
                                innerIndex += curve.length * 2;
                                // The buffer's own position is reset here because the real offset
                                // lives in position.
                                subPaths.position(0);
                                return curve;
                            }

                            @Override
                            public void remove() {
                                throw new UnsupportedOperationException();
                            }
                        };
                    }
                };
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private Iterator<Iterable<PointF[]>> flatIterator() {
        return new Iterator<Iterable<PointF[]>>() {

            private int index = -1;

            private int position = 0;

            @Override
            public boolean hasNext() {
                return index < subPathsLengths.length - 1;
            }

            @Override
            public Iterable<PointF[]> next() {
                index++;
                return new Iterable<PointF[]>() {
                    @Override
                    public Iterator<PointF[]> iterator() {
                        return new Iterator<PointF[]>() {

                            private int innerIndex = 0;

                            @Override
                            public boolean hasNext() {
                                return innerIndex < subPathsLengths[index];
                            }

                            @Override
                            public PointF[] next() {
                                // consecutive segments share their end/start point
                                if (innerIndex > 0) {
                                    // Example: a sub path of 6 floats (3 points) reads floats 0–3
                                    // and then 2–5, stopping when innerIndex reaches 6.
                                    position -= 2;
                                    innerIndex -= 2;
                                }
                                subPaths.position(position);
                                for (PointF point : line) {
                                    point.x = subPaths.get();
                                    point.y = subPaths.get();
                                }
                                position += line.length * 2;
                                innerIndex += line.length * 2;
                                subPaths.position(0);
                                return line;
                            }

                            @Override
                            public void remove() {
                                throw new UnsupportedOperationException();
                            }
                        };
                    }
                };
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

}
