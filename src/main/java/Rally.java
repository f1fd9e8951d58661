import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Rally extends MIDlet {

    // The display of this MIDlet
    public Display display = Display.getDisplay(this);

    // The screen
    public RallyCanvas canvas;

    // The game timer
    private Timer timer;

    // The game task
    private TickTask task;

    /**
     * Initialize the application
     */
    public final void initialize() {
        // The main game
        canvas = new RallyCanvas(this);

        // Start the game repeater
        timer = new Timer();
        task = new TickTask(canvas);

        // Schedule the timer
        timer.schedule(task, 0, 40);

        // Pick the language setting
        String lang = null;
        // If user saved in a previous game
        if ((lang = Engine.loadLanguage()) == null) {
            // Checks for the phone configuration
            if ((lang = System.getProperty("microedition.locale")) == null) {
                // Finally X default language
                if ((lang = System.getProperty("x-default-locale")) == null) {
                    // If all fail, then we get the first language
                    if (canvas.menuScreen.languageNames[0] != null) {
                        // The code follows the first comma of the entry. With no comma, indexOf
                        // gives -1, so the whole entry is used.
                        canvas.menuScreen.languageCode =
                                canvas.menuScreen.languageNames[0].substring(canvas.menuScreen.languageNames[0].indexOf(',') + 1, canvas.menuScreen.languageNames[0].length());


                    } else {
                        System.out.println("No Lang found");
                    }
                } else {
                    // substring(0, 2) throws if the locale is shorter than two characters.
                    canvas.menuScreen.languageCode = lang.substring(0, 2); // The first 2 chars of the X default locale
                }
            } else {
                // Second case, we got the normal setting
                canvas.menuScreen.languageCode = lang.substring(0, 2); // The first 2 chars refer to the languageCode of text files
                try {
                    // The file is opened only to see whether it exists. getResourceAsStream
                    // returns null for a missing resource, so the read throws and the catch falls
                    // back to the first language.
                    InputStream instream = getClass().getResourceAsStream("/texts." + canvas.menuScreen.languageCode + ".txt");
                    DataInputStream is = new DataInputStream(instream);
                    byte[] b = new byte[1000];
                    is.read(b);
                    is.close();
                } catch (Exception e) {
                    // if file doesn't exist, we get the first language in the list
                    if (canvas.menuScreen.languageNames[0] != null) {
                        canvas.menuScreen.languageCode =
                                canvas.menuScreen.languageNames[0].substring(canvas.menuScreen.languageNames[0].indexOf(',') + 1, canvas.menuScreen.languageNames[0].length());
                        System.out.println(canvas.menuScreen.languageNames[0]);
                    } else {
                        System.out.println("No Lang found");
                    }
                }
            }
        } else {
            // Third case, we got a previous saved setting by user
            canvas.menuScreen.languageCode = lang;
            try {
                InputStream instream = getClass().getResourceAsStream("/texts." + canvas.menuScreen.languageCode + ".txt");
                DataInputStream is = new DataInputStream(instream);
                byte[] b = new byte[1000];
                is.read(b);
                is.close();
            } catch (Exception e) {
                if (canvas.menuScreen.languageNames[0] != null) {
                    canvas.menuScreen.languageCode =
                            canvas.menuScreen.languageNames[0].substring(canvas.menuScreen.languageNames[0].indexOf(',') + 1, canvas.menuScreen.languageNames[0].length());
                    System.out.println(canvas.menuScreen.languageNames[0]);
                } else {
                    System.out.println("No Lang found");
                }
            }
        }
        // Strings must load only after languageCode is final.
        canvas.menuScreen.translationCount = canvas.menuScreen.loadStrings("texts", canvas.menuScreen.translations, 0);
    }

    public void startApp() {
        // The platform calls this again when it resumes the MIDlet after pauseApp
        if (canvas == null) {
            // Initializes only on the first start.
            initialize();
        }
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        //save settings on exit
        String sound;
        if (canvas.raceState.soundEnabled) {
            sound = "On";
        } else {
            sound = "Off";
        }
        String soundData;

        // Stored as difficulty*sound:vibration, for example "2*On:Off".
        soundData = canvas.raceState.difficulty + "*" + sound + ":";
        if (canvas.raceState.vibrationEnabled) {
            sound = "On";
        } else {
            sound = "Off";
        }
        soundData += sound;
        SettingsStore.saveSettings(soundData);
        Engine.saveLanguage(canvas.menuScreen.languageCode);
        System.out.println("destroying");
        // Bindings are reloaded before saving.
        canvas.loadKeyBindings();
        canvas.saveKeyBindings();
        display.setCurrent(null);
    }

    /**
     * Exits the application (will be called from canvas).
     */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
