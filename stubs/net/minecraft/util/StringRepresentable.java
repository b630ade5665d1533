// Stand-in for Minecraft's StringRepresentable: values with a serialized name, enough for alvemex.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
