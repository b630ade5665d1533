// Stand-in for Minecraft's EquipmentSlot: hand and armour slots, enough for alvemex.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
