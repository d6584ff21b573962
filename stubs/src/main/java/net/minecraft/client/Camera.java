package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's Camera: a position and a rotation. The rotation turns the view's
 * forward axis (-Z) to where the camera looks; yaw 0 looks south (+Z), positive pitch looks down.
 */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot, yRot;

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        float deg = (float) (Math.PI / 180.0);
        rotation.rotationYXZ((float) Math.PI - yRot * deg, -xRot * deg, 0f);
    }
}
