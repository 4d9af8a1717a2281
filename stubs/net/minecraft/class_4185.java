// Stand-in for the game's button (ButtonWidget): a label, a place and the action a press runs.
package net.minecraft;

public class class_4185 {
    public class_2561 message;
    public int x, y, width, height;
    private final PressAction action;

    private class_4185(class_2561 message, PressAction action) {
        this.message = message;
        this.action = action;
    }

    /**
     * Unlike the game's builder, which makes a new button on each build, this builder holds one
     * button from the start, so every build returns that same button.
     */
    public static Builder method_46430(class_2561 message, PressAction action) {
        return new Builder(new class_4185(message, action));
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void press() {
        action.onPress(this);
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static class Builder {
        private final class_4185 button;

        private Builder(class_4185 button) {
            this.button = button;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return button;
        }
    }
}
