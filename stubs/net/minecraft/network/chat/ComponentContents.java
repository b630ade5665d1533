// Stand-in for Minecraft's ComponentContents: the own text of a component (literal or translated), enough for alvemex.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() {
        public <T> Optional<T> m_213724_(FormattedText.ContentConsumer<T> c) { return Optional.empty(); }
        public <T> Optional<T> m_213874_(FormattedText.StyledContentConsumer<T> c, Style s) { return Optional.empty(); }
        public String toString() { return "empty"; }
    };

    <T> Optional<T> m_213724_(FormattedText.ContentConsumer<T> consumer);
    <T> Optional<T> m_213874_(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
