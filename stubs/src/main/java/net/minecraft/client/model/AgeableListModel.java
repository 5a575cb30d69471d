// Stand-in for Minecraft's AgeableListModel: only the members VerseWorks calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Baby scales and offsets are fixed here; Minecraft's AgeableListModel takes them from
        // constructor arguments.
        poseStack.pushPose();
        if (young) {
            poseStack.scale(0.75F, 0.75F, 0.75F);
            poseStack.translate(0.0F, 1.0F, 0.0F);
        }
        headParts().forEach(part -> part.render(poseStack, buffer, packedLight, packedOverlay, color));
        poseStack.popPose();
        poseStack.pushPose();
        if (young) {
            poseStack.scale(0.5F, 0.5F, 0.5F);
            poseStack.translate(0.0F, 1.5F, 0.0F);
        }
        bodyParts().forEach(part -> part.render(poseStack, buffer, packedLight, packedOverlay, color));
        poseStack.popPose();
    }

    protected abstract Iterable<ModelPart> headParts();

    protected abstract Iterable<ModelPart> bodyParts();
}
