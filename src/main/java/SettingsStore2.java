import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore2 {
    public static RecordStore store;
    public static boolean loaded = false;
    public static String settings;

    private SettingsStore2() {
    }

    private static void createDefaultRecord() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            byte[] data;
            try {
                settings = "Easy*On:On";
                output.writeUTF(settings);
                data = bytes.toByteArray();
                output.close();
            } catch (IOException e) {
                System.out.println(e);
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
            if (loaded) {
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
                        if (settings.equals("")) {
                            settings = "Easy*On:On";
                            saveSettings(settings);
                        }
                    } catch (IOException e) {
                    }
                }
            }

            loaded = true;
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

        settings = newSettings;
    }

    public static String loadSettings() {
        if (!loaded) {
            openStore();
            closeStore();
        }

        return settings;
    }
}
