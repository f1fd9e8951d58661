/*
 * Holds one race session and drives it from the canvas's paint calls. The constructor reads stored
 * settings, picks a difficulty and fills static sine and cosine tables. startRace or loadRace then
 * builds a RaceView and resets timers and the countdown. Each paint draws the scene and lets the
 * RaceView update once the start lights allow it. It also records qualifying or championship
 * results when the race ends, draws the finish banner and the start lights, and stores the frame
 * time in the static frameDelta. Static helpers format times and serialise opponent scores.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Race {
    /**
     * 0 until the first qualifying time is stored; from 1 upward, paint stores the time in the
     * second qualifying slot.
     */
    public int qualifyingRound;
    public static short laps = 1;
    public static short lapsChosen = 1;
    public int width;
    public int height;
    public RallyCanvas canvas;
    public Image backgroundImage;
    public Image crashCarImage;
    public Image[] flagImages = new Image[4];
    public String[] countryPaths = {"/czech", "/portugal", "/france", "/usa"};
    public Image crashDebrisImage;
    public Image fenceImage;
    public byte crashState = 0;
    public int crashFrame = 0;
    public Image[] carFrames = new Image[24];
    public Image[] dustFrames = new Image[2];
    public Image grayLightImage;
    public Image redLightImage;
    public Image greenLightImage;
    public Image lapPanelImage;
    public Image skyImage;
    public Image markerImage;
    public Image leftArrowImage;
    public Image rightArrowImage;
    public String settingsText = "";
    public boolean ready = false;
    public boolean raceOver = false;
    public boolean paused = false;
    public boolean soundEnabled = true;
    public boolean vibrationEnabled = true;
    public boolean upPressed = false;
    public boolean keyReleasePending = false;
    public boolean keyPressPending = false;
    public boolean gameOver = false;
    public boolean downPressed = false;
    public boolean rightPressed = false;
    public boolean leftPressed = false;
    public boolean firePressed = false;
    public boolean roundOver = false;
    public boolean autoAccelerate = false;
    public RaceView race;
    public long speed = FixedMath.parse("0.0");
    public long difficultyFactor = FixedMath.parse("7.366");
    public long stepSize = FixedMath.parse("0.1");
    public String difficulty = "Easy";
    public String statusText;
    public byte trackType;
    public byte raceType = 0;
    public Music music;
    public Font smallFont;
    public static long[] sinTable;
    public static long[] cosTable;
    public int lightsTimer = 0;
    public long lastFrameTime = 0L;
    /**
     * Milliseconds since the previous paint divided by 100, in fixed point, so a 40 ms frame gives
     * 0.4.
     */
    public static long frameDelta;
    public int raceOverTimer = 0;
    /**
     * Frames left in the start-light sequence: above 20 the lights slide in, 20 to 3 they show
     * red, and at 2 they turn green.
     */
    public int countdown = 30;
    /**
     * Cleared and reused by each formatTime call.
     */
    public static StringBuffer timeBuffer = new StringBuffer(12);
    public long startTime = 0L;
    public long endTime = 0L;
    public long pausedTime = 0L;
    public long raceStartTime = 0L;
    public int trackNumber;
    public int score = 0;
    public int opponentCount = 10;

    /**
     * Multiplies by 0.01745, about pi/180, so 90 degrees gives about 1.5705 radians in fixed
     * point.
     */
    public static long toRadians(long degrees) {
        return FixedMath.multiply(FixedMath.toFixed(degrees), FixedMath.parse("0.01745"));
    }

    // Precomputes the trigonometric tables for whole degrees 0..360
    private static void buildTables() {
        // 361 entries, so index 360 is valid; sinDeg and cosDeg can return it.
        sinTable = new long[361];
        cosTable = new long[361];
        for (int degree = 0; degree < 361; degree++) {
            long radians = toRadians(degree);
            sinTable[degree] = FixedMath.sin(radians);
            cosTable[degree] = FixedMath.cos(radians);
        }
    }

    /**
     * Brings the angle into 0..360 by stepping in whole turns and then adding 360 to a negative
     * angle. For example, -450 becomes -90 and then 270, and 725 becomes 5. The tables must
     * already be built.
     */
    public static long sinDeg(int degrees) {
        for (; degrees > 360; degrees -= 360) {}
        for (; degrees < -360; degrees += 360) {}
        if (degrees < 0) {
            degrees += 360;
        }
        return sinTable[degrees];
    }

    public static long cosDeg(int degrees) {
        for (; degrees > 360; degrees -= 360) {}
        for (; degrees < -360; degrees += 360) {}
        if (degrees < 0) {
            degrees += 360;
        }
        return cosTable[degrees];
    }

    /**
     * The screen is fixed at 128 by 160. resetDifficulty runs on every path, so difficultyFactor
     * is always replaced by the value for the chosen difficulty. buildTables runs after the try,
     * so it runs even when settings fail to load.
     */
    public Race(RallyCanvas canvas) {
        this.canvas = canvas;
        width = 128;
        this.height = 160;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        try {
            music = new Music();
            // Settings text has the form difficulty*option:option
            settingsText = SettingsStore.loadSettings();
            // For example, "Hard*On:Off" gives difficulty Hard, sound on and vibration off. A
            // difficulty that is not recognised falls back to Easy in resetDifficulty.
            System.out.println(new StringBuffer("stored:").append(settingsText).toString());
            difficulty = settingsText.substring(0, settingsText.indexOf('*'));
            resetDifficulty();
            if (settingsText.substring(settingsText.indexOf('*') + 1, settingsText.indexOf(':')).equals("On")) {
                soundEnabled = true;
            } else {
                soundEnabled = false;
            }
            // Reads the text after the last colon, so any extra colons go into the sound field.
            if (settingsText.substring(settingsText.lastIndexOf(':') + 1).equals("On")) {
                vibrationEnabled = true;
            } else {
                vibrationEnabled = false;
            }
        } catch (Exception e) {
            // Reached when loading fails or a '*' or ':' is missing. Vibration keeps whatever
            // value it had before the failure.
            soundEnabled = true;
            System.out.println(new StringBuffer("Here is an exception in reading Game settings").append(e).toString());
            resetDifficulty();
        }

        buildTables();
    }

    public final void paint(Graphics graphics) {
        race.drawBackdrop(graphics);
        race.drawHorizon(graphics);
        // Updates unless the race is over, the player has finished and the canvas has counted 25
        // race-over frames. It also waits for the countdown to reach 2, or 3 for qualifying
        // (trackType 40) or raceType 50, whose countdown is held at 3.
        if ((!raceOver || !race.player.finished || raceOver && canvas.raceOverFrames < 25)
                && (countdown <= 2 || (40 == trackType || 50 == raceType) && 3 == countdown)) {
            race.update();
        }

        // A render failure is printed and the rest of the frame still runs.
        try {
            race.render(graphics);
        } catch (Exception e) {
            System.out.println("render problem");
            e.printStackTrace();
        }

        // Runs on frames where the canvas's race-over counter is 0. Qualifying stores the player's
        // total time in slot 0 on the first round and slot 1 afterwards, then places racers. Other
        // types copy racer state and sort by lap time.
        if (raceOver && canvas.raceOverFrames == 0) {
            if (40 == trackType) {
                System.out.println(new StringBuffer("preQ:").append(qualifyingRound).toString());
                if (qualifyingRound >= 1) {
                    PlayerCar.qualifyingTimes[1] = race.player.totalLapTime;
                    System.out.println("generating fake values!");
                } else {
                    System.out.println("storing round 1!");
                    PlayerCar.qualifyingTimes[0] = race.player.totalLapTime;
                }
                race.placeRacers();
            } else {
                System.out.println("sorting time wise");
                race.copyRacerState();
                System.out.println("watati");
                race.sortByLapTime();
            }
        }

        // On the first frame after the player finishes, racer state is copied and championship
        // races (trackType 30) are re-sorted and scored. After 31 frames the round ends, finished
        // is cleared so this block stops, and the canvas moves to screen state 85.
        if (race.player.finished && trackNumber <= 3) {
            if (raceOverTimer == 0) {
                race.copyRacerState();
                if (trackType == 30) {
                    System.out.println("sorting time wise 2!");
                    race.sortByLapTime();
                    race.applyScore();
                    race.updateTotalScore();
                }
            }

            raceOverTimer++;
            if (raceOverTimer > 30) {
                roundOver = true;
                race.player.finished = false;
                raceOverTimer = 0;
                canvas.screenState = 85;
            }

            graphics.setColor(255, 255, 0);
            graphics.fillRoundRect(width / 2 - 60, 60, 120, 50, 5, 5);
            graphics.setColor(255, 0, 0);
            String title;
            // Tracks below 3 show "Race Over"; track 3 shows "Championship Over".
            if (trackNumber < 3) {
                title = "Race Over";
            } else {
                title = "Championship Over";
            }

            graphics.drawString(title, width / 2, 65, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(new StringBuffer("Your Rank : ").append(PlayerCar.rank).toString(), width / 2, 80, Graphics.HCENTER | Graphics.TOP);
        }

        // Start lights sliding away after the countdown
        if (lightsTimer > 0) {
            graphics.setColor(0, 0, 0);
            // The lights rise 2 pixels per frame from y 30: at lightsTimer 10 they sit at y 10.
            // The timer resets to 0 once it reaches 20.
            graphics.fillRect(50, 30 - lightsTimer * 2, 72, 5);
            graphics.fillRect(50, 0, 5, 30 - lightsTimer * 2);
            graphics.fillRect(117, 0, 5, 30 - lightsTimer * 2);

            for (int light = 0; light < 5; light++) {
                graphics.drawImage(greenLightImage, 52 + light * 14, 30 - lightsTimer * 2, Graphics.LEFT | Graphics.TOP);
            }

            lightsTimer++;
            if (lightsTimer >= 20) {
                lightsTimer = 0;
            }
        }

        if (countdown <= 2 || countdown > 20) {
            // Start lights sliding in
            if (countdown > 20) {
                graphics.setColor(0, 0, 0);
                // y is 70 minus twice the countdown, so 30 draws at y 10 and 21 at y 28. At 20 the
                // else branch takes over at y 30, with no jump.
                graphics.fillRect(50, 70 - 2 * countdown, 72, 5);
                graphics.fillRect(50, 0, 5, 70 - 2 * countdown);
                graphics.fillRect(117, 0, 5, 70 - 2 * countdown);

                for (int light = 0; light < 5; light++) {
                    graphics.drawImage(grayLightImage, 52 + light * 14, 70 - 2 * countdown, Graphics.LEFT | Graphics.TOP);
                }

                countdown--;
            }
        } else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(50, 30, 72, 5);
            graphics.fillRect(50, 0, 5, 30);
            graphics.fillRect(117, 0, 5, 30);

            for (int light = 0; light < 5; light++) {
                graphics.drawImage(grayLightImage, 52 + light * 14, 30, Graphics.LEFT | Graphics.TOP);
            }

            // Each extra red light comes on after four frames: countdown 20 to 17 shows one, 16 to
            // 13 two, 12 to 9 three, 8 to 5 four, and 4 to 3 five.
            if (countdown >= 17) {
                graphics.drawImage(redLightImage, 52, 30, Graphics.LEFT | Graphics.TOP);
            } else if (countdown >= 13) {
                graphics.drawImage(redLightImage, 52, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 14, 30, Graphics.LEFT | Graphics.TOP);
            } else if (countdown >= 9) {
                graphics.drawImage(redLightImage, 52, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 14, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 28, 30, Graphics.LEFT | Graphics.TOP);
            } else if (countdown >= 5) {
                graphics.drawImage(redLightImage, 52, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 14, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 28, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 42, 30, Graphics.LEFT | Graphics.TOP);
            } else if (countdown >= 3) {
                graphics.drawImage(redLightImage, 52, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 14, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 28, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 42, 30, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(redLightImage, 52 + 56, 30, Graphics.LEFT | Graphics.TOP);
            }

            countdown--;

            // Reaching 2 turns the lights green and starts the slide-away. Qualifying and raceType
            // 50 put the countdown back to 3, which the update condition above accepts. Only the
            // other types record raceStartTime here.
            if (countdown == 2) {
                lightsTimer = 1;

                for (int light = 0; light < 5; light++) {
                    graphics.drawImage(greenLightImage, 52 + light * 14, 30, Graphics.LEFT | Graphics.TOP);
                }

                if (40 == trackType || 50 == raceType) {
                    countdown = 3;
                } else {
                    raceStartTime = System.currentTimeMillis();
                }
            }
        }

        frameDelta = FixedMath.divide(FixedMath.toFixed(System.currentTimeMillis() - lastFrameTime), FixedMath.toFixed(100L));
        lastFrameTime = System.currentTimeMillis();
    }

    // Formats milliseconds as mm:ss:hh
    public static String formatTime(long millis) {
        long minutes = millis / 60000L;
        long seconds = millis / 1000L % 60L;
        long hundredths = millis / 10L % 100L;
        timeBuffer.setLength(0);
        if (minutes <= 9L) {
            timeBuffer.append('0');
        }
        timeBuffer.append(minutes);
        timeBuffer.append(":");
        if (seconds <= 9L) {
            timeBuffer.append('0');
        }
        timeBuffer.append(seconds);
        timeBuffer.append(":");
        if (hundredths <= 9L) {
            timeBuffer.append('0');
        }
        timeBuffer.append(hundredths);
        return timeBuffer.toString();
    }

    /**
     * Adds the span between startTime and endTime to the pauseTime of each of the first racerCount
     * racers and returns it. A span from 1000 to 4000 adds 3000 to each.
     */
    public final long updateTimes() {
        long diff = endTime - startTime;

        for (int i = 0; i < RaceView.racerCount; i++) {
            race.racers[i].pauseTime += diff;
        }

        return diff;
    }

    public final void startRace(byte type) {
        Music.stopMenu();
        // Qualifying has no opponents and restarts at round 0. Other types get 9 opponents, except
        // raceType 50, which gets none.
        if (40 == type) {
            RaceView.racerCount = 0;
            qualifyingRound = 0;
        } else {
            RaceView.racerCount = 50 != raceType ? 9 : 0;
        }

        crashState = 0;
        crashFrame = 0;
        RaceView.hitIndex = -1;
        raceOver = false;
        paused = false;
        ready = false;
        trackType = type;
        race = null;
        race = new RaceView(this, type);
        race.player.lapIndex = 0;
        race.player.checkpoint = 0;
        lightsTimer = 0;
        startTime = 0L;
        endTime = 0L;
        pausedTime = 0L;
        countdown = 30;
        opponentCount = RaceView.racerCount;
        // Scores are cleared only outside championships (type or raceType 30), so championship
        // scores carry over between rounds.
        if (type != 30 && raceType != 30) {
            score = 0;
            for (int i = 0; i < RaceView.racerCount; i++) {
                RaceView.scores[i] = 0;
            }
            return;
        }
    }

    // Restores a championship from text of the form track#name@score,opponentScore,...
    public final void loadRace(String data) {
        // Always restores into a championship qualifying race with no opponents on the track.
        Music.stopMenu();
        raceOver = false;
        paused = false;
        ready = false;
        lightsTimer = 0;
        crashState = 0;
        crashFrame = 0;
        RaceView.hitIndex = -1;
        raceType = 30;
        trackType = 40;
        RaceView.racerCount = 0;
        qualifyingRound = 0;
        race = new RaceView(this, trackType);
        trackNumber = Integer.parseInt(data.substring(0, data.indexOf('#')));
        NameEntry.typedText = data.substring(data.indexOf('#') + 1, data.indexOf('@'));
        System.out.println(new StringBuffer("trackNo = ").append(trackNumber).append(" NameEntry.typedText = ").append(NameEntry.typedText).toString());
        int commaCount = 0;
        int valueStart = 0;

        // For "2#Player@120,30,45," this gives track 2, name Player, score 120, scores[0] 30 and
        // scores[1] 45. The first comma ends the player's score, and each later comma ends the
        // next opponent score. A value with no comma after it is not stored.
        for (int pos = data.indexOf('@') + 1; pos < data.length(); pos++) {
            if (commaCount == 0 && data.charAt(pos) == ',') {
                score = Integer.parseInt(data.substring(data.indexOf('@') + 1, pos));
                valueStart = pos + 1;
                System.out.println(new StringBuffer("score = ").append(score).toString());
            } else {
                if (data.charAt(pos) != ',') {
                    continue;
                }
                RaceView.scores[commaCount - 1] = Integer.parseInt(data.substring(valueStart, pos));
                System.out.println(new StringBuffer("opp name:").append(RaceView.scores[commaCount - 1]).append(" score = ")
                        .append(RaceView.scores[commaCount - 1]).toString());
                valueStart = pos + 1;
            }
            commaCount++;
        }

        startTime = 0L;
        endTime = 0L;
        pausedTime = 0L;
        countdown = 30;
        opponentCount = RaceView.racerCount;
        // Selects the restored track in the menu and switches the canvas to screen state 35.
        canvas.menuScreen.selectedIndex = trackNumber;
        canvas.screenState = 35;
    }

    /**
     * Writes each of the first racerCount scores followed by a comma, after a leading comma. This
     * gives the ",30,45," tail that loadRace parses after the player's score, or just "," when
     * there are no racers.
     */
    public static String encodeScores() {
        String text = ",";

        for (int i = 0; i < RaceView.racerCount; i++) {
            text = new StringBuffer(String.valueOf(text)).append(RaceView.scores[i]).append(",").toString();
        }

        return text;
    }

    /**
     * Also zeroes speed. An unrecognised difficulty is logged and replaced by Easy, so the
     * recursive call returns after one more step.
     */
    public final void resetDifficulty() {
        speed = 0L;
        if (difficulty.equals("Easy")) {
            difficultyFactor = FixedMath.parse("2.9");
            return;
        }
        if (difficulty.equals("Medium")) {
            difficultyFactor = FixedMath.parse("3.2");
            return;
        }
        if (difficulty.equals("Hard")) {
            difficultyFactor = FixedMath.parse("3.5");
            return;
        }
        System.out.println(new StringBuffer("ERROR! wrong difficulty setting").append(difficulty).toString());
        difficulty = "Easy";
        resetDifficulty();
    }
}
