/*
 * Tracks one scalar that eases toward a clamped target, one step per update call. update saves the
 * previous value and speed, then advances both in closed form with exp(-stiffness) as the per-step
 * decay. at(partial) re-evaluates the same solution from that saved state for a fraction of a
 * step. reset jumps every field to a clamped value with zero speed, which discards all motion
 * history.
 */
package com.alvemex.flight.client;

/**
 * Critically damped spring for one flight response. The integrated state lets adjacent partial ticks
 * be interpolated while the result stays clamped to the curve's range.
 */
final class FlightCurve {

    private final float stiffness;
    private final float low;
    private final float high;

    /**
     * last and lastSpeed hold the state at the start of the latest update; at() depends on them,
     * so update writes them before changing value and speed.
     */
    private float last;
    private float speed;
    private float lastSpeed;
    private float value;
    private float target;

    FlightCurve(float stiffness, float low, float high, float start) {
        this.stiffness = stiffness;
        this.low = low;
        this.high = high;
        reset(start);
    }

    void reset(float input) {
        float clamped = FlightKinematics.clamp(input, this.low, this.high);
        this.value = clamped;
        this.last = clamped;
        this.target = clamped;
        this.speed = 0.0F;
        this.lastSpeed = 0.0F;
    }

    void update(float input) {
        this.target = FlightKinematics.clamp(input, this.low, this.high);
        this.last = this.value;
        this.lastSpeed = this.speed;
        float delta = this.last - this.target;
        // With delta as the offset from target, middle is the linear coefficient, so value =
        // target + (delta + middle*t)*exp(-stiffness*t) at t = 1.
        float middle = this.lastSpeed + this.stiffness * delta;
        float damp = (float) Math.exp(-this.stiffness);
        this.value = FlightKinematics.clamp(this.target + (delta + middle) * damp, this.low, this.high);
        this.speed = (this.lastSpeed - this.stiffness * middle) * damp;
        // Speed still pushing into a bound after clamping is dropped, so later steps do not keep
        // driving into the clamp.
        if ((this.value == this.low && this.speed < 0.0F) || (this.value == this.high && this.speed > 0.0F)) {
            this.speed = 0.0F;
        }
        if (Math.abs(this.value - this.target) < 1.0E-4F && Math.abs(this.speed) < 1.0E-4F) {
            this.value = this.target;
            this.speed = 0.0F;
        }
    }

    float now() {
        return this.value;
    }

    float at(float partial) {
        // The endpoints return last and value as stored, so a fraction of 1 matches update
        // exactly, including the clamp and the snap.
        if (partial <= 0.0F) return this.last;
        if (partial >= 1.0F) return this.value;
        float a = this.last - this.target;
        float damp = (float) Math.exp(-this.stiffness * partial);
        float result = this.target + (a + (this.lastSpeed + this.stiffness * a) * partial) * damp;
        return FlightKinematics.clamp(result, this.low, this.high);
    }
}
