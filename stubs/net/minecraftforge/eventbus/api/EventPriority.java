// Stand-in for Forge's EventPriority: listener order, first to last, enough for alvemex.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
