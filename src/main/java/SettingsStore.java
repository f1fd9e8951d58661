/*
 * Keeps two sets of player preferences in the record store: the five key bindings, read once into
 * the static keyCodes array and written back whole on each change, and the game settings text,
 * read once into the static settings field. Key reads go through SaveStore's record helpers, which
 * open and close the store on each call. The settings code instead holds the store open in the
 * static store field between openStore and closeStore, and saveSettings reuses it while it is
 * open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

    // The key bindings, kept across runs. Slots 1..5 hold the left, right,
    // accelerate, brake and fire keys; 0 is an unassigned key.

    public static final String[] keyNames = {"", "keyLeft", "keyRight", "keyUp", "keyDown", "keyFire"};
    // Game actions until RallyCanvas turns them into key codes
    public static int[] keyCodes = {0, Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE};
    public static boolean keysLoaded = false;

    private SettingsStore() {
    }

    public static int getInt(String name) {
        // The first call reads any saved bindings. An unknown name maps to slot 0, which starts at
        // 0 and is never saved.
        loadKeys();
        return keyCodes[slot(name)];
    }

    /**
     * Binds a key; another key bound to the same code becomes unassigned.
     */
    public static void setInt(String name, int value) {
        loadKeys();
        int slot = slot(name);
        // A code stays on one slot only: with left bound to '4', binding right to '4' first sets
        // slot 1 to 0, then sets slot 2 to '4'.
        for (int i = 1; i < keyCodes.length; i++) {
            if (i != slot && keyCodes[i] == value) {
                keyCodes[i] = 0;
            }
        }
        keyCodes[slot] = value;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // All five slots are written as ints, 20 bytes in all, and loadKeys reads them back in
            // the same order.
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

    private static void loadKeys() {
        if (keysLoaded) {
            return;
        }
        // Set before reading, so a missing record or a failed read is not tried again; slots not
        // yet read keep their defaults.
        keysLoaded = true;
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

    // The game settings, kept across runs as the text difficulty*sound:vibration
    public static RecordStore store;
    public static boolean settingsLoaded = false;
    public static String settings;

    private static void createDefaultRecord() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            byte[] data;
            try {
                // The default text is kept in memory first, so loadSettings returns it even when
                // adding the record fails.
                settings = "Easy*On:On";
                output.writeUTF(settings);
                data = bytes.toByteArray();
                output.close();
            } catch (IOException e) {
                System.out.println(e);
                // Turned into a RecordStoreException so that one handler closes the store on any
                // failure; closeStore also sets store to null, which saveSettings checks.
                throw new RecordStoreException();
            }
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
            closeStore();
            System.out.println(e);
        }
    }

    private static void openStore() {
        try {
            store = RecordStore.openRecordStore("GameSettings", true);
            // After the first load, opening only gives saveSettings a store to write to.
            if (settingsLoaded) {
                return;
            }

            if (store.getNumRecords() == 0) {
                createDefaultRecord();
            } else {
                byte[] record;
                if ((record = store.getRecord(1)) != null) {
                    try {
                        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                        DataInputStream input = new DataInputStream(bytes);
                        settings = input.readUTF();
                        input.close();
                        // An empty saved text is replaced by the default and written back; store
                        // is open here, so saveSettings takes its else branch and leaves the store
                        // open.
                        if (settings.equals("")) {
                            settings = "Easy*On:On";
                            saveSettings(settings);
                        }
                    } catch (IOException e) {
                    }
                }
            }

            // Also set when readUTF fails, in which case settings keeps its earlier value.
            settingsLoaded = true;
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    private static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }

            store = null;
        }
    }

    public static void saveSettings(String newSettings) {
        try {
            byte[] data;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                output.writeUTF(newSettings);
                data = bytes.toByteArray();
                output.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }

            // The store is opened only for this write and closed again. openStore may leave store
            // null when createDefaultRecord fails, hence the check.
            if (store == null) {
                openStore();
                try {
                    if (store != null) {
                        store.setRecord(1, data, 0, data.length);
                    }
                } finally {
                    closeStore();
                }
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
        }

        // Updated even when the write failed, so this run still sees the new text.
        settings = newSettings;
    }

    public static String loadSettings() {
        // openStore reads the record and closeStore releases it; later calls return the cached
        // text.
        if (!settingsLoaded) {
            openStore();
            closeStore();
        }

        return settings;
    }
}
