public final class Engine {

    // The language the player chose, kept across runs

    private Engine() {
    }

    /**
     * @return the saved language code, or null when none is saved
     */
    public static String loadLanguage() {
        return SaveStore.readText("Language");
    }

    public static void saveLanguage(String code) {
        SaveStore.writeText("Language", code == null ? "" : code);
    }
}
