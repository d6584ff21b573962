package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Mob: a target and the sight cache, which serverAiStep clears first. */
public abstract class Mob extends LivingEntity implements Leashable {
    private final Sensing sensing;
    private LivingEntity target;
    private boolean aggressive;
    private boolean noAi;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.sensing = new Sensing(this);
    }

    public Sensing getSensing() { return sensing; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) { target = t; }
    public boolean isAggressive() { return aggressive; }

    @Override
    public Entity getLeashHolder() { return leashHolder; }

    @Override
    public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }

    @Override
    protected void serverAiStep() {
        sensing.tick();
        if (noAi) return;
        // No goal selectors, navigation or look control run here, unlike Minecraft.
        customServerAiStep();
    }

    protected void customServerAiStep() {}
}
