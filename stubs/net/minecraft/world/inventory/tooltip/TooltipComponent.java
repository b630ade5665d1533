// Stand-in for Minecraft's TooltipComponent: extra tooltip content beside text lines, enough for alvemex.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
