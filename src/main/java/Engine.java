import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Engine {

    // The language the player chose, kept across runs

    private Engine() {
    }

    /**
     * @return the saved language code, or null when none is saved
     */
    public static String loadLanguage() {
        try {
            DataInputStream input = SaveStore.readRecord("Language");
            if (input != null) {
                String code = input.readUTF();
                if (code.length() > 0) {
                    return code;
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
        return null;
    }

    public static void saveLanguage(String code) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeUTF(code == null ? "" : code);
            output.close();
            SaveStore.writeRecord("Language", bytes.toByteArray());
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
