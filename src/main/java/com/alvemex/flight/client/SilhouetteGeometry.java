/*
 * Screen-space geometry for drawing outlines, in pixel units. project maps clip-space vertices to
 * pixels and returns null for any vertex it cannot use. hull turns each set of projected points
 * into a convex polygon. exposed takes such a list of hulls and returns the parts of one segment
 * that no other hull covers. thickness sizes strokes by screen height, and visibleBounds culls
 * boxes that are off screen or too large.
 */
package com.alvemex.flight.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SilhouetteGeometry {
    /**
     * One tolerance in pixels, shared by point deduplication, the hull turn test and the minimum
     * interval and gap lengths.
     */
    private static final float EPS = 1.0e-3F;

    private SilhouetteGeometry() {}

    record Point(float x, float y, float depth) {
        Point toward(Point other, float alpha) {
            return new Point(x + (other.x - x) * alpha, y + (other.y - y) * alpha,
                    depth + (other.depth - depth) * alpha);
        }

        Point move(float dx, float dy) {
            return new Point(x + dx, y + dy, depth);
        }

        boolean finite() {
            return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(depth);
        }
    }

    record Range(float first, float last) {}

    static Point project(float x, float y, float depth, float w, int width, int height) {
        // A null result means the vertex is unusable: w at or below 0.14, depth outside [-w, w],
        // or a non-finite result. Example: x = 0.5, w = 2, width = 800 gives (0.25 + 1) * 400 =
        // 500 px.
        if (w <= 0.14F || depth < -w || depth > w || !Float.isFinite(w)) return null;
        float scale = 1.0F / w;
        Point projected = new Point((x * scale + 1.0F) * width * 0.5F,
                (y * scale + 1.0F) * height * 0.5F, depth * scale);
        return projected.finite() ? projected : null;
    }

    /**
     * Monotone chain: sorted points build a lower chain and then an upper chain. Only turns with a
     * cross product above EPS are kept, so collinear points drop out and the winding is the one
     * inHull's sign test expects.
     */
    static List<Point> hull(List<Point> input) {
        ArrayList<Point> points = new ArrayList<>(input);
        points.removeIf(point -> !point.finite());
        points.sort(Comparator.comparingDouble(Point::x).thenComparingDouble(Point::y)
                .thenComparingDouble(Point::depth));
        ArrayList<Point> unique = new ArrayList<>(points.size());
        for (Point point : points) {
            // Each point is compared only with the last point kept after sorting, so runs within
            // EPS in both x and y collapse to one point; depth is ignored.
            if (unique.isEmpty() || Math.abs(point.x - unique.get(unique.size() - 1).x) > EPS
                    || Math.abs(point.y - unique.get(unique.size() - 1).y) > EPS) unique.add(point);
        }
        int count = unique.size();
        if (count < 3) return List.of();
        ArrayList<Point> hull = new ArrayList<>(count * 2);
        for (Point point : unique) append(hull, point, 0);
        // mark is the end of the lower chain, so popping for the upper chain never removes
        // lower-chain points.
        int mark = hull.size() - 1;
        for (int index = count - 2; index >= 0; --index) append(hull, unique.get(index), mark);
        // The upper chain ends back at the first point, which is already the first entry.
        hull.remove(hull.size() - 1);
        // Input that is nearly collinear collapses to two points and yields an empty hull.
        return hull.size() >= 3 ? List.copyOf(hull) : List.of();
    }

    private static void append(ArrayList<Point> hull, Point point, int mark) {
        // Pops while the last turn is not strictly convex beyond EPS.
        while (hull.size() > mark + 1 && cross(hull.get(hull.size() - 2),
                hull.get(hull.size() - 1), point) <= EPS) {
            hull.remove(hull.size() - 1);
        }
        hull.add(point);
    }

    static float cross(Point origin, Point left, Point right) {
        return (left.x - origin.x) * (right.y - origin.y)
                - (left.y - origin.y) * (right.x - origin.x);
    }

    /**
     * home is skipped by reference, so the segment's own hull must be the same list instance that
     * is in hulls. Hidden intervals are sorted by start and swept with a cursor, which merges
     * overlaps. Example: hidden [0.2, 0.5] and [0.4, 0.7] give visible [0, 0.2] and [0.7, 1].
     */
    static List<Range> exposed(Point start, Point end, List<List<Point>> hulls, List<Point> home) {
        ArrayList<Range> hidden = new ArrayList<>();
        for (List<Point> hull : hulls) {
            if (hull == home) continue;
            Range overlap = inHull(start, end, hull);
            if (overlap != null) hidden.add(overlap);
        }
        if (hidden.isEmpty()) return List.of(new Range(0.0F, 1.0F));
        hidden.sort(Comparator.comparingDouble(Range::first));
        float cursor = 0.0F;
        ArrayList<Range> visible = new ArrayList<>();
        for (Range range : hidden) {
            // Gaps no longer than EPS are not emitted.
            if (range.first > cursor + EPS) visible.add(new Range(cursor, range.first));
            cursor = Math.max(cursor, range.last);
        }
        // A tail shorter than 0.001 is dropped.
        if (cursor < 0.999F) visible.add(new Range(cursor, 1.0F));
        return visible;
    }

    /**
     * Clips the segment parameter t to the inside of each edge's half-plane. Because cross divided
     * by the edge length is a signed distance, subtracting 0.45 * edge requires a point to be 0.45
     * px inside the edge. Returns null when the segment is fully outside or the interval shrinks
     * below EPS.
     */
    private static Range inHull(Point start, Point end, List<Point> hull) {
        float first = 0.0F;
        float last = 1.0F;
        for (int index = 0; index < hull.size(); ++index) {
            Point a = hull.get(index);
            Point b = hull.get((index + 1) % hull.size());
            float edge = (float) Math.hypot(b.x - a.x, b.y - a.y);
            if (edge < EPS) continue;
            float left = cross(a, b, start) - 0.45F * edge;
            float right = cross(a, b, end) - 0.45F * edge;
            if (left < 0.0F && right < 0.0F) return null;
            if (left >= 0.0F && right >= 0.0F) continue;
            // This is where the segment crosses the inset edge. Example: left = -1 and right = 3
            // give 0.25; since start is outside, first rises to 0.25.
            float fraction = left / (left - right);
            if (left < 0.0F) first = Math.max(first, fraction);
            else last = Math.min(last, fraction);
            if (last - first < EPS) return null;
        }
        return new Range(first, last);
    }

    static float thickness(float radius, int height) {
        // scale is height / 1080 clamped to [0.6, 2]. Example: height 1080 and radius 100 give
        // 6.1, which lies inside the [1.8, 20] bounds.
        float scale = Math.max(0.6F, Math.min(2.0F, height / 1080.0F));
        return Math.max(1.8F * scale,
                Math.min(20.0F * scale, radius * 0.061F));
    }

    /**
     * Allows a 32 px margin on each side and rejects boxes wider or taller than 1.6 times the
     * screen.
     */
    static boolean visibleBounds(float left, float right, float top, float bottom, int width, int height) {
        return right >= -32.0F && left <= width + 32 && bottom >= -32.0F
                && top <= height + 32 && right - left < width * 1.6F
                && bottom - top < height * 1.6F;
    }
}
