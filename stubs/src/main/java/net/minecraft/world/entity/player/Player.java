// Stand-in for Minecraft's Player: only the members VerseWorks calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    // Stand-in extra: the game mode that isCreative/isSpectator read (ServerPlayer.setGameMode writes it).
    protected GameType gameType = GameType.SURVIVAL;

    // Stand-in signature: the real constructor also takes a GameProfile.
    public Player(Level level, BlockPos pos, float yRot) {
        super(EntityType.PLAYER, level);
        this.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.1D);
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Blocks every source in these modes; the game still lets damage that bypasses
        // invulnerability, such as the void, through.
        if (this.isCreative() || this.isSpectator()) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
    }
}
