import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public final class SettingsStore {

    // The key bindings, kept across runs. Slots 1..5 hold the left, right,
    // accelerate, brake and fire keys; 0 is an unassigned key.

    public static final String[] keyNames = {"", "keyLeft", "keyRight", "keyUp", "keyDown", "keyFire"};
    // Game actions until RallyCanvas turns them into key codes
    public static int[] keyCodes = {0, Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE};
    public static boolean loaded = false;

    private SettingsStore() {
    }

    public static int getInt(String name) {
        load();
        return keyCodes[slot(name)];
    }

    /**
     * Binds a key; another key bound to the same code becomes unassigned.
     */
    public static void setInt(String name, int value) {
        load();
        int slot = slot(name);
        for (int i = 1; i < keyCodes.length; i++) {
            if (i != slot && keyCodes[i] == value) {
                keyCodes[i] = 0;
            }
        }
        keyCodes[slot] = value;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (int i = 1; i < keyCodes.length; i++) {
                output.writeInt(keyCodes[i]);
            }
            output.close();
            SaveStore.writeRecord("KeySettings", bytes.toByteArray());
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    private static int slot(String name) {
        for (int i = 1; i < keyNames.length; i++) {
            if (keyNames[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            DataInputStream input = SaveStore.readRecord("KeySettings");
            if (input != null) {
                for (int i = 1; i < keyCodes.length; i++) {
                    keyCodes[i] = input.readInt();
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
