public final class NameEntry {

    /*
     * Handles key events while entering a name.
     */
    /**
     * The current name which the player is entering
     */
    public static String typedText = "";
    /**
     * The keygrid for name entry
     */
    public static String[][] keyGrid = {{"a", "b", "c", "d", "e", "f", "g",
                "h", "i", "j",},
            {"k", "l", "m", "n", "o", "p", "q",
                "r", "s", "t",},
            {"u", "v", "w", "x", "y", "z", "@", ".",
                "_", "Enter"}};
    /**
     * The x position of the selected key
     */
    public static int column = 0;
    /**
     * The y position of the selected key
     */
    public static int row = 0;

    /** Used to enter keys for name entry. 
     * 
     * @param key the key name
     * @return true, if "Enter" is selected
     */
    public static boolean handleKey(String key) {


        if (key.equals("right")) {
            // If we're already at the rightmost key, then wrap around to the leftmost        
            ++column;
            // Every row holds exactly 10 keys, so wrapping on row 0's length keeps the column
            // valid on whichever row is selected.
            if (column >= keyGrid[0].length) {
                // Wrap around
                column = 0;
            }
        } else if (key.equals("left")) {
            // If we're already at the leftmost key, then wrap around to the rightmost        
            --column;
            if (column < 0) {
                // Wrap around
                column = keyGrid[0].length - 1;
            }
        } else if (key.equals("up")) {
            row--;
            if (row < 0) {
                row = keyGrid.length - 1;
            }
        } else if (key.equals("down")) {
            row++;
            if (row >= keyGrid.length) {
                row = 0;
            }
        } else if (key.equals("select")) {
            // Row and column always stay in range, because every move above wraps.
            String pickedKey = currentKey();
            String newText;
            // Enter ends entry and leaves typedText as it is; the caller gets true only here.
            if (pickedKey.equals("Enter")) {
                return true;
            } else if (pickedKey.equals("_")) {
                // "_" deletes the last character
                if (typedText.length() > 0) {
                    newText = typedText.substring(0,
                            typedText.length() - 1);
                } else {
                    return false;
                }
            } else {
                // At most 6 characters
                if (typedText.length() < 6) {
                    // Names are capped at 6 characters, and further letters are ignored rather
                    // than replacing the last one.
                    newText = typedText + pickedKey;
                } else {
                    return false;
                }
            }
            typedText = newText;
        }
        return false;
    }

    private static String currentKey() {
        return keyGrid[row][column];
    }
}
