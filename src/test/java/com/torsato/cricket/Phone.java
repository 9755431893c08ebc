package com.torsato.cricket;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * The game running in MicroEmulator's device inside the test JVM, as the emulator runs it: the
 * MIDlet's classes come from its own class loader, so the tests reach them by name. Keys and taps
 * go through the device's event thread, as the emulator sends them, one after another with the
 * game's paints.
 */
public final class Phone {

    /** What the emulator was asked to show: platformRequest URLs and the like. */
    static final List<String> messages = new Vector<String>();
    /** The screen states the game went through from its start until the main menu. */
    public static final List<Integer> startStates = new Vector<Integer>();
    private static ClassLoader loader;

    /** Starts the game once for the whole test JVM, with its record stores in memory. */
    public static synchronized void start() {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Headless.main(new String[] {"--resizableDevice", "640", "360", "-cp",
                System.getProperty("game.classes", "target/classes"), CricketMidlet.class.getName()});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Thread recorder = new Thread(() -> {
            int state = -1;
            while (state != 2) {
                int now = state();
                if (now != state) {
                    state = now;
                    startStates.add(state);
                }
                poll();
            }
        });
        recorder.setDaemon(true);
        recorder.start();
    }

    public static Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new object of the game's class, by the constructor that takes as many arguments. */
    public static Object create(String name, Object... args) {
        for (Constructor<?> c : type(name).getConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                try {
                    return c.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no constructor of " + name);
    }

    /** A field of an object, or a static field when target is a class name. */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof String ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof String ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = owner(target); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static Class<?> owner(Object target) {
        return target instanceof String ? type((String) target) : target.getClass();
    }

    /** Calls a method by name and argument count; a static one when target is a class name. */
    public static Object call(Object target, String name, Object... args) {
        for (Class<?> c = owner(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw new AssertionError(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static Canvas canvas() {
        return (Canvas) call("com.torsato.cricket.CricketCanvas", "getInstance");
    }

    static Object engine() {
        return get(canvas(), "engine");
    }

    public static int state() {
        return ((Integer) get("com.torsato.cricket.CricketCanvas", "screenState")).intValue();
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Dismisses the alert on screen, as its Done command does, and waits for the canvas. */
    static void dismissAlert() {
        device().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, current());
        await(() -> current() == canvas(), 5000, "the canvas back on screen");
    }

    /** Presses the key of a game action, such as Canvas.FIRE. */
    static void action(int gameAction) {
        key(canvas().getKeyCode(gameAction));
    }

    /**
     * Presses a key once the game's 15 ms between accepted presses has passed, and waits until
     * the game has handled it.
     */
    static void key(int keyCode) {
        await(() -> System.currentTimeMillis() - ((Long) get(canvas(), "lastKeyTime")).longValue() >= 15, 1000, "key repeat delay");
        device().keyPressed(keyCode);
        settle();
    }

    static void tap(int x, int y) {
        device().pointerPressed(x, y);
        device().pointerReleased(x, y);
        settle();
    }

    static void drag(int fromX, int fromY, int toX, int toY) {
        device().pointerPressed(fromX, fromY);
        device().pointerDragged(toX, toY);
        device().pointerReleased(toX, toY);
        settle();
    }

    private static DisplayAccess device() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the device's event thread has handled every event sent before. */
    private static void settle() {
        CountDownLatch handled = new CountDownLatch(1);
        display().callSerially(handled::countDown);
        try {
            assertTrue("events handled", handled.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen state once the game's loader has done all the work asked of it. */
    static void awaitState(int state, long ms) {
        await(() -> state() == state && ((Integer) get(get(canvas(), "loader"), "pending")).intValue() == 0, ms, "state " + state);
    }

    /** Waits up to the given ms for the condition, failing if it does not come true. */
    public static void await(BooleanSupplier condition, long ms, String what) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " (state " + state() + ")");
            }
            poll();
        }
    }

    /** Gives the game's threads a moment between two looks at it. */
    private static void poll() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
