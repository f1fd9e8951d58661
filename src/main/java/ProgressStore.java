/*
 * Keeps the ten best championship scores and one lap record for each of four tracks in static
 * arrays, persisted as one record. load must run first. It resets every entry to its default, then
 * reads the stored record in the order save writes it: ten name/score pairs, then four holder/time
 * pairs. saveScore and saveLapRecord change the arrays and rewrite the whole record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressStore {

    // The best championship scores and the lap record of each track, kept across runs

    public static final int SCORE_COUNT = 10;
    public static final int TRACK_COUNT = 4;
    public static final String NO_NAME = "XXX";
    public static String[] names = new String[SCORE_COUNT];
    public static int[] scores = new int[SCORE_COUNT];
    public static String[] lapRecordHolders = new String[TRACK_COUNT];
    // 0 while a track has no lap record
    public static int[] lapRecordTimes = new int[TRACK_COUNT];

    private ProgressStore() {
    }

    public static void load() {
        for (int i = 0; i < SCORE_COUNT; i++) {
            names[i] = NO_NAME;
            scores[i] = 0;
        }
        for (int i = 0; i < TRACK_COUNT; i++) {
            lapRecordHolders[i] = "";
            lapRecordTimes[i] = 0;
        }
        // Defaults are set first, so a missing record keeps them all, and a read that fails
        // partway keeps them for the entries not yet read.
        try {
            DataInputStream input = SaveStore.readRecord("Records");
            if (input != null) {
                for (int i = 0; i < SCORE_COUNT; i++) {
                    names[i] = input.readUTF();
                    scores[i] = input.readInt();
                }
                for (int i = 0; i < TRACK_COUNT; i++) {
                    lapRecordHolders[i] = input.readUTF();
                    lapRecordTimes[i] = input.readInt();
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    private static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (int i = 0; i < SCORE_COUNT; i++) {
                output.writeUTF(names[i]);
                output.writeInt(scores[i]);
            }
            for (int i = 0; i < TRACK_COUNT; i++) {
                output.writeUTF(lapRecordHolders[i]);
                output.writeInt(lapRecordTimes[i]);
            }
            output.close();
            SaveStore.writeRecord("Records", bytes.toByteArray());
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Puts the score into the table, highest first; the lowest drops out.
     */
    public static void saveScore(int score, String name) {
        int rank = 0;
        // Stops at the first empty slot or the first score strictly lower, so a tie ranks below
        // existing equal scores. For example, with 900, 500, 500 and then an empty slot, a new 500
        // lands at rank 3.
        while (rank < SCORE_COUNT && !names[rank].equals(NO_NAME) && scores[rank] >= score) {
            rank++;
        }
        // When all ten slots are filled with scores at least this high, neither the table nor the
        // store changes.
        if (rank >= SCORE_COUNT) {
            return;
        }
        // Shifting from the bottom up overwrites the last entry, so the lowest score drops out and
        // the slot at rank is freed.
        for (int i = SCORE_COUNT - 1; i > rank; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[rank] = name;
        scores[rank] = score;
        save();
    }

    public static String getName(int rank) {
        return names[rank];
    }

    public static int getScore(int rank) {
        return scores[rank];
    }

    // A lap never driven is Integer.MAX_VALUE
    public static boolean isLapRecord(int track, int time) {
        // A stored time of 0 means the track has no record yet, so any driven lap beats it.
        return time != Integer.MAX_VALUE && (lapRecordTimes[track] == 0 || time < lapRecordTimes[track]);
    }

    /**
     * Overwrites the track's entry without comparing times.
     */
    public static void saveLapRecord(int track, int time, String name) {
        lapRecordTimes[track] = time;
        lapRecordHolders[track] = name;
        save();
    }

    public static String getLapRecordHolder(int track) {
        return lapRecordHolders[track];
    }

    public static int getLapRecordTime(int track) {
        return lapRecordTimes[track];
    }
}
