/*
 * Runs a racing game's whole user interface on one full-screen canvas, where the integer
 * screenState decides both what paint draws each frame and how keys are read. Key callbacks only
 * set direction and fire flags on the Race object and mark a press or release pending. The next
 * paint consumes those flags through handleKeyPress and handleKeyRelease, and keyLock limits menu
 * actions to one per physical press. Images and track data load one small step per paint while a
 * progress or loading screen is drawn, and the last track step places the player and opponents on
 * a starting grid. Screen changes made through openMenu pass through state 840, a ten-frame
 * sliding transition, before the target state takes over.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas so the game can draw on the whole display. Almost every field is public and
 * several are static, because ScreenRenderer and Race are handed this canvas in their constructors
 * and the screens share selection, scroll and key state through these fields.
 */
public final class RallyCanvas extends FullCanvas {

    /**
     * Starts at -1, which is the loading state: paint keeps calling loadImages there until every
     * step is done and the state moves to 0.
     */
    public int screenState = -1;
    /**
     * Element 0 is the menu heading, so selectedIndex k in state 2 picks element k+1; for example,
     * selectedIndex 0 is "New Game" and 5 is "Quit", which is why the up and down keys wrap the
     * selection at 5.
     */
    public final String mainMenuItems[] = {
            "Main Menu", "New Game", "Help", "Championship Records", "Game Options", "About", "Quit"
    };
    /**
     * Used in place of mainMenuItems while a race is paused or a saved game string is held; its
     * seven selectable entries are why the main menu wraps at 6 and why the fire handler's indexes
     * shift by one after "New Game".
     */
    public final String mainMenuItemsWithResume[] = {
            "Main Menu", "New Game", "Resume Game", "Help", "Championship Records", "Game Options", "About", "Quit"
    };
    /**
     * Target state for the slide transition; openMenu stores it, and state 840 copies it into
     * screenState once the slide frames run out.
     */
    public static int nextScreen;
    /**
     * Shown in state 31; selectedIndex 0 to 4 maps to Quick Race, Practice, GP Race, Championship
     * and Main Menu, and the fire handler sets raceType, trackType and the lap count from that
     * choice.
     */
    public final String raceTypeItems[] = {
            "Select Race Type", "Quick Race", "Practice", "GP Race", "Championship", "Main Menu"
    };
    /**
     * Not final because paint in state 15 rewrites entries 1, 4 and 5 every frame so they show the
     * current sound, difficulty and acceleration settings; selectedIndex 0 to 5 maps to entries 1
     * to 6.
     */
    public String optionsItems[] = {
            "Game Options", "Sound", "Language", "Key Setup", "Difficulty", "Acceleration", "Main Menu"
    };
    /**
     * Shown in state 16; selectedIndex 0, 1 and 2 select the difficulty strings "Easy", "Medium"
     * and "Hard" in the fire handler.
     */
    public final String difficultyItems[] = {
            "Difficulty", "Easy", "Medium", "Hard"
    };
    /**
     * Shown in state 810; selectedIndex 0 to 3 open the gear, suspension, tire and brake screens
     * (813 to 816), 4 starts the session and 5 returns to the main menu.
     */
    public final String tuningItems[] = {
            "Tuning", "Gear Tuning", "Suspension Tuning",
            "Tires", "Brake Balance", "Done", "Main Menu"
    };
    /**
     * Item list of the menu being slid in during state 840; it is null when the target screen is
     * not a plain list menu.
     */
    public static String currentMenuItems[];
    /**
     * Item list of the menu being slid out during state 840, drawn next to currentMenuItems by
     * drawTwoColumnMenu.
     */
    public static String previousMenuItems[];
    /**
     * Frames left in the slide transition; openMenu sets it to 10, and paint decrements it once
     * per frame in state 840.
     */
    public static int screenFrames;
    /**
     * Pixels added to the menu column and arrow positions on each transition frame, computed in
     * openMenu from the screen width.
     */
    public static int scrollStep;
    /**
     * Device key codes for the five game actions, resolved with getKeyCode in the constructor and
     * matched outside the race screen; fireKeyCode is later overwritten with -5.
     */
    public int fireKeyCode;
    public int leftKeyCode;
    public int rightKeyCode;
    public int upKeyCode;
    public int downKeyCode;
    /**
     * Extra codes accepted for each direction and for fire next to the primary codes in keyPressed
     * and keyReleased; they are public and are not assigned anywhere in this class.
     */
    public int altUpKeyCode;
    public int altLeftKeyCode;
    public int altFireKeyCode;
    public int altRightKeyCode;
    public int altDownKeyCode;
    /**
     * Read once in the constructor; the width sets the slide distance in openMenu and both sizes
     * set the back buffer.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Off-screen image that is created only when the platform does not double-buffer; paint then
     * draws into it and copies it to the screen at the end.
     */
    public Image backBuffer;
    /**
     * Draws every menu and information screen and holds the shared selection index, scroll offset
     * and loaded menu images.
     */
    public ScreenRenderer menuScreen;
    /**
     * Holds the race, its key flags, settings and timing, and most of the images loaded during
     * start-up.
     */
    public Race raceState;
    /**
     * Owning MIDlet, used to read application properties for the About screen and to exit from the
     * quit confirmation.
     */
    public Rally midlet;


    /**
     * Sets initial counters, resolves device key codes, creates the renderer and race, normalises
     * the stored fire key and loads key bindings, in that order. The ordering matters because
     * loadKeyBindings reads the "keyFire" value after it may have been rewritten, and fireKeyCode
     * is forced to -5 after all getKeyCode calls have run.
     */
    public RallyCanvas(Rally rallyGame) {
        // The step counts match the loaders: loadImages uses steps 0 to 13 (14 steps) and
        // loadTrackData uses steps 0 to 2 (3 steps), and each loader hands over to the next screen
        // once its counter reaches the count.
        keyLock = 0;
        loadStep = 0;
        loadStepCount = 14;
        frameCounter = 0;
        savedGame = "";
        keyRebindPending = false;
        rebindState = 0;
        trackLoadStep = 0;
        trackLoadStepCount = 3;
        raceOverFrames = 0;
        midlet = rallyGame;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // getKeyCode throws IllegalArgumentException for an invalid game action, so this block
        // catches that; any codes resolved before the failure keep their new values.
        try {
            fireKeyCode = getKeyCode(Canvas.FIRE);
            leftKeyCode = getKeyCode(Canvas.LEFT);
            rightKeyCode = getKeyCode(Canvas.RIGHT);
            upKeyCode = getKeyCode(Canvas.UP);
            downKeyCode = getKeyCode(Canvas.DOWN);
            // Converts SettingsStore.keyCodes in place from game-action values to device key
            // codes, starting at index 1 so element 0 is left unchanged.
            for (int i = 1; i < SettingsStore.keyCodes.length; i++) {
                SettingsStore.keyCodes[i] = getKeyCode(SettingsStore.keyCodes[i]);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // The renderer and the race are both given this canvas and are created before any code
        // below reads menuScreen or raceState.
        menuScreen = new ScreenRenderer(this);
        raceState = new Race(this);
        // When the stored fire setting still holds the FIRE game-action constant, it is replaced
        // by the device's fire key code; if the device reports KEY_NUM5 as its fire key, the value
        // stored is -5 instead.
        if (SettingsStore.getInt("keyFire") == FIRE) {
            if (getKeyCode(FIRE) != Canvas.KEY_NUM5) {
                SettingsStore.setInt("keyFire", getKeyCode(FIRE));
            } else {
                SettingsStore.setInt("keyFire", -5);
            }
        }

        try {
            // Any failure while reading bindings is only printed, leaving leftKey, rightKey,
            // fireKey, upKey and downKey at whatever they had been set to before the failure.
            loadKeyBindings();
        } catch (Exception e) {
            System.out.println("jkewhrkewjhr" + e);
        }
        // Self-reference that the key handlers and paint use as instance.raceState and
        // instance.savedGame.
        instance = this;
        // Menu fire handling compares against fireKeyCode, so after this assignment menus react to
        // -5 no matter what getKeyCode returned for FIRE.
        fireKeyCode = -5;
        // isDoubleBuffered false means the platform draws straight to the display, so a
        // full-screen image is allocated to draw each frame before copying it.
        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }
    }

    /**
     * Starts a slide from one menu to another. It plays menu music when sound is on, stores the
     * caller's current selection in ScreenRenderer.selectedItem, and switches to state 840 with
     * the target remembered in nextScreen. Callers usually reset menuScreen.selectedIndex to 0
     * right after this call, so the new screen starts at its first row. Example with a
     * 176-pixel-wide screen: the distance is 176 + 88 = 264, scrollStep is 264 / 10 = 26, and
     * columnX starts at -264.
     */
    private void openMenu(int targetScreen, String items[], String previousItems[], int selectedIdx) {
        if (raceState.soundEnabled) {
            Music.playMenu();
        }
        ScreenRenderer.selectedItem = selectedIdx;
        screenState = 840;
        nextScreen = targetScreen;
        currentMenuItems = items;
        previousMenuItems = previousItems;
        // Ten frames of motion: paint adds scrollStep while the decremented counter is 9 down to
        // 0, and the eleventh frame switches states. With a step of 26, columnX ends at -264 + 260
        // = -4 and arrowX at 260.
        screenFrames = 10;
        scrollStep = (screenWidth + screenWidth / 2) / 10;
        ScreenRenderer.columnX = -(screenWidth + screenWidth / 2);
        ScreenRenderer.arrowX = 0;
    }

    /**
     * Builds the text shown for a binding in key setup. Keypad digits, pound and star return their
     * own character, while 0 and KEY_NUM0 both return the translated "Unassigned", which matches
     * the rebinding code refusing both values. Any other code goes through its game action to a
     * translated direction or "Joystick". Codes with no game action return the translated "Special
     * Key" followed by the absolute code; for example, -7 becomes "Special Key 7" in English.
     */
    public final String keyName(int keyCode) {
        switch (keyCode) {
            case 0:
                return menuScreen.translate("Unassigned");

            case Canvas.KEY_NUM1:
                return "1";

            case Canvas.KEY_NUM2:
                return "2";

            case Canvas.KEY_NUM3:
                return "3";

            case Canvas.KEY_NUM4:
                return "4";

            case Canvas.KEY_NUM5:
                return "5";

            case Canvas.KEY_NUM6:
                return "6";

            case Canvas.KEY_NUM7:
                return "7";

            case Canvas.KEY_NUM8:
                return "8";

            case Canvas.KEY_NUM9:
                return "9";

            case Canvas.KEY_NUM0:
                return menuScreen.translate("Unassigned");

            case Canvas.KEY_POUND:
                return "#";

            case Canvas.KEY_STAR:
                return "*";
        }
        // Code 0 has already returned above; this matters because getGameAction throws
        // IllegalArgumentException for a code that is not a valid key code.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return menuScreen.translate("Up");

            case Canvas.DOWN:
                return menuScreen.translate("Down");

            case Canvas.LEFT:
                return menuScreen.translate("Left");

            case Canvas.RIGHT:
                return menuScreen.translate("Right");

            case Canvas.FIRE:
                return menuScreen.translate("Joystick");
        }
        // Math.abs removes the minus sign that device-specific key codes often carry, so -7 and 7
        // produce the same label.
        return (new StringBuffer()).append(menuScreen.translate("Special Key")).append(" ").append(Math.abs(keyCode)).toString();
    }

    /**
     * Copies the five stored bindings into the fields used by keyPressed and keyReleased during a
     * race. When left, right, up and down all read as 0, it stores the Canvas game-action
     * constants LEFT, RIGHT, UP and DOWN as defaults and uses them immediately. Fire is not part
     * of that check and gets no default here. It is called again before each race start and after
     * each rebinding, so a stored change takes effect without restarting.
     */
    public final void loadKeyBindings() {
        leftKey = SettingsStore.getInt("keyLeft");
        rightKey = SettingsStore.getInt("keyRight");
        fireKey = SettingsStore.getInt("keyFire");
        upKey = SettingsStore.getInt("keyUp");
        downKey = SettingsStore.getInt("keyDown");
        if (leftKey == 0 && rightKey == 0 && upKey == 0 && downKey == 0) {
            SettingsStore.setInt("keyLeft", Canvas.LEFT);
            SettingsStore.setInt("keyRight", Canvas.RIGHT);
            SettingsStore.setInt("keyUp", Canvas.UP);
            SettingsStore.setInt("keyDown", Canvas.DOWN);
            leftKey = Canvas.LEFT;
            rightKey = Canvas.RIGHT;
            upKey = Canvas.UP;
            downKey = Canvas.DOWN;
        }

    }

    /**
     * Writes the five binding fields back to the settings store; it is called when key setup is
     * left with no unassigned key.
     */
    public final void saveKeyBindings() {
        SettingsStore.setInt("keyRight", rightKey);
        SettingsStore.setInt("keyLeft", leftKey);
        SettingsStore.setInt("keyFire", fireKey);
        SettingsStore.setInt("keyUp", upKey);
        SettingsStore.setInt("keyDown", downKey);
    }

    /**
     * Runs one loading step per paint call while screenState is -1, loading a group of resource
     * images into the renderer or the race. Image.createImage either returns an image or throws,
     * so a step either completes or throws. Any exception is caught below with loadStep unchanged,
     * so the next paint in state -1 repeats the same step. The flag images loaded at step 1 become
     * the track map images later in loadTrackData.
     */
    private void loadImages() {

        try {
            if (loadStep == 0) {
                // Saved records are read at the first step, before any image, so they are
                // available once the menus appear.
                ProgressStore.load();
                menuScreen.headerImage = Image.createImage("/titlesm.png");
                ScreenRenderer.arrowImage = Image.createImage("/menucar.png");
                menuScreen.sunnyImage = Image.createImage("/sunny.png");
                menuScreen.cloudyImage = Image.createImage("/cloudy.png");
                menuScreen.drizzleImage = Image.createImage("/drizzle.png");

                if (menuScreen.drizzleImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 1) {
                // Loads one mini image per country path; indexes 0 to 3 are the same values later
                // used as trackNumber, and loadTrackData uses flagImages[trackNumber] as the map.
                raceState.flagImages[0] = Image.createImage((new StringBuffer()).append(raceState.countryPaths[0]).append("Mini.png").toString());
                raceState.flagImages[1] = Image.createImage((new StringBuffer()).append(raceState.countryPaths[1]).append("Mini.png").toString());
                raceState.flagImages[2] = Image.createImage((new StringBuffer()).append(raceState.countryPaths[2]).append("Mini.png").toString());
                raceState.flagImages[3] = Image.createImage((new StringBuffer()).append(raceState.countryPaths[3]).append("Mini.png").toString());
                if (raceState.flagImages[3] != null) {
                    loadStep++;
                }

            } else if (loadStep == 2) {
                // carFrames is filled over three steps: 13 to 23 here, 11 and 12 at step 4, and 0
                // to 10 at step 6, so all 24 entries are loaded by the end.
                raceState.carFrames[13] = Image.createImage("/l1.png");
                raceState.carFrames[14] = Image.createImage("/l2.png");
                raceState.carFrames[15] = Image.createImage("/l22.png");
                raceState.carFrames[16] = Image.createImage("/l3.png");

                raceState.carFrames[17] = Image.createImage("/l4.png");
                raceState.carFrames[18] = Image.createImage("/l44.png");

                raceState.carFrames[19] = Image.createImage("/l5.png");
                raceState.carFrames[20] = Image.createImage("/l6.png");
                raceState.carFrames[21] = Image.createImage("/l66.png");
                raceState.carFrames[22] = Image.createImage("/l7.png");

                raceState.carFrames[23] = Image.createImage("/l8.png");
                loadStep++;
            } else if (loadStep == 3) {

                menuScreen.stripeImage = Image.createImage("/menubg.png");

                menuScreen.cloudImage = Image.createImage("/lineover.png");
                menuScreen.groundImage = Image.createImage("/menupanel.png");

                if (menuScreen.groundImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 4) {

                raceState.carFrames[11] = Image.createImage("/t1.png");
                raceState.carFrames[12] = Image.createImage("/t2.png");

                raceState.crashCarImage = Image.createImage("/fal1.png");
                raceState.crashDebrisImage = Image.createImage("/fal2.png");
                menuScreen.keyboardImage = Image.createImage("/key.png");

                if (menuScreen.keyboardImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 5) {

                raceState.grayLightImage = Image.createImage("/signal-gray.png");
                raceState.redLightImage = Image.createImage("/signal-red.png");
                raceState.greenLightImage = Image.createImage("/signal-green.png");


                if (raceState.greenLightImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 6) {
                raceState.carFrames[0] = Image.createImage("/r8.png");
                raceState.carFrames[1] = Image.createImage("/r7.png");
                raceState.carFrames[2] = Image.createImage("/r66.png");
                raceState.carFrames[3] = Image.createImage("/r6.png");
                raceState.carFrames[4] = Image.createImage("/r5.png");
                raceState.carFrames[5] = Image.createImage("/r44.png");
                raceState.carFrames[6] = Image.createImage("/r4.png");
                raceState.carFrames[7] = Image.createImage("/r3.png");
                raceState.carFrames[8] = Image.createImage("/r22.png");
                raceState.carFrames[9] = Image.createImage("/r2.png");
                raceState.carFrames[10] = Image.createImage("/r1.png");
                loadStep++;

            } else if (loadStep == 7) {
                raceState.dustFrames[0] = Image.createImage("/dust1.png");
                raceState.dustFrames[1] = Image.createImage("/dust2.png");
                loadStep++;

            } else if (loadStep == 8) {
                // Both sprites take their frame data from RaceView.spriteFrames entries 2 and 1;
                // because a constructor result is never null, this step moves on unless a
                // constructor throws.
                RaceView.startMarkerSprite = new Sprite("startm_tile", RaceView.spriteFrames[2]);
                RaceView.bannerSprite = new Sprite("banner", RaceView.spriteFrames[1]);

                if (RaceView.bannerSprite != null) {
                    loadStep++;
                }
            } else if (loadStep == 9) {
                // Start markers, start-arrow images and the lap panel are loaded together, and the
                // step advances once the panel image is set.
                raceState.markerImage = Image.createImage("/bullet_tile.png");
                raceState.leftArrowImage = Image.createImage("/Red_start.png");
                raceState.rightArrowImage = Image.createImage("/Red_start1.png");
                raceState.lapPanelImage = Image.createImage("/panel.png");
                if (raceState.lapPanelImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 10) {
                raceState.fenceImage = Image.createImage("/fencing.png");
                if (raceState.fenceImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 11) {
                // nothing to load at this step
                loadStep++;
            } else if (loadStep == 12) {
                raceState.skyImage = Image.createImage("/skyBg.png");
                if (raceState.skyImage != null) {
                    loadStep++;
                }
            } else if (loadStep == 13) {
                menuScreen.splashImage = Image.createImage("/title.png");
                if (menuScreen.splashImage != null) {
                    loadStep++;
                }
            }
            // Step 13 is the last (loadStepCount is 14), so reaching the count moves to state 0,
            // the intro.
            if (loadStep >= loadStepCount) {
                screenState = 0;
            }
        } catch (Exception e) {
            // Prints the failing step number; because loadStep was not advanced, the same step
            // runs again on the next paint.
            System.out.println((new StringBuffer()).append("here").append(e).append(" loadCtr = ").append(loadStep).toString());
        }


    }

    /**
     * Loads the chosen track over three paints while screenState is 75: the background image named
     * after the country path plus ".png", then the segment file with the same path plus ".txt",
     * then the curb colours, map image and map scale. Each step advances trackLoadStep only when
     * it succeeds, so a failed step is repeated on the next paint. Reaching step 3 switches to the
     * race state 10 and sets raceState.ready, which also makes paint build the starting grid in
     * that same frame.
     */
    private void loadTrackData() {
        try {
            if (trackLoadStep == 0) {

                raceState.backgroundImage = Image.createImage((new StringBuffer()).append(raceState.countryPaths[raceState.trackNumber]).append(".png").toString());
                if (raceState.backgroundImage != null) {
                    trackLoadStep++;
                }
            } else if (trackLoadStep == 1) {
                System.out.println("read");
                try {

                    // Sprites are set up before the segments are read; readTrackFile handles its
                    // own I/O exceptions, so this catch only sees failures from initSprites or
                    // from building the file name.
                    raceState.race.initSprites();
                    readTrackFile((new StringBuffer()).append(raceState.countryPaths[raceState.trackNumber]).append(".txt").toString());

                    trackLoadStep++;
                } catch (Exception exception3) {
                    System.out.println((new StringBuffer()).append("readTrack-------= ").append(exception3).toString());
                }


            } else if (trackLoadStep == 2) {
                // Curb colours are chosen by track number from RaceView.colors, and the map image
                // is the same mini flag image loaded at start-up for this track.
                RaceView.curbColors = RaceView.colors[raceState.trackNumber];
                raceState.race.mapImage = raceState.flagImages[raceState.trackNumber];
                try {
                    // Each map scale is the map image size in fixed point divided by the track
                    // extent that readTrackFile leaves in TrackSegment.minX/maxX and minY/maxY;
                    // the Y scale uses the image height and the Y extent.
                    raceState.race.mapScaleX = FixedMath.divide(FixedMath.toFixed(raceState.race.mapImage.getWidth()), TrackSegment.maxX - TrackSegment.minX);
                    raceState.race.mapScaleY = FixedMath.divide(FixedMath.toFixed(raceState.race.mapImage.getHeight()), TrackSegment.maxY - TrackSegment.minY);
                    if (raceState.race.mapImage != null) {
                        trackLoadStep++;
                    }
                } catch (Exception exception) {
                }
            }
            // ready lets paint draw the race, and state 10 makes the caller in paint place the
            // cars on the grid right away.
            if (trackLoadStep >= trackLoadStepCount) {
                screenState = 10;
                raceState.ready = true;
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("error in loadTrackData() = ").append(e).append(", ctr:").append(trackLoadStep).toString());
        }
    }

    /**
     * Reads the binary segment file with DataInputStream, which is big-endian: one int count, then
     * seven longs for each segment (inner x and y, middle x and y, outer x and y, and a length),
     * which is 56 bytes per segment. For example, 100 segments take 4 + 5600 = 5604 bytes. The
     * bounds are reset first so the extents read later in loadTrackData belong to this file alone.
     */
    private void readTrackFile(String fileName) {
        TrackSegment.minX = Long.MAX_VALUE;
        TrackSegment.maxX = 0L;
        TrackSegment.minY = Long.MAX_VALUE;
        TrackSegment.maxY = 0L;
        DataInputStream dataInputStream = null;
        try {
            InputStream inputStream = getClass().getResourceAsStream(fileName);
            dataInputStream = new DataInputStream(inputStream);
            // The same three LongPair objects are refilled for every segment and passed to each
            // TrackSegment constructor.
            LongPair inner = new LongPair();
            LongPair middle = new LongPair();
            LongPair outer = new LongPair();
            int count = dataInputStream.readInt();
            // The segment array is sized from the count in the file header before any segment is
            // read.
            raceState.race.segments = new TrackSegment[count];
            for (int j = 0; j < count; j++) {
                inner.x = dataInputStream.readLong();
                inner.y = dataInputStream.readLong();
                middle.x = dataInputStream.readLong();
                middle.y = dataInputStream.readLong();
                outer.x = dataInputStream.readLong();
                outer.y = dataInputStream.readLong();
                long length = dataInputStream.readLong();
                raceState.race.segments[j] = new TrackSegment(inner, middle, outer, length);
            }
            // The finally block still runs after this return, so the stream is closed on success
            // as well as on failure.
            return;
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("error reading file = ").append(e).toString());
            e.printStackTrace();
        } finally {
            try {
                // Any exception from close is ignored, so a close failure never reaches
                // loadTrackData.
                dataInputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Per-frame entry point, synchronized together with handleKeyPress. Before drawing, it applies
     * any pending key press and then any pending release, except in key setup (state 200), where
     * keyPressed acts on keys directly. It then draws the current screen, which may also run a
     * loading step or change screenState, into the back buffer when one exists, and finally copies
     * that buffer to the display.
     */
    public final synchronized void paint(Graphics graphics) {

        if (screenState != 200) {

            // Menus act on the direction flags as they stand when the frame starts; the press is
            // applied before the release so that keyLock is set by the press and then cleared by
            // the release.
            if (raceState.keyPressPending) {
                handleKeyPress();
            }
            if (raceState.keyReleasePending) {
                handleKeyRelease();
            }
        }

        // screenGraphics keeps the real display target so the back buffer can be copied onto it at
        // the end.
        Graphics screenGraphics = graphics;
        if (backBuffer != null) {
            graphics = backBuffer.getGraphics();
        }

        switch (screenState) {

            // Slide transition: drawn every frame until the counter drops below zero, then the
            // remembered target state takes over.
            case 840:
                menuScreen.drawTwoColumnMenu(graphics, previousMenuItems, currentMenuItems);
                if (--screenFrames < 0) {
                    screenState = nextScreen;
                    // When the slide ends on the race screen, lastFrameTime is reset to the
                    // current time as the race resumes.
                    if (nextScreen == 10) {
                        raceState.lastFrameTime = System.currentTimeMillis();
                    }
                } else {
                    ScreenRenderer.columnX += scrollStep;
                    ScreenRenderer.arrowX += scrollStep;
                }
                break;

            // Shown after "Resume Game" finds no saved game; fire returns to the main menu.
            case 150:
                menuScreen.drawNoSavedGame(graphics);

                break;

            case 200:
                menuScreen.drawKeySetup(graphics);
                break;

            case 900:
                menuScreen.drawSoundOption(graphics);

                break;

            // Each frame runs one image-loading step and then draws the progress screen.
            case -1:
                loadImages();
                menuScreen.drawProgress(graphics);
                break;
            // Without dbLogoImage, the intro is skipped and the sound question (state 900) follows
            // at once. Otherwise drawIntro shows for 15 frames, because frameCounter is raised
            // before the test, and the sixteenth frame switches to 900.
            case 0:
                if (menuScreen.dbLogoImage == null) {
                    screenState = 900;
                } else {
                    frameCounter++;
                    if (frameCounter > 15) {
                        screenState = 900; //sound setting
                    } else {
                        menuScreen.drawIntro(graphics);
                    }
                }
                break;
            // Title screen; the title music call is made on every frame while sound is on, and
            // fire leaves to the main menu.
            case 1:
                if (raceState.soundEnabled) {
                    raceState.music.playTitle();
                }
                menuScreen.drawPressStart(graphics); //title screen
                break;
            case 2:
                // Each main menu frame drops the splash and logo image references and stops any
                // playing music track.
                if (menuScreen.splashImage != null || menuScreen.logoImage != null) {
                    try {
                        menuScreen.splashImage = null;
                        menuScreen.logoImage = null;
                    } catch (Exception e) {
                    }
                }
                if (Music.trackPlayer != null) {
                    try {
                        Music.stopTrack();
                    } catch (Exception e) {
                    }
                }
                // The longer list with "Resume Game" is drawn when a race is paused or a saved
                // game string is held; the key handlers use the same test, so the selection bounds
                // match what is drawn.
                if (instance.raceState.paused || (instance.savedGame != "" && instance.savedGame != null)) {
                    menuScreen.drawMenu(graphics, mainMenuItemsWithResume);
                } else {
                    menuScreen.drawMenu(graphics, mainMenuItems);
                }
                break;//main menu

            case 3:
                // Help text is loaded only when the array is null; the fire handler sets it back
                // to null on exit, so it is reloaded on each visit.
                if (menuScreen.helpLines == null) {
                    menuScreen.helpLines = new String[50];
                    menuScreen.loadStrings("help", menuScreen.helpLines, 0);
                }
                menuScreen.drawTextPanel(graphics, "Help", menuScreen.helpLines, true);

                break;
            case 4:
                if (menuScreen.aboutLines == null) {
                    menuScreen.aboutLines = new String[30];
                    // The first two About lines come from the MIDlet-Name and MIDlet-Version
                    // application properties, and the loaded "about" strings fill the array from
                    // index 2.
                    menuScreen.aboutLines[0] = midlet.getAppProperty("MIDlet-Name");
                    menuScreen.aboutLines[1] = midlet.getAppProperty("MIDlet-Version");
                    menuScreen.loadStrings("about", menuScreen.aboutLines, 2);
                }
                menuScreen.drawTextPanel(graphics, "About", menuScreen.aboutLines, true);
                break;//about


            case 5:
                menuScreen.drawChampionshipRecords(graphics);
                break;//championship record

            // Race screen: it is drawn only once loading has set ready, and a race-over box is
            // drawn on top once the race ends.
            case 10:
                if (raceState.ready) {

                    raceState.paint(graphics);
                }
                if (raceState.raceOver) {
                    raceOverFrames++;
                    graphics.setColor(255, 255, 0);
                    // A 100 by 40 yellow box centred horizontally at y = 65, holding two red lines
                    // at y = 70 and y = 85.
                    graphics.fillRoundRect(screenWidth / 2 - 50, 65, 100, 40, 5, 5);
                    graphics.setColor(255, 0, 0);
                    if (40 == raceState.trackType) {
                        graphics.drawString("Qualifying", raceState.width / 2, 70, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Over", raceState.width / 2, 85, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        graphics.drawString("Race Over", raceState.width / 2, 70, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString((new StringBuffer()).append("Rank = ").append(PlayerCar.rank).toString(), raceState.width / 2, 85, Graphics.HCENTER | Graphics.TOP);
                    }
                    // After more than 30 race-over frames, the round is counted and the next
                    // screen chosen. trackType 40 with raceType 0, or with raceType 30 on track 0,
                    // goes to name entry (100) once qualifyingRound becomes 1. Any other trackType
                    // 40 session with at most two rounds goes to the qualifying results (870).
                    // Otherwise an empty typed name leads to name entry, and a typed name picks
                    // standings (85), results (80) or the qualifying screen (830) by trackType.
                    // Example: a Quick Race (trackType 20) with a name already typed goes to 80.
                    if (raceOverFrames > 30) {
                        raceState.roundOver = true;
                        raceState.qualifyingRound++;
                        if (40 == raceState.trackType && raceState.raceType == 0 && 1 == raceState.qualifyingRound) {
                            screenState = 100;
                        } else if (40 == raceState.trackType && 30 == raceState.raceType && 1 == raceState.qualifyingRound && 0 == raceState.trackNumber) {
                            screenState = 100;
                        } else if (40 == raceState.trackType && raceState.qualifyingRound <= 2) {
                            screenState = 870;
                        } else {
                            if (NameEntry.typedText.equals("")) {
                                screenState = 100;
                            } else if (raceState.trackType == 30) {
                                raceState.race.player.name = NameEntry.typedText;
                                menuScreen.scrollOffset = 0;
                                screenState = 85;
                            } else if (raceState.trackType == 20) {
                                raceState.race.player.name = NameEntry.typedText;
                                menuScreen.scrollOffset = 0;
                                menuScreen.selectedIndex = 0;
                                screenState = 80;
                            } else if (raceState.trackType == 40) {
                                raceState.race.player.name = NameEntry.typedText;
                                menuScreen.scrollOffset = 0;
                                screenState = 830;
                            }

                        }
                        // Clears the counters and flags so the next race-over sequence starts from
                        // frame 0 and the race is not drawn until the next load sets ready again.
                        menuScreen.scrollOffset = 0;
                        raceOverFrames = 0;
                        raceState.raceOver = false;
                        raceState.ready = false;
                    }
                }
                break;
            case 15:
                // Option labels are rebuilt each frame so toggles made in the fire handler show on
                // the next frame.
                optionsItems[1] = (new StringBuffer()).append("Sound ").append(raceState.soundEnabled ? "On" : "Off").toString();
                optionsItems[4] = (new StringBuffer()).append("Difficulty ").append(instance.raceState.difficulty).toString();
                optionsItems[5] = (new StringBuffer()).append("Acceleration: ").append(raceState.autoAccelerate ? "Auto" : "Manual").toString();
                menuScreen.drawMenu(graphics, optionsItems);
                break;//options

            case 16:
                menuScreen.drawMenu(graphics, difficultyItems);
                break;//difficulty setting

            case 19:
                menuScreen.drawLanguageMenu(graphics);
                break;

            case 31:
                menuScreen.drawMenu(graphics, raceTypeItems);
                break;

            case 35:
                menuScreen.drawLapRecord(graphics, false);
                break;

            case 36:
                try {
                    menuScreen.drawLapRecord(graphics, true);
                } catch (Exception e) {
                    System.out.println("track error");
                }
                break;
            // Runs one track loading step per frame. On the frame where loading finishes and the
            // state becomes 10, the starting grid is built before the race is drawn for the first
            // time.
            case 75:
                System.out.println("load track data");
                try {
                    loadTrackData();
                    menuScreen.drawLoading(graphics);
                } catch (Exception error) {
                    System.out.println((new StringBuffer()).append("loader 1 error = ").append(error).toString());
                    error.printStackTrace();
                }
                if (screenState == 10) {
                    try {
                        TrackSegment trackSegment = raceState.race.segments[0];
                        int startHeading = 0;
                        // A start heading is picked per track and passed to resetTrack and
                        // setTrackState; a trackNumber outside 0 to 3 keeps 0.
                        switch (raceState.trackNumber) {
                            case 0:
                                startHeading = 30;
                                break;

                            case 1:
                                startHeading = 70;
                                break;

                            case 2:
                                startHeading = 400;
                                break;

                            case 3:
                                startHeading = -20;
                                break;
                        }
                        // The player's track state is reset except when trackType is 40 and
                        // qualifyingRound is 1.
                        if (40 != raceState.trackType || 1 != raceState.qualifyingRound) {
                            raceState.race.player.resetTrack(trackSegment, startHeading);
                        }
                        raceState.race.player.segmentIndex = 1;
                        raceState.race.firstFinishTime = -1L;
                        // Opponents start one segment behind the player's segment 1, so
                        // gridSegment is 0; the wrap would turn -1 into the last segment index if
                        // the player's index were 0.
                        int gridSegment = raceState.race.player.segmentIndex - 1;
                        if (gridSegment < 0) {
                            gridSegment = raceState.race.segments.length + gridSegment;
                        }
                        long gridSpacing = 0L;
                        long gridPosition = 0L;
                        // The grid is 37 fixed-point units long, shared equally among the
                        // opponents; for example, 8 racers give 37 / 8 = 4.625 units between
                        // slots. With no racers, spacing stays 0.
                        if (RaceView.racerCount > 0) {
                            long gridLength = FixedMath.toFixed(37L);
                            gridSpacing = FixedMath.divide(gridLength, FixedMath.toFixed(RaceView.racerCount));
                        }
                        // Five top-speed bonuses; each slot adds one of them, picked at random, to
                        // raceState.difficultyFactor.
                        long speedOffsets[] = new long[5];
                        speedOffsets[0] = FixedMath.parse("0.00");
                        speedOffsets[1] = FixedMath.parse("0.13225");
                        speedOffsets[2] = FixedMath.parse("0.2185");
                        speedOffsets[3] = FixedMath.parse("0.330625");
                        speedOffsets[4] = FixedMath.parse("0.39675");
                        Random random = new Random();
                        // Slots alternate between the two lane offsets: slot 0 uses 4.0, slot 1
                        // uses -0.5, slot 2 uses 4.0 again, and so on.
                        long laneOffsets[] = {
                                FixedMath.parse("4.0"), FixedMath.parse("-0.5")
                        };
                        // The grid size is racerCount, with one more slot when trackType is 30, or
                        // when trackType is not 40 and qualifyingRound is 1.
                        int gridSize = RaceView.racerCount;
                        // one extra grid slot when the player starts among the opponents
                        if (40 == raceState.trackType || 1 != raceState.qualifyingRound) {
                            if (30 == raceState.trackType) {
                                gridSize++;
                            }
                        } else {
                            gridSize++;
                        }
                        int racerIndex = 0;
                        for (int slot = 0; slot < gridSize; slot++) {
                            long laneOffset = laneOffsets[slot % laneOffsets.length];
                            // The unsigned shift clears the sign bit, so the remainder is always 0
                            // to 4 and is a valid index into speedOffsets.
                            long topSpeed = raceState.difficultyFactor + speedOffsets[(random.nextInt() >>> 1) % speedOffsets.length];
                            // When every slot belongs to an opponent, each racer enters in order.
                            // Otherwise slot 9 - PlayerCar.rank goes to the player and racerIndex
                            // is not advanced for it; for example, rank 1 puts the player in slot
                            // 8 and rank 9 in slot 0.
                            if ((40 == raceState.trackType || 1 != raceState.qualifyingRound) && 30 != raceState.trackType) {
                                raceState.race.racers[racerIndex].enterTrack(gridSegment, laneOffset, gridPosition, topSpeed);
                                racerIndex++;
                            } else if (slot == 9 - PlayerCar.rank) {
                                raceState.race.player.setTrackState(trackSegment, startHeading, laneOffset, gridPosition);
                                raceState.race.player.segmentIndex = 1;
                            } else {
                                raceState.race.racers[racerIndex].enterTrack(gridSegment, laneOffset, gridPosition, topSpeed);
                                racerIndex++;
                            }
                            // Each slot moves further along the grid by one spacing, so slot n
                            // sits at n times gridSpacing.
                            gridPosition += gridSpacing;
                        }

                        // One update places everything before the first drawn frame, and the
                        // player's speed is then set to 0 so the car starts standing still.
                        raceState.race.update();
                        raceState.race.player.speed = 0L;
                    } catch (Exception error) {
                        System.out.println((new StringBuffer()).append("loader 1-2 error = ").append(error).toString());
                        error.printStackTrace();
                    }
                }
                break;
            case 80:
                menuScreen.drawRaceResults(graphics);
                break;//race result

            case 85:
                menuScreen.drawRaceStandings(graphics);
                break;

            case 90:
                menuScreen.drawChampionshipStandings(graphics);
                break;

            case 100:
                menuScreen.drawNameEntry(graphics);
                break;

            case 700:
                menuScreen.drawExitConfirm(graphics);
                break;

            case 810:
                menuScreen.drawMenu(graphics, tuningItems);
                break;
            case 813:
                menuScreen.drawGearScreen(graphics);
                break;

            case 814:
                menuScreen.drawSuspensionScreen(graphics);
                break;

            case 815:
                menuScreen.drawTireScreen(graphics);
                break;

            case 816:
                menuScreen.drawBrakeScreen(graphics);
                break;
            case 830:
                menuScreen.drawQualifyingScreen(graphics);
                break;

            case 850:
                menuScreen.drawLapsScreen(graphics);
                break;
            case 870:
                menuScreen.drawQualifyingResults(graphics);
                break;

            case 880:
                menuScreen.drawWeatherScreen(graphics, true);
                break;
            case 890:
                menuScreen.drawWeatherScreen(graphics, false);
                break;
        }

        // The graphics object differs from the display target only when drawing went into the back
        // buffer, which is then copied to the screen at the top-left corner.
        if (graphics != screenGraphics) {
            screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Platform key callback that works in two ways. In key setup (state 200), it moves the
     * selection and rebinds keys immediately, guarded by keyLock. On every other screen, it only
     * sets a direction, fire or game-over flag on raceState and marks a press pending, leaving the
     * action to handleKeyPress on the next paint. During a race, directions match the stored
     * bindings; elsewhere, they match the device codes from getKeyCode. The fixed negative codes
     * and the alt codes are accepted in both cases.
     */
    public final void keyPressed(int keyCode) {

        if (screenState != 200) {
            if (raceState.roundOver) // clear held keys after a round
            {
                // The chained assignment sets roundOver itself to false as well, so leftover flags
                // are cleared only on the first key event after a round ends.
                raceState.roundOver = raceState.keyPressPending = raceState.keyReleasePending = raceState.upPressed = raceState.downPressed =
                        raceState.leftPressed = raceState.rightPressed = raceState.firePressed = false;
            }
            // During a race, fire is not checked and only directions and keypad 0 register; keypad
            // 0 sets gameOver, which handleKeyPress turns into a pause.
            if (screenState == 10) { //10:game play

                if (keyCode == leftKey || -3 == keyCode
                        || keyCode == instance.altLeftKeyCode) {
                    raceState.leftPressed = true;
                } else if (keyCode == rightKey || -4 == keyCode
                        || keyCode == instance.altRightKeyCode) {
                    raceState.rightPressed = true;
                } else if (keyCode == upKey || -1 == keyCode
                        || keyCode == instance.altUpKeyCode) {
                    raceState.upPressed = true;
                } else if (keyCode == downKey || -2 == keyCode
                        || keyCode == instance.altDownKeyCode) {
                    raceState.downPressed = true;
                } else if (keyCode == Canvas.KEY_NUM0 || keyCode == '0') {
                    instance.raceState.gameOver = true;
                }
            } else if (keyCode == fireKeyCode || -5 == keyCode
                    || -23 == keyCode
                    || keyCode == instance.altFireKeyCode) {
                raceState.firePressed = true;
            } else if (keyCode == leftKeyCode || -3 == keyCode
                    || keyCode == instance.altLeftKeyCode) {
                raceState.leftPressed = true;
            } else if (keyCode == rightKeyCode || -4 == keyCode
                    || keyCode == instance.altRightKeyCode) {
                raceState.rightPressed = true;
            } else if (keyCode == upKeyCode || -1 == keyCode
                    || keyCode == instance.altUpKeyCode) {
                raceState.upPressed = true;
            } else if (keyCode == downKeyCode
                    || -2 == keyCode || keyCode == instance.altDownKeyCode) {
                raceState.downPressed = true;
            } else if (keyCode == Canvas.KEY_NUM0 || keyCode == '0') {
                instance.raceState.gameOver = true;
            }
            raceState.keyPressPending = true;
        } else {

            // Key setup: rows 0 to 3 are the four directions and row 4 is leaving the screen. One
            // action runs per physical press, because keyLock is set at the end of every press
            // here and only keyReleased clears it.
            if (keyLock == 0) {

                // Moving the selection is allowed only while no rebinding is in progress; wrapping
                // from row 0 goes to row 4 and clears waitingForKey, as does moving up from row 4.
                if (keyCode == upKeyCode || keyCode == Canvas.KEY_NUM2) {
                    if (rebindState == 0) {
                        if (menuScreen.selectedIndex > 0) {
                            if (menuScreen.selectedIndex == 4) {
                                menuScreen.waitingForKey = false;
                            }
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 4;
                            menuScreen.waitingForKey = false;
                        }
                    }
                } else if (keyCode == downKeyCode || keyCode == Canvas.KEY_NUM8) {
                    if (rebindState == 0) {
                        if (menuScreen.selectedIndex < 4) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                            menuScreen.waitingForKey = false;
                        }
                    }
                } else if (keyCode == fireKeyCode || keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                    switch (menuScreen.selectedIndex) {
                        default:
                            if (rebindState < 1) {
                                rebindState = 1;
                            }
                            menuScreen.waitingForKey = true;
                            break;

                        case 4:
                            if (rebindState < 1) {
                                if (hasUnassignedKey()) {
                                    menuScreen.waitingForKey = true;
                                    screenState = 200;
                                } else {
                                    screenState = 15;
                                    saveKeyBindings();
                                    menuScreen.selectedIndex = 0;
                                }
                            }
                            break;
                    }
                }
                // Rebinding in one trace: fire on row 0 sets rebindState to 1, and this check
                // raises it to 2 in the same call. The next press, say KEY_NUM4, is stored as
                // "keyLeft" and leftKey, and keyRebindPending is set. On release, keyReleased
                // resets rebindState and reloads the bindings. Codes 0 and KEY_NUM0 are never
                // stored.
                if (rebindState > 0) {
                    if (rebindState == 1 && (keyCode == fireKeyCode || keyCode == Canvas.KEY_NUM5 || keyCode == -5)) {
                        rebindState++;
                    } else if (keyCode != 0 && keyCode != Canvas.KEY_NUM0) {
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                System.out.println("Setting keyLeft");
                                SettingsStore.setInt("keyLeft", keyCode);
                                leftKey = keyCode;
                                break;

                            case 1:
                                SettingsStore.setInt("keyRight", keyCode);
                                rightKey = keyCode;
                                break;

                            case 2:
                                SettingsStore.setInt("keyUp", keyCode);
                                upKey = keyCode;
                                break;

                            case 3:
                                SettingsStore.setInt("keyDown", keyCode);
                                downKey = keyCode;
                                break;
                        }
                        keyRebindPending = true;
                    }
                }
            }
            // Set after every press in key setup, including presses that did nothing, so holding a
            // key cannot repeat an action.
            keyLock = 1;
        }
    }

    /**
     * Mirror of keyPressed: outside key setup, it clears the matching flag and marks a release
     * pending for handleKeyRelease; releasing keypad 0 clears gameOver. In key setup, it unlocks
     * keyLock directly and completes a pending rebinding.
     */
    public final void keyReleased(int keyCode) {

        if (screenState != 200) {
            if (raceState.roundOver) {
                raceState.roundOver = raceState.keyPressPending = raceState.keyReleasePending = raceState.upPressed = raceState.downPressed =
                        raceState.leftPressed = raceState.rightPressed = raceState.firePressed = false;
            }
            if (screenState == 10) {
                if (keyCode == leftKey || -3 == keyCode
                        || keyCode == instance.altLeftKeyCode) {
                    raceState.leftPressed = false;
                } else if (keyCode == rightKey || -4 == keyCode
                        || keyCode == instance.altRightKeyCode) {
                    raceState.rightPressed = false;
                } else if (keyCode == upKey || -1 == keyCode
                        || keyCode == instance.altUpKeyCode) {
                    raceState.upPressed = false;
                } else if (keyCode == downKey || -2 == keyCode
                        || keyCode == instance.altDownKeyCode) {
                    raceState.downPressed = false;
                } else if (keyCode == Canvas.KEY_NUM0) {
                    raceState.gameOver = false;
                }
            } else if (keyCode == fireKeyCode || -5 == keyCode
                    || keyCode == instance.altFireKeyCode) {
                raceState.firePressed = false;
            } else if (keyCode == leftKeyCode || -3 == keyCode
                    || keyCode == instance.altLeftKeyCode) {
                raceState.leftPressed = false;
            } else if (keyCode == rightKeyCode || -4 == keyCode
                    || keyCode == instance.altRightKeyCode) {
                raceState.rightPressed = false;
            } else if (keyCode == upKeyCode || -1 == keyCode
                    || keyCode == instance.altUpKeyCode) {
                raceState.upPressed = false;
            } else if (keyCode == downKeyCode
                    || -2 == keyCode || keyCode == instance.altDownKeyCode) {
                raceState.downPressed = false;
            } else if (keyCode == Canvas.KEY_NUM0) {
                raceState.gameOver = false;
            }
            raceState.keyReleasePending = true;
        } else {
            // Same steps as handleKeyRelease, done here because paint skips pending key handling
            // in state 200.
            if (keyLock == 1) {
                keyLock = 0;
            }
            if (keyRebindPending) {
                rebindState = 0;
                menuScreen.waitingForKey = false;
                loadKeyBindings();
                keyRebindPending = false;
            }
        }
    }

    /**
     * Applies a deferred key press on the paint thread. It runs only when keyLock is 0 and sets
     * keyLock to 1 at the end, so each press causes at most one action until a release clears the
     * lock. During a race, only the game-over flag is handled. On other screens, the flags are
     * checked in the order right, left, up, down, fire, and only the first set flag acts. Each
     * branch then switches on screenState.
     */
    private synchronized void handleKeyPress() {
        raceState.keyPressPending = false;
        if (keyLock == 0) {
            if (screenState == 10) {
                // Pausing a race stamps startTime, marks the round over so held keys are cleared
                // on the next key event, and returns to the main menu, which then offers "Resume
                // Game". The gameOver flag itself is cleared when keypad 0 is released.
                if (raceState.gameOver) {
                    menuScreen.selectedIndex = 0;
                    raceState.paused = true;
                    if (raceState.trackType == 30) {
                        // The save string is trackNumber, "#", the typed name, "@", the score and
                        // then Race.encodeScores(); for example, track 2, name "ABC" and score
                        // 1500 begin "2#ABC@1500".
                        savedGame = (new StringBuffer()).append(raceState.trackNumber).append("#").append(NameEntry.typedText).append("@").append(raceState.score).append(Race.encodeScores()).toString();
                        System.out.println((new StringBuffer()).append("48 temp1 = ").append(savedGame).toString());
                        SaveStore.save(savedGame);
                    }
                    raceState.roundOver = true;
                    screenState = 2;
                    raceState.startTime = System.currentTimeMillis();
                }
            } else if (raceState.rightPressed) {
                switch (screenState) {
                    default:
                        break;

                    // Right adds one lap to the chosen lap count; left subtracts one with a floor
                    // of 1.
                    case 850:
                        Race.lapsChosen++;
                        break;

                    // The weather choice cycles 0 to 2 and wraps: Sunny clears both RaceView
                    // flags, Cloudy sets only overcast, and Drizzle sets both.
                    case 880:
                        menuScreen.selectedIndex++;
                        if (menuScreen.selectedIndex > 2) {
                            menuScreen.selectedIndex = 0;
                        }
                        switch (menuScreen.selectedIndex) {

                            default:
                                break;

                            case 0:
                                raceState.settingsText = "Sunny";
                                RaceView.overcast = false;
                                RaceView.drizzling = false;
                                break;

                            case 1:
                                raceState.settingsText = "Cloudy";
                                RaceView.overcast = true;
                                RaceView.drizzling = false;
                                break;

                            case 2:
                                raceState.settingsText = "Drizzle";
                                RaceView.overcast = true;
                                RaceView.drizzling = true;
                                break;
                        }
                        break;

                    case 100:
                        NameEntry.handleKey("right");
                        break;

                    // Tuning indexes are clamped: brake, suspension and gear stay within 0 to 9
                    // and tires within 0 to 2. The chosen value is applied to the car only when
                    // fire confirms the screen.
                    case 816:
                        PlayerCar.brakeIndex++;
                        if (PlayerCar.brakeIndex > 9) {
                            PlayerCar.brakeIndex = 9;
                        }
                        break;

                    case 815:
                        PlayerCar.tireIndex++;
                        if (PlayerCar.tireIndex > 2) {
                            PlayerCar.tireIndex = 2;
                        }
                        break;

                    case 814:
                        PlayerCar.suspensionIndex++;
                        if (PlayerCar.suspensionIndex > 9) {
                            PlayerCar.suspensionIndex = 9;
                        }
                        break;

                    case 813:
                        PlayerCar.gearIndex++;
                        if (PlayerCar.gearIndex > 9) {
                            PlayerCar.gearIndex = 9;
                        }
                        break;

                    // Track selection wraps through 0 to 3, and trackNumber follows the selected
                    // row directly.
                    case 36:
                        menuScreen.selectedIndex++;
                        if (menuScreen.selectedIndex > 3) {
                            menuScreen.selectedIndex = 0;
                        }
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                raceState.trackNumber = 0;
                                break;

                            case 1:
                                raceState.trackNumber = 1;
                                break;

                            case 2:
                                raceState.trackNumber = 2;
                                break;

                            case 3:
                                raceState.trackNumber = 3;
                                break;
                        }
                        break;
                }
            } else if (raceState.leftPressed) {
                switch (screenState) {
                    default:
                        break;

                    case 850:
                        Race.lapsChosen--;
                        if (Race.lapsChosen < 1) {
                            Race.lapsChosen = 1;
                        }
                        break;

                    case 880:
                        menuScreen.selectedIndex--;
                        if (menuScreen.selectedIndex < 0) {
                            menuScreen.selectedIndex = 2;
                        }
                        switch (menuScreen.selectedIndex) {
                            default:
                                break;

                            case 0:
                                raceState.settingsText = "Sunny";
                                RaceView.overcast = false;
                                RaceView.drizzling = false;
                                break;

                            case 1:
                                raceState.settingsText = "Cloudy";
                                RaceView.overcast = true;
                                RaceView.drizzling = false;
                                break;

                            case 2:
                                raceState.settingsText = "Drizzle";
                                RaceView.overcast = true;
                                RaceView.drizzling = true;
                                break;
                        }
                        break;

                    case 100:
                        NameEntry.handleKey("left");
                        break;

                    case 816:
                        PlayerCar.brakeIndex--;
                        if (PlayerCar.brakeIndex < 0) {
                            PlayerCar.brakeIndex = 0;
                        }
                        break;

                    case 815:
                        PlayerCar.tireIndex--;
                        if (PlayerCar.tireIndex < 0) {
                            PlayerCar.tireIndex = 0;
                        }
                        break;

                    case 814:
                        PlayerCar.suspensionIndex--;
                        if (PlayerCar.suspensionIndex < 0) {
                            PlayerCar.suspensionIndex = 0;
                        }
                        break;

                    case 813:
                        PlayerCar.gearIndex--;
                        if (PlayerCar.gearIndex < 0) {
                            PlayerCar.gearIndex = 0;
                        }
                        break;

                    case 36:
                        menuScreen.selectedIndex--;
                        if (menuScreen.selectedIndex < 0) {
                            menuScreen.selectedIndex = 3;
                        }
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                raceState.trackNumber = 0;
                                break;

                            case 1:
                                raceState.trackNumber = 1;
                                break;

                            case 2:
                                raceState.trackNumber = 2;
                                break;

                            case 3:
                                raceState.trackNumber = 3;
                                break;
                        }
                        break;
                }
            } else if (raceState.upPressed) {
                switch (screenState) {
                    // The main menu wraps to its last row: 6 with the resume list and 5 without
                    // it, matching the list paint draws.
                    case 2:
                        int menuOffset = 0;
                        if (raceState.paused || (savedGame != "" && savedGame != null)) {
                            menuOffset = 6;
                        } else {

                            menuOffset = 5;
                        }
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = menuOffset;
                        }
                        break;

                    // On scrolling text screens, up raises scrollOffset by 8 and stops at 0, the
                    // top; down lowers it by 8 on each press.
                    case 90:
                        menuScreen.scrollOffset += 8;
                        if (menuScreen.scrollOffset > 0) {
                            menuScreen.scrollOffset = 0;
                        }
                        break;

                    case 85:
                        menuScreen.scrollOffset += 8;
                        if (menuScreen.scrollOffset > 0) {
                            menuScreen.scrollOffset = 0;
                        }
                        break;

                    case 80:
                        menuScreen.scrollOffset += 8;
                        if (menuScreen.scrollOffset > 0) {
                            menuScreen.scrollOffset = 0;
                        }
                        break;

                    case 870:
                        menuScreen.scrollOffset += 8;
                        if (menuScreen.scrollOffset > 0) {
                            menuScreen.scrollOffset = 0;
                        }
                        break;

                    case 5:
                        menuScreen.scrollOffset += 8;
                        if (menuScreen.scrollOffset > 0) {
                            menuScreen.scrollOffset = 0;
                        }
                        break;

                    case 3:
                        menuScreen.scrollOffset += 8;
                        if (menuScreen.scrollOffset >= 0) {
                            menuScreen.scrollOffset = 0;
                        }
                        break;

                    case 100:
                        NameEntry.handleKey("up");
                        break;

                    // The list menus wrap at their last index: 1 for the two-row screens 700, 17
                    // and 900; 5 for tuning and options; 4 for race type; 2 for difficulty; and
                    // languageCount - 1 for languages.
                    case 700:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 1;
                        }
                        break;

                    case 810:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 5;
                        }
                        break;

                    case 31:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 4;
                        }
                        break;

                    case 15:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 5;
                        }
                        break;

                    case 16:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 2;
                        }
                        break;

                    case 17:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 1;
                        }
                        break;

                    case 19:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = menuScreen.languageCount - 1;
                        }
                        break;

                    case 900:
                        if (menuScreen.selectedIndex > 0) {
                            menuScreen.selectedIndex--;
                        } else {
                            menuScreen.selectedIndex = 1;
                        }
                        break;
                }
            } else if (raceState.downPressed) {
                switch (screenState) {
                    case 2:
                        int menuOffset = 0;
                        if (raceState.paused || (savedGame != "" && savedGame != null)) {
                            menuOffset = 6;
                        } else {

                            menuOffset = 5;
                        }
                        if (menuScreen.selectedIndex < menuOffset) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 90:
                        menuScreen.scrollOffset -= 8;
                        break;

                    case 85:
                        menuScreen.scrollOffset -= 8;
                        break;

                    case 80:
                        menuScreen.scrollOffset -= 8;
                        break;

                    case 870:
                        menuScreen.scrollOffset -= 8;
                        break;

                    case 5:
                        menuScreen.scrollOffset -= 8;
                        break;

                    case 3:
                        menuScreen.scrollOffset -= 8;
                        break;

                    case 700:
                        if (menuScreen.selectedIndex < 1) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 810:
                        if (menuScreen.selectedIndex < 5) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 31:
                        if (menuScreen.selectedIndex < 4) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 15:
                        if (menuScreen.selectedIndex < 5) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 16:
                        if (menuScreen.selectedIndex < 2) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 17:
                        if (menuScreen.selectedIndex < 1) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 19:
                        if (menuScreen.selectedIndex < menuScreen.languageCount - 1) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 900:
                        if (menuScreen.selectedIndex < 1) {
                            menuScreen.selectedIndex++;
                        } else {
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 100:
                        NameEntry.handleKey("down");
                        break;
                }
            } else if (raceState.firePressed) {
                switch (screenState) {
                    // Fire on the main menu. With the resume list, index 1 is "Resume Game" and
                    // every later entry is shifted by one compared with the short list. Each entry
                    // slides to its screen: 31 race type, 3 help, 5 records, 15 options, 4 about,
                    // 700 quit confirmation.
                    case 2:
                        menuScreen.scrollOffset = 0;
                        if (raceState.paused || (savedGame != "" && savedGame != null)) {
                            switch (menuScreen.selectedIndex) {
                                case 0:
                                    openMenu(31, raceTypeItems, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 1:
                                    // A paused race slides straight back to state 10. When
                                    // raceState.countdown is 2 or less, endTime is stamped and the
                                    // value returned by updateTimes is added to pausedTime;
                                    // startTime was stamped when the race was paused.
                                    if (raceState.paused) {
                                        openMenu(10, null, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                        raceState.paused = false;
                                        if (raceState.countdown <= 2) {
                                            raceState.endTime = System.currentTimeMillis();
                                            raceState.pausedTime += raceState.updateTimes();
                                        }
                                        break;
                                    }
                                    // With no paused race, the saved string is read from storage;
                                    // if reading fails or the string is empty, the "no saved game"
                                    // screen (150) is shown.
                                    try {
                                        savedGame = SaveStore.load();
                                        System.out.println((new StringBuffer()).append(" getting game from rms ").append(savedGame).toString());
                                    } catch (Exception exception2) {
                                        screenState = 150;
                                        System.out.println(exception2);
                                    }
                                    if (savedGame == null || savedGame.equals("")) {
                                        screenState = 150;
                                    } else {
                                        // After loadRace reads the saved string, the stored copy
                                        // is cleared, so a saved championship can be resumed only
                                        // once, and the track loader is reset to step 0.
                                        raceState.loadRace(savedGame);
                                        System.gc();
                                        savedGame = "";
                                        SaveStore.save(savedGame);
                                        trackLoadStep = 0;
                                    }
                                    break;

                                case 2:
                                    openMenu(3, null, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 3:
                                    openMenu(5, null, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 4:
                                    openMenu(15, optionsItems, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 5:
                                    openMenu(4, null, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 6:
                                    openMenu(700, null, mainMenuItemsWithResume, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;
                            }
                        } else {
                            switch (menuScreen.selectedIndex) {
                                case 0:
                                    openMenu(31, raceTypeItems, mainMenuItems, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 1:
                                    openMenu(3, null, mainMenuItems, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 2:
                                    openMenu(5, null, mainMenuItems, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 3:
                                    openMenu(15, optionsItems, mainMenuItems, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 4:
                                    openMenu(4, null, mainMenuItems, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;

                                case 5:
                                    openMenu(700, null, mainMenuItems, menuScreen.selectedIndex);
                                    menuScreen.selectedIndex = 0;
                                    break;
                            }
                        }
                        break;

                    // Leaving the title reads the saved game first, so the main menu already knows
                    // whether to offer "Resume Game"; title music stops and the splash image is
                    // dropped.
                    case 1:
                        savedGame = SaveStore.load();
                        screenState = 2;
                        Music.stopTitle();
                        menuScreen.splashImage = null;
                        break;

                    case 3:
                        // Help and About drop their loaded lines and reset the scroll, so the next
                        // visit reloads the text and starts at the top.
                        menuScreen.helpLines = null;
                        menuScreen.scrollOffset = 0;
                        screenState = 2;
                        break;

                    case 4:
                        menuScreen.aboutLines = null;
                        menuScreen.scrollOffset = 0;
                        screenState = 2;
                        break;

                    case 5:
                        screenState = 2;
                        // Leaving the records screen also resets the name-entry cursor to row 0,
                        // column 0.
                        NameEntry.column = 0;
                        NameEntry.row = 0;
                        break;

                    case 6:
                        screenState = 2;
                        break;

                    // Options: 0 toggles sound, 4 toggles auto acceleration and both stay on this
                    // screen; 1 opens languages (19), 2 key setup (200) and 3 difficulty (16); 5
                    // returns to the main menu using the list that matches the paused or saved
                    // state.
                    case 15: //15:option
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                menuScreen.selectedIndex = 0;
                                raceState.soundEnabled = !raceState.soundEnabled;
                                break;

                            case 1:
                                openMenu(19, null, optionsItems, menuScreen.selectedIndex);
                                menuScreen.selectedIndex = 0;
                                break;

                            case 2:
                                openMenu(200, null, optionsItems, menuScreen.selectedIndex);
                                menuScreen.selectedIndex = 0;
                                break;

                            case 3:
                                openMenu(16, difficultyItems, optionsItems, menuScreen.selectedIndex);
                                menuScreen.selectedIndex = 0;
                                break;

                            case 4:
                                raceState.autoAccelerate = !raceState.autoAccelerate;
                                break;

                            case 5:
                                if (!raceState.paused && (savedGame == "" || savedGame == null)) {
                                    openMenu(2, mainMenuItems, optionsItems, menuScreen.selectedIndex);
                                } else {

                                    openMenu(2, mainMenuItemsWithResume, optionsItems, menuScreen.selectedIndex);
                                }
                                if (raceState.paused) {
                                    if (!raceState.paused && (savedGame == "" || savedGame == null)) {
                                        openMenu(2, mainMenuItems, optionsItems, menuScreen.selectedIndex);
                                    } else {

                                        openMenu(2, mainMenuItemsWithResume, optionsItems, menuScreen.selectedIndex);
                                    }
                                }
                                menuScreen.selectedIndex = 0;
                                break;
                        }
                        break;

                    // The chosen difficulty text is stored and raceState.resetDifficulty is called
                    // before sliding back to the options menu.
                    case 16:
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                raceState.difficulty = "Easy";
                                break;

                            case 1:
                                raceState.difficulty = "Medium";
                                break;

                            case 2:
                                raceState.difficulty = "Hard";
                                break;
                        }

                        raceState.resetDifficulty();
                        openMenu(15, optionsItems, difficultyItems, menuScreen.selectedIndex);
                        menuScreen.selectedIndex = 0;
                        break;

                    // Two-row sound choice: row 0 turns sound on and row 1 off, then the options
                    // menu opens without a slide.
                    case 17:

                        switch (menuScreen.selectedIndex) {
                            case 0:
                                raceState.soundEnabled = true;
                                menuScreen.selectedIndex = 0;
                                screenState = 15;
                                break;

                            case 1:
                                raceState.soundEnabled = false;
                                menuScreen.selectedIndex = 0;
                                screenState = 15;
                                break;
                        }
                        break;

                    // A language entry is split at its first comma and the text after it becomes
                    // languageCode; for example, "English,en" gives "en". Without a comma, indexOf
                    // returns -1 and the whole entry is used. The "texts" strings are then
                    // reloaded for that code.
                    case 19:
                        String language = menuScreen.languageNames[menuScreen.selectedIndex];
                        menuScreen.languageCode = language.substring(language.indexOf(',') + 1, language.length());
                        menuScreen.translationCount = menuScreen.loadStrings("texts", menuScreen.translations, 0);
                        screenState = 15;
                        break;

                    // Starting any choice clears the logo images and resets the weather to Sunny.
                    // Quick Race sets raceType 0, trackType 20 and 3 laps; Practice sets raceType
                    // 50, trackType 20 and 99 laps; GP Race sets raceType 0, trackType 40 and 1
                    // lap; and these three slide to track selection (36). Championship sets
                    // raceType 30, trackType 40, 1 lap and track 0, and goes straight to state 35.
                    case 31:
                        menuScreen.dbLogoImage = null;
                        menuScreen.logoImage = null;
                        RaceView.drizzling = false;
                        RaceView.overcast = false;
                        raceState.settingsText = "Sunny";
                        switch (menuScreen.selectedIndex) {

                            case 0:
                                raceState.raceType = 0;
                                raceState.trackType = 20;
                                raceState.qualifyingRound = 0;
                                Race.lapsChosen = 3;
                                Race.laps = 3;
                                openMenu(36, null, raceTypeItems, menuScreen.selectedIndex);
                                menuScreen.selectedIndex = 0;
                                break;

                            case 1:
                                raceState.raceType = 50;
                                raceState.trackType = 20;
                                raceState.qualifyingRound = 0;
                                Race.lapsChosen = 3;
                                Race.laps = 99;
                                openMenu(36, null, raceTypeItems, menuScreen.selectedIndex);
                                menuScreen.selectedIndex = 0;
                                break;

                            case 2:
                                raceState.raceType = 0;
                                raceState.trackType = 40;
                                raceState.qualifyingRound = 0;
                                Race.lapsChosen = 3;
                                Race.laps = 1;
                                openMenu(36, null, raceTypeItems, menuScreen.selectedIndex);
                                menuScreen.selectedIndex = 0;
                                break;

                            case 3:
                                raceState.raceType = 30;
                                raceState.trackType = 40;
                                raceState.qualifyingRound = 0;
                                Race.lapsChosen = 3;
                                Race.laps = 1;
                                raceState.trackNumber = 0;
                                menuScreen.selectedIndex = 0;
                                screenState = 35;
                                break;

                            case 4:
                                if (!raceState.paused && (savedGame == "" || savedGame == null)) {
                                    openMenu(2, mainMenuItems, raceTypeItems, menuScreen.selectedIndex);
                                } else {
                                    openMenu(2, mainMenuItemsWithResume, raceTypeItems, menuScreen.selectedIndex);
                                }
                                menuScreen.selectedIndex = 0;
                                break;
                        }
                        break;

                    case 34:
                        screenState = 10;
                        break;

                    // A random weather is picked from the three presets, then the weather screen
                    // (890) shows it.
                    case 35:
                        switch (Math.abs(RaceView.random.nextInt()) % 3) {
                            case 0:
                                raceState.settingsText = "Sunny";
                                RaceView.overcast = false;
                                RaceView.drizzling = false;
                                break;

                            case 1:
                                raceState.settingsText = "Cloudy";
                                RaceView.overcast = true;
                                RaceView.drizzling = false;
                                break;

                            case 2:
                                raceState.settingsText = "Drizzle";
                                RaceView.overcast = true;
                                RaceView.drizzling = true;
                                break;
                        }
                        menuScreen.selectedIndex = 0;
                        screenState = 890;
                        break;

                    // After track selection, Practice (raceType 50) goes to manual weather choice
                    // (880). Quick Race and GP Race get a random weather shown on screen 890, and
                    // any other trackType goes to 880.
                    case 36:
                        if (menuScreen.selectedIndex == 0) {
                            raceState.trackNumber = 0;
                        }
                        menuScreen.selectedIndex = 0;

                        if (raceState.raceType == 50) {
                            screenState = 880;
                            break;
                        }
                        if (20 == raceState.trackType) {

                            screenState = 890;
                            switch (Math.abs(RaceView.random.nextInt()) % 3) {
                                case 0:
                                    raceState.settingsText = "Sunny";
                                    RaceView.overcast = false;
                                    RaceView.drizzling = false;
                                    break;

                                case 1:
                                    raceState.settingsText = "Cloudy";
                                    RaceView.overcast = true;
                                    RaceView.drizzling = false;
                                    break;

                                case 2:
                                    raceState.settingsText = "Drizzle";
                                    RaceView.overcast = true;
                                    RaceView.drizzling = true;
                                    break;
                            }
                        } else if (40 == raceState.trackType) {
                            screenState = 890;

                            switch (Math.abs(RaceView.random.nextInt()) % 3) {
                                case 0:
                                    raceState.settingsText = "Sunny";
                                    RaceView.overcast = false;
                                    RaceView.drizzling = false;
                                    break;

                                case 1:
                                    raceState.settingsText = "Cloudy";
                                    RaceView.overcast = true;
                                    RaceView.drizzling = false;
                                    break;

                                case 2:
                                    raceState.settingsText = "Drizzle";
                                    RaceView.overcast = true;
                                    RaceView.drizzling = true;
                                    break;
                            }

                        } else {
                            screenState = 880;
                        }
                        break;

                    // Leaving race results resets the player name to "Player" and returns to the
                    // main menu.
                    case 80:
                        raceState.race.player.name = "Player";
                        screenState = 2;
                        break;

                    // Standings lead to the championship standings (90) only for a championship
                    // race (trackType 30); otherwise fire does nothing here.
                    case 85:
                        if (raceState.trackType == 30) {
                            menuScreen.scrollOffset = 0;
                            screenState = 90;
                        }
                        break;

                    // Records are reloaded first. After a championship race on tracks 0 to 2, the
                    // score is saved, the best lap is stored if it beats the track's record, and
                    // the next track is set up as a one-lap qualifying session (raceType 30,
                    // trackType 40, round 0) before going to state 35. After track 3, the score is
                    // saved and the stored game is cleared.
                    case 90:
                        ProgressStore.load();
                        screenState = 2;
                        menuScreen.scrollOffset = 0;
                        if (raceState.trackType == 30) {

                            if (raceState.trackNumber < 3) {
                                try {
                                    ProgressStore.saveScore(raceState.score, NameEntry.typedText);
                                    if (ProgressStore.isLapRecord(raceState.trackNumber, (int) raceState.race.player.bestLap)) {
                                        ProgressStore.saveLapRecord(raceState.trackNumber, (int) raceState.race.player.bestLap, NameEntry.typedText);
                                    }
                                    //set value for next track
                                    raceState.raceType = 30;
                                    raceState.trackType = 40;
                                    raceState.qualifyingRound = 0;
                                    Race.laps = 1;
                                    raceState.trackNumber += 1;
                                    menuScreen.selectedIndex = raceState.trackNumber;
                                    screenState = 35;
                                } catch (Exception error) {
                                    System.out.println((new StringBuffer()).append("reset error = ").append(error).toString());
                                    error.printStackTrace();
                                }
                            } else {
                                ProgressStore.saveScore(raceState.score, NameEntry.typedText);
                                savedGame = "";
                                SaveStore.save(savedGame);
                            }
                        }
                        break;

                    case 100:
                        // NameEntry.handleKey("select") returns true when the entry is finished;
                        // the typed name is then given to the player and the next screen is chosen
                        // by trackType: 30 standings, 20 results and 40 qualifying results.
                        boolean selected = NameEntry.handleKey("select");

                        try {
                            if (selected) {
                                if (raceState.trackType == 30) {
                                    raceState.race.player.name = NameEntry.typedText;
                                    menuScreen.scrollOffset = 0;
                                    screenState = 85;
                                } else if (raceState.trackType == 20) {
                                    raceState.race.player.name = NameEntry.typedText;
                                    menuScreen.scrollOffset = 0;
                                    menuScreen.selectedIndex = 0;
                                    screenState = 80;
                                } else if (raceState.trackType == 40) {
                                    raceState.race.player.name = NameEntry.typedText;
                                    menuScreen.scrollOffset = 0;
                                    screenState = 870;
                                }
                            }
                        } catch (Exception e) {
                            System.out.println((new StringBuffer()).append("fiund ").append(e).toString());
                            e.printStackTrace();
                        }

                        break;

                    case 150:
                    case 151:
                        screenState = 2;
                        menuScreen.selectedIndex = 0;
                        break;

                    // Row 0 of the quit confirmation exits through the MIDlet; otherwise the main
                    // menu comes back.
                    case 700:
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                midlet.exit();
                                break;
                        }
                        menuScreen.selectedIndex = 0;
                        screenState = 2;
                        break;

                    case 810:
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                // Setting screenState right after openMenu replaces the 840 slide
                                // state, so the tuning screen appears on the next paint without a
                                // transition; openMenu still plays the menu music and sets the
                                // renderer positions.
                                openMenu(813, null, tuningItems, menuScreen.selectedIndex);
                                screenState = 813;
                                menuScreen.selectedIndex = 0;
                                break;

                            case 1:
                                openMenu(814, null, tuningItems, menuScreen.selectedIndex);
                                screenState = 814;
                                menuScreen.selectedIndex = 0;
                                break;

                            case 2:
                                openMenu(815, null, tuningItems, menuScreen.selectedIndex);
                                screenState = 815;
                                menuScreen.selectedIndex = 0;
                                break;

                            case 3:
                                openMenu(816, null, tuningItems, menuScreen.selectedIndex);
                                screenState = 816;
                                menuScreen.selectedIndex = 0;
                                break;

                            case 4:
                                // Starting clears both qualifying times and sets topSpeed to the
                                // sum of the gear, suspension and tire speeds. stepSize is the
                                // tire table's second column plus the brake table entry; for
                                // example, tireIndex 1 and brakeIndex 4 give tireTable[1][1] +
                                // brakeTable[4].
                                PlayerCar.qualifyingTimes[1] = 0L;
                                PlayerCar.qualifyingTimes[0] = 0L;
                                PlayerCar.topSpeed = PlayerCar.gearSpeed + PlayerCar.suspensionSpeed + PlayerCar.tireSpeed;
                                raceState.stepSize = PlayerCar.tireTable[PlayerCar.tireIndex][1] + PlayerCar.brakeTable[PlayerCar.brakeIndex];

                                // a GP race or championship shows the qualifying screen before its first round
                                if (raceState.trackType == 40 && (raceState.raceType == 0 || raceState.raceType == 30) && raceState.qualifyingRound == 0) {
                                    openMenu(830, null, tuningItems, menuScreen.selectedIndex);
                                    break;
                                }
                                // Other races reload the bindings, start the race with the current
                                // track type, reset the track loader to step 0 and slide into the
                                // loading state 75.
                                loadKeyBindings();
                                raceState.startRace(raceState.trackType);
                                System.gc();
                                trackLoadStep = 0;
                                openMenu(75, null, tuningItems, menuScreen.selectedIndex);
                                break;

                            case 5:
                                // For a championship, the current progress is saved in the same
                                // "track#name@score" form used when pausing, and kept in savedGame
                                // so the main menu shows "Resume Game".
                                if (raceState.raceType == 30 || raceState.trackType == 30) {
                                    String temp = (new StringBuffer()).append(raceState.trackNumber).append("#").append(NameEntry.typedText).append("@").append(raceState.score).append(Race.encodeScores()).toString();
                                    System.out.println((new StringBuffer()).append("saving game = ").append(temp).toString());
                                    SaveStore.save(temp);
                                    savedGame = temp;
                                }
                                if (!raceState.paused && (savedGame == "" || savedGame == null)) {
                                    openMenu(2, mainMenuItems, tuningItems, menuScreen.selectedIndex);
                                } else {

                                    openMenu(2, mainMenuItemsWithResume, tuningItems, menuScreen.selectedIndex);
                                }
                                menuScreen.selectedIndex = 0;
                                break;
                        }
                        break;

                    case 813:
                        // Confirming a tuning screen copies the chosen table row's first value
                        // into the matching speed field and returns to the tuning menu; the brake
                        // screen copies nothing, because brakeIndex is read when the race starts.
                        PlayerCar.gearSpeed = PlayerCar.gearTable[PlayerCar.gearIndex][0];
                        screenState = 810;
                        menuScreen.selectedIndex = 0;
                        break;

                    case 814:
                        PlayerCar.suspensionSpeed = PlayerCar.suspensionTable[PlayerCar.suspensionIndex][0];
                        screenState = 810;
                        menuScreen.selectedIndex = 0;
                        break;

                    case 815:
                        PlayerCar.tireSpeed = PlayerCar.tireTable[PlayerCar.tireIndex][0];
                        screenState = 810;
                        menuScreen.selectedIndex = 0;
                        break;

                    case 816:
                        screenState = 810;
                        menuScreen.selectedIndex = 0;
                        break;

                    case 820:
                        menuScreen.selectedIndex = 0;
                        screenState = 810;
                        break;

                    case 830:
                        // qualifyingRound is read before startRace and written back after it, so
                        // the round count survives the call whatever startRace does to it.
                        int round = raceState.qualifyingRound;
                        raceState.startRace((byte) 40);
                        raceState.qualifyingRound = round;
                        loadKeyBindings();
                        System.gc();
                        trackLoadStep = 0;
                        screenState = 75;
                        break;

                    case 850:
                        menuScreen.selectedIndex = 0;
                        screenState = 35;
                        break;

                    case 870:
                        // After the first qualifying round, a championship switches to a trackType
                        // 30 race with the chosen lap count and starts loading it at once. Other
                        // modes switch to trackType 20 and go to the tuning menu. Before round 1,
                        // another qualifying session follows through screen 830.
                        if (1 == raceState.qualifyingRound) {
                            if (raceState.raceType == 30) {
                                raceState.qualifyingRound = 1;
                                Race.laps = Race.lapsChosen;
                                raceState.trackType = 30;
                                screenState = 820;
                                loadKeyBindings();
                                raceState.qualifyingRound = 0;
                                raceState.startRace((byte) 30);
                                System.gc();
                                trackLoadStep = 0;
                                screenState = 75;
                                menuScreen.scrollOffset = 0;
                                menuScreen.selectedIndex = 0;
                                break;
                            }
                            raceState.trackType = 20;
                            screenState = 810;
                            menuScreen.scrollOffset = 0;
                            menuScreen.selectedIndex = 0;
                            System.out.println((new StringBuffer()).append("dsadsa:").append(raceState.qualifyingRound).toString());
                            Race.laps = Race.lapsChosen;
                        } else {
                            screenState = 830;
                            menuScreen.scrollOffset = 0;
                            menuScreen.selectedIndex = 0;
                        }
                        break;

                    case 880:
                        menuScreen.selectedIndex = 0;
                        screenState = 810;
                        break;

                    case 890:
                        // A Quick Race (trackType 20, raceType 0) starts loading straight after
                        // the weather screen; every other mode goes to the tuning menu first.
                        if (raceState.trackType == 20 && raceState.raceType == 0) {
                            loadKeyBindings();
                            PlayerCar.qualifyingTimes[1] = 0L;
                            PlayerCar.qualifyingTimes[0] = 0L;
                            raceState.startRace(raceState.trackType);
                            System.gc();
                            trackLoadStep = 0;
                            screenState = 75;
                        } else {
                            menuScreen.selectedIndex = 0;
                            screenState = 810;
                        }

                        break;

                    case 900:

                        // The start-up sound question sets the sound flag from row 0 (on) or row 1
                        // (off) and then shows the title screen.
                        switch (menuScreen.selectedIndex) {
                            case 0:
                                raceState.soundEnabled = true;
                                break;
                            case 1:
                                raceState.soundEnabled = false;
                                break;
                        }
                        menuScreen.selectedIndex = 0;
                        screenState = 1;
                        break;
                }
            }
            keyLock = 1;
        }
    }

    /**
     * Reports whether any of SettingsStore.keyCodes entries 1 to 5 is 0; entry 0 is not checked.
     * Key setup uses it to decide whether the screen may be left.
     */
    private static boolean hasUnassignedKey() {
        for (int i = 1; i < 6; i++) {
            if (SettingsStore.keyCodes[i] == 0)
                return true;
        }

        return false;
    }

    /**
     * Applies a deferred key release on the paint thread: it unlocks keyLock so the next press can
     * act, and finishes a rebinding by resetting rebindState and reloading the bindings from the
     * settings store.
     */
    private void handleKeyRelease() {
        raceState.keyReleasePending = false;
        if (keyLock == 1) {
            keyLock = 0;
        }
        if (keyRebindPending) {
            rebindState = 0;
            menuScreen.waitingForKey = false;
            loadKeyBindings();
            keyRebindPending = false;
        }
    }

    /**
     * The platform calls hideNotify when the canvas leaves the screen. During a race, it pauses as
     * keypad 0 would: it marks the round over, returns to the main menu and stamps startTime. It
     * also saves a championship race in the same "track#name@score" form; any exception is
     * printed.
     */
    public final void hideNotify() {
        try {
            if (screenState == 10) {
                raceState.paused = true;
                raceState.roundOver = true;
                screenState = 2;
                raceState.startTime = System.currentTimeMillis();
                if (raceState.trackType == 30) {
                    String temp = (new StringBuffer()).append(raceState.trackNumber).append("#").append(NameEntry.typedText).append("@").append(raceState.score).append(Race.encodeScores()).toString();
                    System.out.println((new StringBuffer()).append("hide notify = ").append(temp).toString());
                    SaveStore.save(temp);

                }
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("hideNotify").append(e).toString());
        }
    }

    public RallyCanvas instance;
    /**
     * 0 lets the next press act; 1 blocks further actions until a key release sets it back to 0.
     */
    public int keyLock;
    /**
     * Current step of loadImages, from 0 up to loadStepCount.
     */
    public int loadStep;
    public int loadStepCount;
    /**
     * Intro frames shown so far in state 0; after 15 frames the sound question follows.
     */
    public int frameCounter;
    /**
     * Stored bindings for the race controls, read by loadKeyBindings and compared with raw key
     * codes during state 10.
     */
    public int leftKey;
    public int rightKey;
    public int fireKey;
    public int upKey;
    public int downKey;
    /**
     * Saved championship string in the form "track#name@score" followed by the encoded scores; an
     * empty string or null means no saved game.
     */
    public String savedGame;
    /**
     * Set when key setup has stored a new key; the next release reloads the bindings, ends the
     * rebinding and clears this flag.
     */
    public boolean keyRebindPending;
    /**
     * 0 while moving between rows; a fire press on rows 0 to 3 takes it through 1 to 2 in the same
     * call, the next accepted key is then stored, and the release after that resets it to 0.
     */
    public byte rebindState;
    /**
     * Current step of loadTrackData; the code that starts a race sets it to 0 before entering
     * state 75.
     */
    public int trackLoadStep;
    public int trackLoadStepCount;
    /**
     * Frames the race-over box has been shown; past 30, the next screen is chosen and the count is
     * reset to 0.
     */
    public int raceOverFrames;
}
