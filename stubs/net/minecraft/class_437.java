// Stand-in for the game's screen (Screen): a title and its buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public final class_2561 title;
    public final List<class_4185> children = new ArrayList<>();
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    protected void method_25426() {
    }

    /**
     * Only adds the button to children, the list GameClient numbers for clicks; the game also
     * registers it for drawing and selection.
     */
    protected <T extends class_4185> T method_37063(T button) {
        children.add(button);
        return button;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }
}
