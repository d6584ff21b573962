package com.talhanation.smallships.world.entity.projectile;

/** Stand-in for com.talhanation.smallships.world.entity.projectile.AbstractCannonBall. */
public class AbstractCannonBall {
}
