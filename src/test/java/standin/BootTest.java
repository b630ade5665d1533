package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BootTest {
    @Test
    void bootsTheModAndRegistersItsContent() throws Exception {
        String boot = String.join("\n", Launch.boot());
        assertTrue(boot.contains("146 items"), boot);
        assertTrue(boot.contains("8 menus, 3 recipe types"), boot);
        assertTrue(boot.contains("5 creative tabs"), boot);
        assertTrue(boot.contains("alvemex:main"), boot);
        List<String> out = Launch.run("chat hello world");
        assertTrue(out.contains("chat: hello world"), out.toString());
    }
}
