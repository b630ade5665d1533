/*
 * Keeps a trail of knots in a deque, appended once per tick and aged out after LIFETIME ticks. A
 * large jump or a stall resets the trail. curve filters knots to the frame time, optionally
 * appends the live head and cuts corners. opacity fades each knot by its age.
 */
package com.alvemex.flight.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

final class WakePath {
    static final int LIFETIME = 36;
    static final double STEP = 0.065;
    static final double MAX_GAP = 3.30;

    private final ArrayDeque<Knot> points = new ArrayDeque<>(LIFETIME + 3);

    record Knot(double x, double y, double z, double tick, float strength, float sideX, float sideZ) {
        double distance(Knot other) {
            double dx = other.x - x, dy = other.y - y, dz = other.z - z;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        Knot toward(Knot other, double fraction) {
            return new Knot(x + (other.x - x) * fraction, y + (other.y - y) * fraction,
                z + (other.z - z) * fraction, tick + (other.tick - tick) * fraction,
                (float) (strength + (other.strength - strength) * fraction),
                (float) (sideX + (other.sideX - sideX) * fraction),
                (float) (sideZ + (other.sideZ - sideZ) * fraction));
        }
    }

    void clear() {
        points.clear();
    }

    boolean empty() {
        // True with fewer than two knots, since no segment can be drawn.
        return points.size() < 2;
    }

    void tick(int tick, boolean broken, Knot anchor) {
        if (broken) clear();
        while (!points.isEmpty() && points.getFirst().tick < tick - LIFETIME) points.removeFirst();
        // Null or weak anchors are skipped; a broken trail was already cleared.
        if (anchor == null || anchor.strength < 0.10F || broken) return;

        Knot last = points.peekLast();
        if (last != null) {
            double distance = anchor.distance(last);
            // A jump over MAX_GAP or a stall over 3 ticks starts a new trail, so no segment
            // bridges it. Anchors closer than STEP are dropped.
            if (distance > MAX_GAP || anchor.tick - last.tick > 3.0) clear();
            else if (distance < STEP) return;
        }
        points.addLast(anchor);
        if (points.size() > LIFETIME + 2) points.removeFirst();
    }

    List<Knot> curve(double now, Knot head) {
        if (points.isEmpty()) return List.of();
        ArrayList<Knot> sampled = new ArrayList<>(points.size() + 1);
        // Keeps knots that are not in the future and are younger than LIFETIME + 0.5.
        for (Knot point : points) if (point.tick <= now && now - point.tick < LIFETIME + 0.5) sampled.add(point);
        if (head != null && !sampled.isEmpty()) {
            Knot newest = sampled.get(sampled.size() - 1);
            double distance = head.distance(newest);
            // The head joins only when it is recent, within 2.05 ticks, and lies between 0.014 and
            // MAX_GAP away.
            if (head.tick - newest.tick <= 2.05 && distance > 0.014 && distance < MAX_GAP) sampled.add(head);
        }
        if (sampled.size() < 2) return List.of();

        // Corner cutting: each segment contributes points at 27% and 73%, and both endpoints stay.
        // Example: 3 knots become 6.
        ArrayList<Knot> smooth = new ArrayList<>(sampled.size() * 2);
        smooth.add(sampled.get(0));
        for (int index = 1; index < sampled.size(); ++index) {
            Knot a = sampled.get(index - 1), b = sampled.get(index);
            smooth.add(a.toward(b, 0.27));
            smooth.add(a.toward(b, 0.73));
        }
        smooth.add(sampled.get(sampled.size() - 1));
        return smooth;
    }

    static float opacity(Knot knot, double now) {
        // Example: an age of 18 ticks gives fresh 0.5, and the smoothstep of 0.5 is 0.5, so
        // opacity is half the strength.
        float fresh = FlightKinematics.unit((float) (1.0 - (now - knot.tick) / LIFETIME));
        return knot.strength * fresh * fresh * (3.0F - 2.0F * fresh);
    }
}
