// Stand-in for the game's text (Text): a text is a class_5250 with its parts.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_2561 method_30163(String text) {
        return method_43470(text);
    }

    class_5250 method_27661();

    String getString();
}
