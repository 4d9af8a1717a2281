// Stand-in for the game's client (MinecraftClient): its world, local player, open screen and the game
// thread's task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    // The game thread; the stand-in client sets it to the thread that loads the mods.
    public Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    // Opens a screen in a window of 854 by 480, or with null closes the open one.
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.field_22789 = 854;
            screen.field_22790 = 480;
            screen.children.clear();
            screen.method_25426();
        }
    }

    // Runs the task now on the game thread; from another thread it waits for the game thread's next runTasks.
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    // The game thread's turn at the queued tasks, once a frame.
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
