// Stand-in for Minecraft's PlayerRenderer: the player (default or slim) model and its layers, enough for alvemex.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityModelSet models, boolean slim) {
        super(new PlayerModel<>(models.m_171103_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim));
    }
}
