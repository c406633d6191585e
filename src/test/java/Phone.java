import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real Main MIDlet in MicroEmulator headless, in-process, presses the phone's keys and
 * reads the game through the MIDP types and reflection (its classes live in the emulator's loader).
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Canvas game;

    private Phone() {
    }

    /** A fresh MIDlet with an empty record store. */
    public static MIDlet start() {
        Headless.main(new String[]{"--rms", "memory", "Main"});
        return waitMidlet();
    }

    /** Starts the MIDlet again in the same emulator, so the record store is kept. */
    public static MIDlet restart() {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old);
        return waitMidlet();
    }

    /** Ends the MIDlet as the phone does, so its loop thread stops. */
    public static void stop() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    private static MIDlet waitMidlet() {
        game = null;
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && Display.getDisplay(midlet()).getCurrent() != null);
        game = (Canvas) Display.getDisplay(midlet()).getCurrent();
        waitFor(() -> !(Boolean) get(game, "paused"));
        return midlet();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The game's screen, also while another screen hides it. */
    public static Canvas screen() {
        return game;
    }

    public static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    public static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** A press the loop acts on once. */
    public static void tap(int key) {
        press(key);
        release(key);
        waitTicks(2);
    }

    /** Holds key until the condition holds (or fails after the bound), then lets it go. */
    public static void hold(int key, BooleanSupplier until) {
        press(key);
        try {
            waitFor(until);
        } finally {
            release(key);
        }
        waitTicks(2);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Counts loop steps through the time the loop keeps. */
    private static long ticks() {
        return (Long) get(screen(), "lastTime");
    }

    /** Holds key for n loop steps. */
    public static void holdTicks(int key, int n) {
        press(key);
        waitTicks(n);
        release(key);
        waitTicks(2);
    }

    public static void waitTicks(int n) {
        for (int i = 0; i < n; i++) {
            long t = ticks();
            waitFor(() -> ticks() != t);
        }
    }

    /** Plays the given levels (a hint line, map rows, "-" between levels), from the menu. */
    public static Object play(String... lines) {
        Canvas s = screen();
        if (integer(s, "state") != 1) {
            tap(SOFT_RIGHT);
        }
        int count = 1;
        int[] first = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("-")) {
                first[count++] = i + 1;
            }
        }
        set(s, "levelLines", lines);
        set(s, "levelFirstLine", first);
        set(s, "levelCount", count);
        set(s, "levelIndex", 0);
        set(s, "selectedIndex", 0);
        tap(FIRE);
        return player();
    }

    public static Object player() {
        return get(screen(), "playerActor");
    }

    public static int tile(int x, int y) {
        return (Integer) call(screen(), "tileCodeAt", x, y);
    }

    /** The first actor of the type still in play, or null. */
    public static Object actor(int type) {
        for (Object a = get(gameClass("Actor"), "listHead"); a != null; a = get(a, "next")) {
            if (integer(a, "type") == type) {
                return a;
            }
        }
        return null;
    }

    /** Walks with key until the player stands near the middle of the cell at value on axis. */
    public static void walk(int key, String axis, int value) {
        String pixel = axis.equals("tileX") ? "pixelX" : "pixelY";
        hold(key, () -> integer(player(), axis) == value && Math.abs(integer(player(), pixel) % 16 - 8) <= 3);
    }

    public static byte[] record() {
        return (byte[]) call(gameClass("BaseScreen"), "loadRecord", 0);
    }

    public static Object get(Object target, String name) {
        try {
            Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            return f.get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            f.set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int integer(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A class of the game, from the loader the emulator gave it. */
    public static Class<?> gameClass(String name) {
        try {
            return Class.forName(name, true, screen().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
