import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the Rally MIDlet in MicroEmulator's headless host, as a phone would:
 * the 40 ms timer drives the game, keys go through the emulator's display.
 * The MIDlet's classes live in the emulator's class loader, so its state is read by name.
 */
public final class RallyHarness {
    /**
     * Arrow and fire keys use negative key codes. KEY0 is the character code of '0', which is 48.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY0 = '0';

    public Object midlet;
    public Object canvas;

    /** Starts the MIDlet with a record store folder of its own, kept across restarts. */
    public static RallyHarness start(File home) throws Exception {
        // This is set before the emulator is built so that the file record store lands in this
        // folder. Passing the same folder again keeps the records.
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("file");
        args.add("--propertiesjad");
        args.add("Rally.jad");
        args.add("--resizableDevice");
        args.add("128");
        args.add("160");
        args.add("Rally");
        // The emulator field of Headless is not public, so it is read through reflection.
        Common emulator = (Common) read(headless, "emulator");
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        RallyHarness rally = new RallyHarness();
        // There is a current MIDlet only after initMIDlet has run.
        rally.midlet = MIDletBridge.getCurrentMIDlet();
        rally.canvas = read(rally.midlet, "canvas");
        return rally;
    }

    /** Starts in a new record store folder and goes through loading, sound option and title to the main menu. */
    public static RallyHarness toMainMenu(File home, boolean sound) throws Exception {
        RallyHarness rally = start(home);
        // Screen 900 is the sound option. Down moves off the first choice, which is the one taken
        // when sound is wanted.
        rally.waitForState(900);
        if (!sound) {
            rally.press(DOWN);
        }
        rally.press(FIRE);
        rally.waitForState(1);
        rally.press(FIRE);
        rally.waitForState(2);
        return rally;
    }

    /** Moves down to the menu item at the index from the top and chooses it. */
    public void choose(int index, int nextScreen) throws Exception {
        // This presses Down at most 10 times. If the index is never reached, Fire still chooses
        // the current item and waitForState then fails.
        for (int i = 0; i < 10 && !Integer.valueOf(index).equals(get("menuScreen.selectedIndex")); i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(nextScreen);
    }

    /** From the main menu through New Game, the race type and a track to the race (10). */
    public void startRace(int raceType) throws Exception {
        // Item 0 is New Game, which leads to 31. The race type then leads to the track screen, 36.
        choose(0, 31);
        choose(raceType, 36);
        press(FIRE);
        waitForState(890);
        press(FIRE);
        waitForState(10);
    }

    /** From the track screen (35 or 36) of a GP race or championship, past the weather (890), to tuning (810). */
    public void toTuning() throws Exception {
        press(FIRE);
        waitForState(890);
        press(FIRE);
        waitForState(810);
    }

    /** Types the name "a" on the name entry screen (100) and chooses Enter. */
    public void enterName() throws Exception {
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(LEFT);
        press(FIRE);
    }

    /** From tuning (810) of a GP race or championship: the qualifying lap, then name entry, to its results (870). */
    public void qualify() throws Exception {
        // Item 4 leads to 830.
        choose(4, 830);
        press(FIRE);
        waitForState(10);
        // The first crossing makes lapsDone 1. finishRace then sets it to the last lap.
        driveOverTheLine();
        finishRace();
        waitForState(100);
        enterName();
        waitForState(870);
    }

    /** Puts the player's car on the grid just before the start line, heading along the track. */
    public void placeBeforeLine() throws Exception {
        Object[] segments = (Object[]) get("raceState.race.segments");
        Object direction = read(segments[0], "middleBand");
        Object line = read(segments[1], "origin");
        Object player = get("raceState.race.player");
        Object position = read(player, "position");
        Object heading = read(player, "direction");
        // The car is placed 3 steps of the first segment's band behind the second segment's
        // origin. For example, origin (100, 50) and band (2, 0) give (94, 50).
        long dx = ((Long) read(direction, "x")).longValue();
        long dy = ((Long) read(direction, "y")).longValue();
        // These fields hold Long. Setting an Integer through Field.set throws
        // IllegalArgumentException.
        field(position.getClass(), "x").set(position, Long.valueOf(((Long) read(line, "x")).longValue() - 3 * dx));
        field(position.getClass(), "y").set(position, Long.valueOf(((Long) read(line, "y")).longValue() - 3 * dy));
        field(heading.getClass(), "x").set(heading, Long.valueOf(dx));
        field(heading.getClass(), "y").set(heading, Long.valueOf(dy));
        // Segment 1 is the one whose origin is the line.
        field(player.getClass(), "segmentIndex").set(player, Integer.valueOf(1));
    }

    /** Drives the last lap's end: the car crosses the line with every lap but the last one done. */
    public void finishRace() throws Exception {
        Object player = get("raceState.race.player");
        int laps = ((Short) getStatic("Race", "laps")).intValue();
        // One more crossing makes this laps + 1, which the wait below expects.
        field(player.getClass(), "lapsDone").set(player, Integer.valueOf(laps));
        placeBeforeLine();
        hold(UP);
        waitFor("raceState.race.player.lapsDone", Integer.valueOf(laps + 1), 20000);
        release(UP);
    }

    public void stop() throws Exception {
        invoke(midlet, "exit");
    }

    public void press(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // A 150 ms pause is more than three 40 ms ticks, so the game sees the key both down and
        // up.
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    public void hold(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    public void release(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    public int state() throws Exception {
        return ((Integer) get("screenState")).intValue();
    }

    /** Waits for a screen, going through the menu slide (840) on the way. */
    public void waitForState(int screen) throws Exception {
        waitFor("screenState", Integer.valueOf(screen), 20000);
        // Intermediate screens such as the slide (840) only keep the loop polling. The pause gives
        // the new screen a few ticks before the next key.
        Thread.sleep(100);
    }

    public void waitFor(String path, Object value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The value must not be null, but the field may be. The field is polled every 20 ms, and
        // on timeout an AssertionError gives its last value.
        while (!value.equals(get(path))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(path + " is " + get(path) + ", not " + value);
            }
            Thread.sleep(20);
        }
    }

    /** A field of the canvas, or of what it holds: "raceState.race.player.lapsDone". */
    public Object get(String path) throws Exception {
        Object target = canvas;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            target = read(target, names[i]);
        }
        return target;
    }

    /** Calls a method that takes one text: call("menuScreen.translate", "Yes"). */
    public Object call(String path, String argument) throws Exception {
        int dot = path.lastIndexOf('.');
        // Without a dot, the whole path is taken as a method of the canvas. getMethod finds public
        // methods only.
        Object target = dot < 0 ? canvas : get(path.substring(0, dot));
        return target.getClass().getMethod(path.substring(dot + 1), new Class[] {String.class}).invoke(target, new Object[] {argument});
    }

    public void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        Object target = dot < 0 ? canvas : get(path.substring(0, dot));
        field(target.getClass(), path.substring(dot + 1)).set(target, value);
    }

    /** A static field of one of the game's classes, as the MIDlet loaded it. */
    public Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    public void setStatic(String className, String name, Object value) throws Exception {
        field(gameClass(className), name).set(null, value);
    }

    public Class gameClass(String className) throws Exception {
        // The game's classes come from the MIDlet's own loader, not this one. Passing true runs
        // their static initializers.
        return Class.forName(className, true, midlet.getClass().getClassLoader());
    }

    public static Object invoke(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name, new Class[0]);
        return method.invoke(target, new Object[0]);
    }

    /** Calls a static method of one of the game's classes. */
    public Object callStatic(String className, String name, Class[] types, Object[] arguments) throws Exception {
        return gameClass(className).getMethod(name, types).invoke(null, arguments);
    }

    /** Holds Up until the car has crossed the start line once. */
    public void driveOverTheLine() throws Exception {
        hold(UP);
        waitFor("raceState.race.player.lapsDone", Integer.valueOf(1), 20000);
        release(UP);
    }

    public static Object read(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    private static Field field(Class type, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so superclasses are searched too. The
        // nearest match wins.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // This allows private fields to be read and written.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
