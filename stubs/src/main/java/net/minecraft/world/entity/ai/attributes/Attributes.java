// Stand-in for Minecraft's Attributes: only the members VerseWorks calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Holder<Attribute> FLYING_SPEED = register("generic.flying_speed", 0.4D, 0.0D, 1024.0D);

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        // Holder.direct gives an unregistered holder, while Minecraft registers each attribute in
        // its built-in registry.
        return Holder.direct(new RangedAttribute("attribute.name." + name, defaultValue, min, max));
    }
}
