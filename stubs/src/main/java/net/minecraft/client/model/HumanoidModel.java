// Stand-in for Minecraft's HumanoidModel: only the members VerseWorks calls.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        // ageInTicks is ignored, so the arms never idle-bob as bobModelPart makes them do in
        // Minecraft.
        float phase = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(phase + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(phase) * limbSwingAmount;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = (float) Math.cos(phase) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(phase + Math.PI) * 1.4F * limbSwingAmount;
        if (attackTime > 0.0F) {
            rightArm.xRot -= (float) Math.sin(attackTime * Math.PI) * 1.2F;
        }
        // Crouching only tilts the body here; Minecraft's also lowers the head and arms and moves
        // the legs back.
        body.xRot = crouching ? 0.5F : 0.0F;
        hat.copyFrom(head);
    }
}
