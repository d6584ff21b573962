package net.minecraft.world.entity;

/** Stand-in for Minecraft's WalkAnimationState: limb swing speed and position. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public float speed() { return speed; }

    public void setSpeed(float s) { speed = s; }

    public void update(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }
}
