// Stand-in for Minecraft's ObjectiveCriteria: what an objective counts (the dummy criterion), enough for alvemex.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy");
    private final String name;

    public ObjectiveCriteria(String name) { this.name = name; }

    public enum RenderType { INTEGER, HEARTS }
}
