public final class CrashFeedback {

    // Vibration when the player's car hits an opponent

    public static final int DURATION = 200;

    private CrashFeedback() {
    }

    public static void trigger() {
        // Any failure to vibrate is printed and ignored, so the race carries on.
        try {
            // Display.vibrate takes milliseconds.
            Opponent.game.canvas.midlet.display.vibrate(DURATION);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
