import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

    // The saved championship, as the text track#name@score,opponentScore,...,
    // and the record reading and writing the other stores share

    private SaveStore() {
    }

    public static void save(String game) {
        writeText("SavedGame", game);
    }

    /**
     * @return the saved text, or null when no game is saved
     */
    public static String load() {
        return readText("SavedGame");
    }

    /**
     * @return the text kept in the store, or null when there is none
     */
    static String readText(String storeName) {
        try {
            DataInputStream input = readRecord(storeName);
            if (input != null) {
                String text = input.readUTF();
                if (text.length() > 0) {
                    return text;
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
        return null;
    }

    static void writeText(String storeName, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeUTF(text);
            output.close();
            writeRecord(storeName, bytes.toByteArray());
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * @return the first record of the store, or null when there is none
     */
    static DataInputStream readRecord(String storeName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        } finally {
            close(store);
        }
        return null;
    }

    static void writeRecord(String storeName, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
