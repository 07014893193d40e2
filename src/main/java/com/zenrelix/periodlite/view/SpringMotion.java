/*
 * Steps a damped spring toward a target by time integration. Callers set position and target with
 * a timestamp, then call update with later times and read getPosition until isAtRest.
 */
package com.zenrelix.periodlite.view;

public class SpringMotion {

    private float target;
    private float position;
    private float velocity;
    private float stiffness;
    private float damping;
    private long lastTime;

    public SpringMotion(float stiffness, float dampingRatio) {
        this.stiffness = stiffness;
        // 2·ζ·√k with unit mass, so a dampingRatio of 1 is critical damping; stiffness 100 and
        // ratio 1 give 20.
        damping = (float) (2 * dampingRatio * Math.sqrt(stiffness));
    }

    public float getPosition() {
        return position;
    }

    public boolean isAtRest() {
        // Both speed and distance to target must be under 0.01.
        boolean atRestVelocity = Math.abs(velocity) < 0.01f;
        boolean atRestTarget = Math.abs(target - position) < 0.01f;
        return atRestVelocity && atRestTarget;
    }

    public void setPosition(float pos, long now) {
        position = pos;
        lastTime = now;
    }

    public void setTarget(float val, long now) {
        target = val;
        lastTime = now;
    }

    // damped spring step; the time step is capped at 50 ms
    public void update(long now) {
        float dt = ((float) Math.min(now - lastTime, 50)) / 1000.0f;
        // Velocity is updated first, and its new value moves the position (semi-implicit Euler).
        velocity += (((-stiffness) * (position - target)) - damping * velocity) * dt;
        position += velocity * dt;
        lastTime = now;
    }
}
