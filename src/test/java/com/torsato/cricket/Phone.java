package com.torsato.cricket;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * The game running in MicroEmulator's device inside the test JVM, as the emulator runs it: the
 * MIDlet's classes come from its own class loader, so the tests reach them by name.
 */
final class Phone {

    /** What the emulator was asked to show: platformRequest URLs and the like. */
    static final List<String> messages = new Vector<String>();
    private static ClassLoader loader;

    private Phone() {
    }

    /** Starts the game once for the whole test JVM, with its record stores in memory. */
    static synchronized void start() {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Headless.main(new String[] {"--resizableDevice", "640", "360", "-cp",
                System.getProperty("game.classes", "target/classes"), CricketMidlet.class.getName()});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of an object, or a static field when target is a class name. */
    static Object get(Object target, String name) {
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
    static Object call(Object target, String name, Object... args) {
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

    static int state() {
        return ((Integer) get("com.torsato.cricket.CricketCanvas", "screenState")).intValue();
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Dismisses the alert on screen, as its Done command does. */
    static void dismissAlert() {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, current());
        pause(100);
    }

    /** Presses the key of a game action, such as Canvas.FIRE. */
    static void action(int gameAction) {
        key(canvas().getKeyCode(gameAction));
    }

    static void key(int keyCode) {
        call(canvas(), "keyPressed", Integer.valueOf(keyCode));
        pause(30);
    }

    static void tap(int x, int y) {
        call(canvas(), "pointerPressed", Integer.valueOf(x), Integer.valueOf(y));
        call(canvas(), "pointerReleased", Integer.valueOf(x), Integer.valueOf(y));
        pause(30);
    }

    /** Waits up to the given ms for the screen state, failing if it does not come. */
    static void awaitState(int state, long ms) {
        await(() -> state() == state, ms, "state " + state);
    }

    /** Waits up to the given ms for the condition, failing if it does not come true. */
    static void await(BooleanSupplier condition, long ms, String what) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " (state " + state() + ")");
            }
            pause(5);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
