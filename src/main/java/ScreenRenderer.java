/*
 * Draws every menu, setup, loading and results screen of the rally game on a fixed 128x160 canvas,
 * and translates the text those screens show. The constructor reads the language list and the logo
 * images. Most screen methods first call drawTitle, which paints the animated sky, stripes, clouds
 * and header and returns the y just below the title, and then lay out their own 14 px rows from
 * that y. Screens share state through fields: selectedIndex marks the highlighted row,
 * scrollOffset shifts list rows, cloudOffsets moves the clouds, and the static frameCounter drives
 * blinking values. Race data comes from the RallyCanvas passed in. Text goes through translate,
 * which looks keys up in the first translationCount entries of translations.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps only cursors, offsets, loaded images and the translation table. headerImage, stripeImage,
 * cloudImage, groundImage, the weather icons, keyboardImage and splashImage are not loaded here,
 * so they must be assigned before any screen that draws them runs.
 */
public final class ScreenRenderer {

    /**
     * Set to 128 and 160 by the constructor. Every centring (>> 1 or / 2) and every full-screen
     * fill or clip is computed from these two values.
     */
    private int screenWidth, screenHeight;

    /**
     * Zero-based highlighted row in drawMenu, drawSoundOption, drawExitConfirm, drawLanguageMenu
     * and drawKeySetup. drawLapRecord also uses it to choose which track's flag and country name
     * to show.
     */
    public int selectedIndex;

    public RallyCanvas game;

    /**
     * Only logoImage and dbLogoImage are loaded in the constructor. drawTitle calls
     * headerImage.getHeight() without a null check, so headerImage must be set before any titled
     * screen is drawn.
     */
    public Image logoImage, dbLogoImage, splashImage, headerImage;
    public Image sunnyImage, cloudyImage, drizzleImage;
    public Image keyboardImage;
    /**
     * Vertical shift in pixels added to every row of the scrolling lists and the text panel. The
     * scroll-bar thumb sits at its top y minus half of this value, so an offset of -28 puts the
     * thumb 14 px below the top of its track.
     */
    public int scrollOffset = 0;

    public String[] helpLines;
    public String[] aboutLines;

    /**
     * Inserted into resource names by loadStrings, which opens "/<fileName>.<languageCode>.txt".
     */
    public String languageCode;
    /**
     * Filled by loadLanguages. drawLanguageMenu shows only the part of each entry before its first
     * comma.
     */
    public String[] languageNames;
    /**
     * Number of '~'-terminated entries that loadLanguages stored. It stays 1 when no entry was
     * read.
     */
    public byte languageCount = 1;
    /**
     * Lookup table for translate. Each of the first translationCount entries holds a key, a '*',
     * and then the text to show for that key.
     */
    public String[] translations = new String[500];
    public int translationCount;

    /**
     * When true, drawKeySetup adds a prompt at the bottom of the screen for the selected row.
     */
    public boolean waitingForKey = false;

    public final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Used only to choose a new start height when a cloud scrolls off the bottom of the screen.
     */
    public Random random = new Random();
     /**
      * Taken from the first Graphics passed to drawTitle and then kept for later calls.
      */
     public DirectGraphics directGraphics ;

    /**
     * Current y of each of the three clouds. Each draw of the animated background moves every
     * cloud 2 px down, in both drawTitle and drawLapRecord.
     */
    public int[] cloudOffsets = {0, 60, 120};
    /**
     * Y offsets below the header for the twelve stripe images. They are 22 px apart and cover 0 to
     * 242 px.
     */
    private int[] stripeOffsets = {0, 22, 44, 66, 88, 110, 132, 154, 176, 198, 220, 242};
   /**
    * Advanced by one on every arrow draw and wrapped to 0..3 with & 3.
    */
   public   int animFrame = 0;

    /**
     * Static layout inputs for drawTwoColumnMenu. columnX is the left edge of the entering column,
     * arrowX is where the right edge of arrowImage sits, and selectedItem is the zero-based
     * highlighted row.
     */
    public static int columnX;
    public static int arrowX;
    public static int selectedItem;
    public static Image arrowImage;
    /**
     * Background pieces drawn by drawTitle and drawLapRecord.
     */
    public Image stripeImage;
    public Image cloudImage;
    public Image groundImage;


    /**
     * Loads what the screens drawn before any header exists need: the language names for
     * drawLanguageMenu, and the logos for drawIntro and drawProgress. Each load has its own try
     * block, so a failure in one does not skip the others.
     */
    public ScreenRenderer(RallyCanvas game) {

        this.game = game;
        this.screenWidth = 128;
        this.screenHeight = 160;

        try {
            // Allocated before loading because loadLanguages writes into it. It has room for eight
            // names; a ninth '~' raises an index exception, which the catch below absorbs, and the
            // names already stored are kept.
            languageNames = new String[8];
            loadLanguages(); 
            
        } catch (Exception e) {
            System.out.println("got"+e);
        }
        try {
            this.logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            System.out.println("error in startScreens" + e);
        }

        
        try {
           
            this.dbLogoImage = Image.createImage("/dblogo.png");
        } catch (Exception e) {
            // A missing dblogo.png leaves the field null. drawProgress checks for null and falls
            // back to logoImage.
            this.dbLogoImage = null;
        }
   }


    /**
     * Paints the shared screen header and returns the y just below the title text, which is the
     * header height plus 14; a 40 px header gives 54. Every caller here passes true, so the fill,
     * stripes and clouds are redrawn on each call and the clouds advance each time. The frame rate
     * therefore sets the cloud speed. The last colour and font set here, white and menuFont, stay
     * active for callers that draw text without setting their own.
     */
    private int drawTitle(Graphics graphics, String menu, boolean animationFlag) {

        if (directGraphics == null) {
            directGraphics =  DirectUtils.getDirectGraphics(graphics);
        }

        // The fill, stripes and clouds are painted before the header and the ground, so those two
        // cover the top of the background.
        if (animationFlag) {
            graphics.setColor(29, 30, 120);
            graphics.fillRect(0, 0, screenWidth, screenHeight);

            for (int i = 0; i < stripeOffsets.length; i++) {
                graphics.drawImage(stripeImage, screenWidth >> 1,
                        headerImage.getHeight() + stripeOffsets[i], Graphics.HCENTER | Graphics.TOP);
            }

            graphics.drawImage(cloudImage, 10, cloudOffsets[0], Graphics.LEFT | Graphics.TOP);
            cloudOffsets[0] += 2;
            if (cloudOffsets[0] >= screenHeight) {
                // A cloud that reaches the bottom restarts near the top. (nextInt() >> 1) % 30
                // lies in -29..29 and is negated, so the new y falls between -29 and 29, which
                // varies the spacing between clouds.
                cloudOffsets[0] = 0 - (random.nextInt() >> 1) % 30;
            }

            graphics.drawImage(cloudImage, 10, cloudOffsets[1], Graphics.LEFT | Graphics.TOP);
            cloudOffsets[1] += 2;
            if (cloudOffsets[1] >= screenHeight) {
                cloudOffsets[1] = 0 - (random.nextInt() >> 1) % 30;
            }

            graphics.drawImage(cloudImage, 10, cloudOffsets[2], Graphics.LEFT | Graphics.TOP);
            cloudOffsets[2] += 2;
            if (cloudOffsets[2] >= screenHeight) {
                cloudOffsets[2] = 0 - (random.nextInt() >> 1) % 30;
            }

            // This centred ground sits directly under the header and covers the tops of the
            // stripes.
            graphics.drawImage(groundImage, screenWidth >> 1,
                    headerImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }

        graphics.drawImage(headerImage, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

        int height = headerImage.getHeight();
        // The ground is drawn again, left-aligned, after the header. It therefore appears even
        // when the animated branch is skipped.
        graphics.drawImage(groundImage, 0, headerImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.setFont(menuFont);
        // The title is drawn 3 px under the header. The 14 added to the return value leaves room
        // for this one menuFont line.
        graphics.drawString(translate(menu), screenWidth >> 1, height + 3, Graphics.HCENTER | Graphics.TOP);

        return 14 + height;
    }
    
    /**
     * Shows the current track's flag, country name, weather icon and weather name. animationFlag
     * here only decides whether the name is wrapped in "< >" while the player chooses, or shown
     * plain with a "Press Joystick" prompt. With a 40 px header, drawTitle returns 54, so the flag
     * sits at 56, the country at 95, the icon at 108 and the weather name at 133.
     */
    public final void drawWeatherScreen(Graphics graphics, boolean animationFlag) {
        int height = this.drawTitle(graphics, "Weather", true);
         int y = height + 2;

        // trackNumber indexes both flagImages and countryPaths, so the two arrays must be
        // parallel.
        graphics.drawImage(game.raceState.flagImages[game.raceState.trackNumber], this.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
        graphics.setFont(game.raceState.smallFont);
        y += 24;

        graphics.setColor(255, 255, 255);
        graphics.drawString(translate(game.raceState.countryPaths[game.raceState.trackNumber]), this.screenWidth >> 1, y + 15, Graphics.HCENTER | Graphics.TOP);

        y += 2 + 12;
         // settingsText is matched exactly. Any other value draws no icon, but its translated name
         // is still printed below.
         if (game.raceState.settingsText.equals("Sunny")) {
            graphics.drawImage(this.sunnyImage, this.screenWidth / 2, y + 14, Graphics.HCENTER | Graphics.TOP);
        } else if (game.raceState.settingsText.equals("Cloudy")) {
            graphics.drawImage(this.cloudyImage, this.screenWidth / 2, y + 14, Graphics.HCENTER | Graphics.TOP);
        } else if (game.raceState.settingsText.equals("Drizzle")) {
            graphics.drawImage(this.drizzleImage, this.screenWidth / 2, y + 14, Graphics.HCENTER | Graphics.TOP);
        }
        y += 22 + 14;
         graphics.setColor(255,255,0);
        // The weather name is drawn in yellow in both branches. Only the plain branch switches
        // back to white for the prompt.
        if (animationFlag) {
            graphics.drawString("< "+translate(game.raceState.settingsText)+" >", this.screenWidth >> 1, y + 3, Graphics.HCENTER | Graphics.TOP);
        } else {
            graphics.drawString(translate(game.raceState.settingsText), this.screenWidth >> 1, y + 3, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight-1, Graphics.BOTTOM | Graphics.HCENTER);

        }

    }

    /**
     * Shared by every blinking value on the setup screens, and each of those draws increments it
     * once. Bit 3 flips every eight increments, so a value stays bright for eight frames and then
     * grey for eight.
     */
    public static int frameCounter;

    /**
     * Shows the three tire choices as a 90 px bar split into 30 px cells and fills the cell for
     * PlayerCar.tireIndex; index 1 fills x 51 to 80. An index other than 0, 1 or 2 leaves the name
     * blank, but the highlight is still drawn at 21 + index * 30.
     */
    public final void drawTireScreen(Graphics graphics) {
        drawTitle(graphics, "Tires", true);
        
        graphics.setColor(16777215);
        graphics.fillRect(21, 70, 90, 10);
        graphics.setColor(5, 19, 132);
        graphics.fillRect(21 + PlayerCar.tireIndex * 30, 70, 30, 10);

        graphics.setColor(16777215);
        graphics.setFont(menuFont);

        // The "<<" and ">>" marks are one string with spaces in the middle, and the tire name is
        // drawn centred into that gap.
        graphics.drawString("<<                 >>", screenWidth >> 1, 85, Graphics.HCENTER | Graphics.TOP);

    // Blink the selected value every 8 frames
    if ((frameCounter++ & 0x08) >> 3 == 0) {
        graphics.setColor(0xFFFFFF);
    } else {
        graphics.setColor(0x666666);
    }
        if(PlayerCar.tireIndex == 0) {
             graphics.drawString("Soft", screenWidth >> 1, 85, Graphics.HCENTER | Graphics.TOP);
        } else if(PlayerCar.tireIndex == 1) {
             graphics.drawString("Medium", screenWidth >> 1, 85, Graphics.HCENTER | Graphics.TOP);
        } else if(PlayerCar.tireIndex == 2) {
            graphics.drawString("Hard", screenWidth >> 1, 85, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setFont(menuFont);
        graphics.setColor(16777215);
        // These hint lines are drawn untranslated, unlike the prompt at the bottom.
        graphics.drawString("Harder tires improve speed", screenWidth >> 1, 110, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("but reduces grip.", screenWidth >> 1, 110 + 14, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(200, 200, 200);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Before the first qualifying round of a qualifying race, it only announces qualifying. In
     * every other case it shows the player's best lap as the round 1 timing and announces round 2.
     * The text sets no colour of its own, so it uses the white left by drawTitle.
     */
    public final void drawQualifyingScreen(Graphics graphics) {
        drawTitle(graphics, "Qualifying Round", true);
        
        StringBuffer buffer;  
        // All three conditions must hold for the opening message: trackType 40, raceType 0 or 30,
        // and qualifyingRound 0.
        if (game.raceState.trackType == (byte)40
                && (game.raceState.raceType == (byte)0 || game.raceState.raceType == (byte)30)
                && game.raceState.qualifyingRound == 0) {
                        graphics.drawString(translate("Get Ready for Qualifying!"), screenWidth / 2, screenHeight / 2 + 20, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
                         buffer = new StringBuffer(translate("Round 1 Timings:"));
                        // bestLap is formatted by Race.formatTime and appended to the translated
                        // label in one buffer, then drawn with its bottom at the screen's middle.
                        graphics.drawString(buffer.append(Race.formatTime(game.raceState.race.player.bestLap)).toString(), screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                            graphics.drawString(translate("Get Ready for Round 2!"), screenWidth / 2, screenHeight / 2 + 20, Graphics.BOTTOM | Graphics.HCENTER);
            }
        graphics.setColor(200, 200, 200);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Lets the player pick Race.lapsChosen. The text starts 28 px under the header because
     * drawTitle's return value already includes 14 and another 14 is added here. The number blinks
     * at half the screen width plus 24, inside the gap of "Laps: <    >", in the large bold font.
     */
    public final void drawLapsScreen(Graphics graphics) {
        int height = drawTitle(graphics, "Number of Laps", true);
         int y = 14 + height;
        graphics.drawString("Select the number of laps", screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        graphics.drawString("for the championship", screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
          graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        graphics.drawString("Laps: <    >", screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        
         if ((frameCounter++ & 0x08) >> 3 == 0) {
        graphics.setColor(0xFFFFFF);
        } else {
            graphics.setColor(0xAAAAAA);
        }
        graphics.drawString(String.valueOf(Race.lapsChosen), (screenWidth >> 1) + 24, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        // White is set again after the blink so that the next lines do not stay grey.
        graphics.setColor(16777215);
        graphics.setFont(menuFont);
        graphics.drawString("Select more than 6 laps to", screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        graphics.drawString("add pit strategy to race", screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(200, 200, 200);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws PlayerCar.gearIndex as an 80 px bar of 8 px steps, so indices 0 to 9 fill 8 to 80 px
     * and index 4 fills 40 px. The loop draws a 1 px white divider at the end of each filled step
     * except the last; for index 4 these fall at x 31, 39, 47 and 55. The displayed number is the
     * index plus one.
     */
    public final void drawGearScreen(Graphics graphics) {
        drawTitle(graphics, "Gear Tuning", true);
        
         graphics.setFont(menuFont);  
         // The LOW/HIGH label shares y 75 with the bar's top and is drawn first, so the white bar
         // covers whatever part of it lies between x 24 and 104.
         graphics.drawString("LOW                            HIGH", screenWidth >> 1, 75, Graphics.HCENTER | Graphics.TOP);
         graphics.setColor(16777215);
         graphics.fillRect(24, 75, 80, 10);
         graphics.setColor(5, 19, 132);
         graphics.fillRect(24, 75, (PlayerCar.gearIndex+1)*8, 10);
 
         for(int i = 0; i < PlayerCar.gearIndex ; i++) {
             graphics.setColor(16777215);
             graphics.fillRect(24+i*8+7, 75, 1, 10);
         }
 
         graphics.setColor(16777215);
         graphics.setFont(menuFont);
         graphics.drawString("<<       >>", screenWidth >> 1, 88, Graphics.HCENTER | Graphics.TOP);
      if ((frameCounter++ & 0x08) >> 3 == 0) {
        graphics.setColor(0xFFFFFF);
      } else {
           graphics.setColor(0x666666);
       }
        // The number is left-anchored 4 px left of centre, so a one-digit value sits in the gap
        // between the arrows.
        graphics.drawString(new StringBuffer().append(PlayerCar.gearIndex+1).toString(), (screenWidth >> 1)-4, 88, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(menuFont);
        graphics.setColor(16777215);
        graphics.drawString("Higher gearing improves", screenWidth >> 1, 110, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("speed but reduces", screenWidth >> 1,  124, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("acceleration.", screenWidth >> 1,  138, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(200, 200, 200);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Uses the same stepped 80 px bar as the gear screen, driven by PlayerCar.suspensionIndex and
     * labelled SOFT and HARD at its ends.
     */
    public final void drawSuspensionScreen(Graphics graphics) {
        drawTitle(graphics, "Suspension Tuning", true);

         graphics.setColor(16777215);
         graphics.setFont(menuFont);  
        graphics.drawString("SOFT                            HARD", screenWidth >> 1, 75, Graphics.HCENTER | Graphics.TOP);
         graphics.fillRect(24, 75, 80, 10);
         graphics.setColor(5, 19, 132);
         graphics.fillRect(24, 75, (PlayerCar.suspensionIndex+1)*8, 10);
 
         for(int i = 0; i < PlayerCar.suspensionIndex ; i++) {
             graphics.setColor(16777215);
             graphics.fillRect(24+i*8+7, 75, 1, 10);
         }
 
         graphics.setColor(16777215);
         graphics.setFont(menuFont);
         graphics.drawString("<<       >>", screenWidth >> 1, 88, Graphics.HCENTER | Graphics.TOP);
         if ((frameCounter++ & 0x08) >> 3 == 0) {
        graphics.setColor(0xFFFFFF);
      } else {
         graphics.setColor(0x666666);
       }
        graphics.drawString(new StringBuffer().append(PlayerCar.suspensionIndex+1).toString(), (screenWidth >> 1)-4, 88, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(menuFont);
        graphics.setColor(16777215);
        graphics.drawString("Harder suspension improves", screenWidth >> 1, 110, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("speed but reduces grip.", screenWidth >> 1, 110 + 14, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(200, 200, 200);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Uses the same stepped bar for PlayerCar.brakeIndex, but it starts at x 21. Dividers
     * therefore fall at 28 + 8 * i, and a full bar ends at x 101.
     */
    public final void drawBrakeScreen(Graphics graphics) {
        drawTitle(graphics, "Brake Balance", true);
        
         graphics.setColor(16777215);
         graphics.setFont(menuFont);
        graphics.drawString("REAR                           FRONT", screenWidth >> 1, 75, Graphics.HCENTER | Graphics.TOP);
         graphics.setColor(16777215);
         graphics.fillRect(21, 75, 80, 10);
         graphics.setColor(5, 19, 132);
         graphics.fillRect(21, 75, (PlayerCar.brakeIndex+1)*8, 10);
 
         for(int i = 0; i < PlayerCar.brakeIndex ; i++) {
             graphics.setColor(16777215);
             graphics.fillRect(21+i*8+7, 75, 1, 10);
         }
 
         graphics.setColor(16777215);
         graphics.setFont(menuFont);
         graphics.drawString("<<       >>", screenWidth >> 1, 88, Graphics.HCENTER | Graphics.TOP);
         if ((frameCounter++ & 0x08) >> 3 == 0) {
        graphics.setColor(0xFFFFFF);
      } else {
         graphics.setColor(0x666666);
       }
        graphics.drawString(new StringBuffer().append(PlayerCar.brakeIndex+1).toString(), (screenWidth >> 1)-4, 88, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(menuFont);
        graphics.setColor(16777215);
        graphics.drawString("More front brake improves ", screenWidth >> 1, 110, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("steering but can cause", screenWidth >> 1, 124, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("instability.", screenWidth >> 1, 138, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(200, 200, 200);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Lists the qualifying leaderboard in a window clipped to y 60..144, with one 14 px row per
     * entry shifted by scrollOffset, a scroll bar on the right edge and a rounded frame. The
     * player's row is the one whose index equals PlayerCar.rank; it shows NameEntry.typedText in
     * white, and the other rows show leaderboard names in yellow. Each row's total time is
     * right-aligned at x 110.
     */
    public final void drawQualifyingResults(Graphics graphics) {
        
       graphics.setColor(29, 30, 120);
       graphics.fillRect(0, 0, screenWidth, screenHeight);
        
         drawTitle(graphics, "Qualifying Results", true);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255,253, 232);
        // clipRect intersects with the clip just set, so the clip stays this one rectangle. Rows
        // scrolled outside it are cut off.
        graphics.setClip(0, 60, screenWidth, 84);
        graphics.clipRect(0, 60, screenWidth, 84);

            for (int i = 0; i < game.raceState.race.leaderboard.length; i++) {

                if (PlayerCar.rank == i) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(new StringBuffer(String.valueOf(i + 1)).append(". ").append(NameEntry.typedText).toString(), 
                    10, 62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setColor(255, 253, 0);
                    graphics.drawString(new StringBuffer(String.valueOf(i + 1)).append(". ").append(game.raceState.race.leaderboard[i].name).toString(), 10,
                    62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                }

                graphics.drawString(Race.formatTime(game.raceState.race.leaderboard[i].totalTime), 110, 62 + this.scrollOffset + 14 * i,  Graphics.RIGHT | Graphics.TOP);
            }

        
        
        graphics.setColor(217,217, 217);
        // This is the scroll-bar track, 140 px tall from y 62. The 8 px thumb drawn over it sits
        // at 62 - scrollOffset / 2.
        graphics.fillRect(screenWidth-4, 62, 2, 140);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(screenWidth-4, 62-(scrollOffset/2), 2, 8);
        // The full-screen clip is restored before the prompt and the frame, because both lie
        // outside the list window.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(200, 200, 200);
        graphics.setFont(menuFont);
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 1,  Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(121,121,121);
        graphics.drawRoundRect(2, 58, screenWidth-4, 88,10, 10);
    }

    /**
     * Uses the same scrolling window as the qualifying results, but the player's row is
     * PlayerCar.rank - 1. The right column reports an outcome: "CRASHED" for a crashed entry,
     * otherwise "+n Lap(s)" when the entry finished fewer than Race.laps laps, otherwise its total
     * time. An entry with lapCount 3 in a 5-lap race shows "+2 Lap(s)". The right column reuses
     * the colour just set for that row's name.
     */
    public final void drawRaceResults(Graphics graphics) {
        
       graphics.setColor(29, 30, 120);
       graphics.fillRect(0, 0, screenWidth, screenHeight);
        
         drawTitle(graphics, "Race", true);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255, 253, 232);
        graphics.setClip(0, 60, screenWidth, 84);
        graphics.clipRect(0, 60, screenWidth, 84);

            for (int i = 0; i < game.raceState.race.leaderboard.length; i++) {
                if (PlayerCar.rank-1 == i) {
                    graphics.setColor(255, 255, 255);

                    graphics.drawString(new StringBuffer(String.valueOf(i + 1)).append(". ").append(NameEntry.typedText).toString(), 10,
                            62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                    
                } else {
                    graphics.setColor(29, 30, 120);
                    graphics.drawString(
                            new StringBuffer(String.valueOf(i + 1)).append(". ").append(game.raceState.race.leaderboard[i].name).toString(),
                            10, 62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                }

                    // Crashed is checked first, so a crashed entry never shows a lap deficit even
                    // if it is laps behind.
                    if (game.raceState.race.leaderboard[i].crashed) {
                        graphics.drawString(translate("CRASHED"), 110, 62 + this.scrollOffset + 14 * i,  Graphics.RIGHT | Graphics.TOP);
                    } else if (game.raceState.race.leaderboard[i].lapCount < Race.laps) {
                        graphics.drawString(
                                new StringBuffer("+").append(Race.laps - game.raceState.race.leaderboard[i].lapCount)
                                .append(" Lap(s)").toString()
                                , 110, 62 + this.scrollOffset + 14 * i, Graphics.RIGHT | Graphics.TOP);
                    } else {
                        graphics.drawString(Race.formatTime(game.raceState.race.leaderboard[i].totalTime), 110, 62 + this.scrollOffset + 14 * i,  Graphics.RIGHT | Graphics.TOP);
                    
                    }
                
            }
        
        
        graphics.setColor(217,217, 217);
        graphics.fillRect(screenWidth-4, 62, 2, 140);
        graphics.setColor(29, 30, 120);
        graphics.fillRect(screenWidth-4, 62-(scrollOffset/2), 2, 8);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(200, 200, 200);
        graphics.setFont(menuFont);
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 1,  Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(29, 30, 120);
        graphics.drawRoundRect(2, 58, screenWidth-4, 88,10, 10);
    }

    /**
     * Works like drawRaceResults but loops over RaceView.racerCount + 1 rows. It moves the outcome
     * column's right edge to x 92 and adds RaceView.scorePoints[i] starting at x 105. leaderboard
     * and scorePoints are both read by row index, so each must hold at least racerCount + 1
     * entries.
     */
    public final void drawRaceStandings(Graphics graphics) {
        graphics.setColor(29, 30, 120);
       graphics.fillRect(0, 0, screenWidth, screenHeight);
        
         drawTitle(graphics, "Race", true);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255,253, 232);
        graphics.setClip(0, 60, screenWidth, 84);
        graphics.clipRect(0, 60, screenWidth, 84);
        
            for (int i = 0; i < RaceView.racerCount + 1; i++) {
                if (PlayerCar.rank-1 == i) {
                    
                    graphics.setColor(255,255,255);
                    graphics.drawString(new StringBuffer(String.valueOf(i + 1)).append(". ").append(NameEntry.typedText).toString(), 10,
                            62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setColor(29, 30, 120);
                    graphics.drawString(new StringBuffer(String.valueOf(i + 1)).append(". ").append(game.raceState.race.leaderboard[i].name).toString(), 10,
                            62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                }

                    if (game.raceState.race.leaderboard[i].crashed) {
                        graphics.drawString(translate("CRASHED"), 92, 62 + this.scrollOffset + 14 * i,  Graphics.RIGHT | Graphics.TOP);
                    } else if (game.raceState.race.leaderboard[i].lapCount < Race.laps) {
                        graphics.drawString(
                                new StringBuffer("+").append(Race.laps - game.raceState.race.leaderboard[i].lapCount).append(" Lap(s)").toString(),
                                92, 62 + this.scrollOffset + 14 * i, Graphics.RIGHT | Graphics.TOP);
                    } else {
                        graphics.drawString(Race.formatTime(game.raceState.race.leaderboard[i].totalTime), 92, 62 + this.scrollOffset + 14 * i, Graphics.RIGHT | Graphics.TOP);
                    }
                
                graphics.drawString(String.valueOf(RaceView.scorePoints[i]), 105, 62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
            }
        
        
        graphics.setColor(217,217, 217);
        graphics.fillRect(screenWidth-4, 62, 2, 140);

        graphics.setColor(29, 30, 120);
        graphics.fillRect(screenWidth-4, 62-(scrollOffset/2), 2, 8);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(200, 200, 200);
        graphics.setFont(menuFont);
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 1,  Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(29, 30, 120);
        graphics.drawRoundRect(2, 58, screenWidth-4, 88,10, 10);
    }

    /**
     * Merges the player into the championship table. The row equal to raceState.opponentCount
     * shows the typed name and raceState.score, and every other row takes the next entry from
     * RaceView.names and RaceView.scores. With opponentCount 2, rows 0 and 1 show names[0] and
     * names[1], row 2 shows the player, and row 3 shows names[2].
     */
    public final void drawChampionshipStandings(Graphics graphics) {
         graphics.setColor(29, 30, 120);
       graphics.fillRect(0, 0, screenWidth, screenHeight);
         int otherIndex;
          // Track numbers below 3 give the "Championship" title, and any higher number gives
          // "Final Rankings".
          drawTitle(graphics, game.raceState.trackNumber < 3 ? "Championship"
          : "Final Rankings", true);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255,253, 232);
        graphics.setClip(0, 60, screenWidth, 84);
        graphics.clipRect(0, 60, screenWidth, 84);
        otherIndex = 0;
        
            for (int i = 0; i < RaceView.racerCount + 1; i++) {
                if (game.raceState.opponentCount == i) {
                    graphics.setColor(255,255,255);
                    graphics.drawString(new StringBuffer().append(i + 1).append(". ").append(NameEntry.typedText).toString(), 10, 62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                    graphics.drawString(new StringBuffer().append(game.raceState.score).toString(), 110, 62 + this.scrollOffset + 14 * i, Graphics.RIGHT | Graphics.TOP);
                } else {
                graphics.setColor(29, 30, 120);
                    graphics.drawString(new StringBuffer().append(i + 1).append(". ").append(RaceView.names[otherIndex]).toString(), 10, 62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                    graphics.drawString(new StringBuffer().append(RaceView.scores[otherIndex]).toString(), 110, 62 + this.scrollOffset + 14 * i, Graphics.RIGHT | Graphics.TOP);
                    // Advanced only on non-player rows, so the opponents' arrays are read without
                    // a gap around the player's row.
                    ++otherIndex;
                }
            }
        
        
        graphics.setColor(217,217, 217);
        graphics.fillRect(screenWidth-4, 62, 2, 140);
        graphics.setColor(29, 30, 120);
        graphics.fillRect(screenWidth-4, 62-(scrollOffset/2), 2, 8);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(200, 200, 200);
        graphics.setFont(menuFont);
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 1,  Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(29, 30, 120);
        graphics.drawRoundRect(2, 58, screenWidth-4, 88,10, 10);
    }

    /**
     * Lists up to ten stored championship records read from ProgressStore. A slot whose name is
     * "XXX" is skipped, but each row's y still comes from its slot number, so a skipped slot
     * leaves a blank 14 px gap in the list.
     */
    public final void drawChampionshipRecords(Graphics graphics) {
        graphics.setColor(29, 30, 120);
       graphics.fillRect(0, 0, screenWidth, screenHeight);
          drawTitle(graphics, "Championship Records", true);
          
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255,253, 232);
         // This overrides the colour set just before it, so the records are drawn in white.
         graphics.setColor(255,255,255);
          graphics.setClip(0, 60, screenWidth, 84);
        graphics.clipRect(0, 60, screenWidth, 84);
        for(int i = 0; i < 10; ++i) {
            String name;
                if (!(name = ProgressStore.getName(i)).equals("XXX")) {

                    int score = ProgressStore.getScore(i);
                    graphics.drawString(new StringBuffer().append(i + 1).append(". ").append(name).toString(), 15, 62 + this.scrollOffset + 14 * i, Graphics.LEFT | Graphics.TOP);
                    graphics.drawString(new StringBuffer().append(score).toString(), this.screenWidth - 20, 62 + this.scrollOffset + 14 * i, Graphics.RIGHT | Graphics.TOP);
                }
            
        }
        
        
        graphics.setColor(217,217, 217);
        graphics.fillRect(screenWidth-4, 62, 2, 140);
        graphics.setColor(29, 30, 120);
        graphics.fillRect(screenWidth-4, 62-(scrollOffset/2), 2, 8);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(200, 200, 200);
        graphics.setFont(menuFont);
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 1,  Graphics.BOTTOM | Graphics.HCENTER);
         graphics.setColor(29, 30, 120);
        graphics.drawRoundRect(2, 58, screenWidth-4, 88,10, 10);
    }

    /**
     * Draws its own fill, stripes and clouds instead of calling drawTitle, so neither a header
     * image nor title text appears, while the clouds still advance as in drawTitle. The flag and
     * country come from selectedIndex, but the record holder and time are read for
     * raceState.trackNumber. When animate is true, "<      >" is drawn near the bottom as a choice
     * marker.
     */
    public final void drawLapRecord(Graphics graphics, boolean animate) {
        int height = headerImage.getHeight();  
        graphics.setColor(29, 30, 120);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
       
        for (int i = 0; i < stripeOffsets.length; i++) {
                graphics.drawImage(stripeImage, screenWidth >> 1,
                        headerImage.getHeight() + stripeOffsets[i], Graphics.HCENTER | Graphics.TOP);
            }
            graphics.drawImage(cloudImage, 10, cloudOffsets[0], Graphics.LEFT | Graphics.TOP);
            cloudOffsets[0] += 2;
            if (cloudOffsets[0] >= screenHeight) {
                cloudOffsets[0] = 0 - (random.nextInt() >> 1) % 30;
            }

            graphics.drawImage(cloudImage, 10, cloudOffsets[1], Graphics.LEFT | Graphics.TOP);
            cloudOffsets[1] += 2;
            if (cloudOffsets[1] >= screenHeight) {
                cloudOffsets[1] = 0 - (random.nextInt() >> 1) % 30;
            }

            graphics.drawImage(cloudImage, 10, cloudOffsets[2], Graphics.LEFT | Graphics.TOP);
            cloudOffsets[2] += 2;
            if (cloudOffsets[2] >= screenHeight) {
                cloudOffsets[2] = 0 - (random.nextInt() >> 1) % 30;
            }
            
           if(animate == true)
           {
                graphics.setColor(255,255,0);
                graphics.setFont(game.raceState.smallFont);
            graphics.drawString("<      >", this.screenWidth / 2, this.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
           }
            
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            
            // The country name sits at half the header's height, which is the area other screens
            // give to the header image.
            graphics.drawString(translate(game.raceState.countryPaths[selectedIndex]), this.screenWidth / 2, headerImage.getHeight()/2, Graphics.HCENTER | Graphics.TOP);
            
            height += 14;
            
            graphics.drawImage(game.raceState.flagImages[selectedIndex], this.screenWidth / 2, height - 14, Graphics.HCENTER | Graphics.TOP);
            height += 46;
            graphics.drawString("Best Championship", screenWidth >> 1, height, Graphics.HCENTER | Graphics.TOP);
            height += 14;
            graphics.drawString("Lap Record", screenWidth >> 1, height, Graphics.HCENTER | Graphics.TOP);
            height += 14;
            
           graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
           // The holder name ends 10 px left of centre and the time starts 10 px right of it,
           // leaving a 20 px gap between them.
           graphics.drawString(ProgressStore.getLapRecordHolder(game.raceState.trackNumber), (screenWidth >> 1)-10, height, Graphics.RIGHT | Graphics.TOP);
           graphics.drawString(Race.formatTime((long)ProgressStore.getLapRecordTime(game.raceState.trackNumber)), (screenWidth >> 1)+10, height, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws leftArrowImage through a 7x6 clip whose top is 3 px below y, so only that window of
     * the image shows. It then restores the full-screen clip so that later drawing is not cut.
     * Each call also advances animFrame and wraps it to 0..3.
     */
    private void drawLeftArrow(Graphics graphics, int x, int y) {
        y = y + 3;
        graphics.setClip(x, y, 7, 6);

                graphics.setClip(x, y, 7, 6);
            graphics.drawImage(game.raceState.leftArrowImage, x, y, Graphics.LEFT | Graphics.TOP);
            animFrame++;
            animFrame &= 3;
       
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Mirrors drawLeftArrow using rightArrowImage. Both arrows share animFrame, so a row that
     * draws both advances it by two per frame.
     */
    private void drawRightArrow(Graphics graphics, int x, int y) {
        y = y + 3;
        graphics.setClip(x, y, 7, 6);

        
            
                graphics.setClip(x, y, 7, 6);
            graphics.drawImage(game.raceState.rightArrowImage, x, y, Graphics.LEFT | Graphics.TOP);
            animFrame++;
            animFrame &= 3;
       
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Reads /languages.txt one byte at a time, turning each byte into a String, and stores every
     * '~'-terminated entry in languageNames. Text after the last '~' is dropped. If the resource
     * is missing, getResourceAsStream returns null and the first read throws a
     * NullPointerException; that is not an IOException, so it reaches the constructor's catch
     * instead of this one.
     */
    private void loadLanguages() {
        try {
            InputStream inStream = this.getClass().getResourceAsStream("/languages.txt");
            int languageIndex = 0;

            String languageString = "";
            byte[] b = new byte[1];

            // Entries are separated by '~'
            while (inStream.read(b) != -1) {
                if (new String(b).equals("~")) {
                    this.languageNames[languageIndex] = languageString;
                    languageString = "";
                    // The count is updated per entry, so it matches the names stored even if a
                    // later entry throws.
                    languageCount = (byte) (languageIndex + 1);
                    ++languageIndex;
                } else {
                    languageString += new String(b);
                }
            }

            inStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("hererer"+ ex);
        }
    }

    /**
     * Draws the track-loading screen with a progress bar whose filled width is (screenWidth - 40)
     * / trackLoadStepCount * trackLoadStep. The integer division happens first, so with 10 steps
     * each step is 8 px and step 5 fills 40 of the 88 px. trackLoadStepCount must be non-zero.
     */
    public final void drawLoading(Graphics graphics) {
        graphics.setColor(39, 107, 158);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(255, 0, 0);
        graphics.drawRoundRect(7, 36, screenWidth - 14, screenHeight - 72,15, 15);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(20, 110, screenWidth - 40, 10);
        graphics.setColor(255, 204, 51);

        graphics.setFont(game.raceState.smallFont);
        graphics.drawString(translate("Loading Track"), screenWidth / 2, 60,  Graphics.HCENTER | Graphics.TOP);
        graphics.setFont(game.raceState.smallFont);
        graphics.drawString(translate(game.raceState.countryPaths[game.raceState.trackNumber]), screenWidth / 2, 79, Graphics.HCENTER | Graphics.TOP);
       
        // The bar is filled in the orange set before the labels, over the white track drawn
        // earlier.
        graphics.fillRect(20, 110, (screenWidth - 40) / game.trackLoadStepCount * game.trackLoadStep, 10);
    }

    /**
     * Draws the startup progress screen. The bar's width is 84 / (loadStepCount + 1) * loadStep,
     * using integer division, so with 6 steps each step is 12 px and step 3 fills 36 px. The +1
     * keeps the divisor above zero. The logo's top is placed at y = screenWidth / 2.
     */
    public final void drawProgress(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(229, 101, 0);
        graphics.fillRect(20, 102, 84 / (game.loadStepCount + 1) * game.loadStep, 6);
        if (this.dbLogoImage != null) {
            graphics.drawImage(this.dbLogoImage, screenWidth >> 1, screenWidth >> 1, Graphics.HCENTER | Graphics.TOP);
        } else {
            graphics.drawImage(logoImage, screenWidth >> 1, screenWidth >> 1, Graphics.HCENTER | Graphics.TOP);
        }

        graphics.setColor(252, 255, 0);
        // Two outlines frame the bar; the outer one starts one pixel further left and up.
        graphics.drawRect(20, 102, 84, 6);
        graphics.setColor(0, 0, 255);
        graphics.drawRect(19, 101, 85, 7);
    }

    /**
     * Fills the screen blue and centres logoImage on it.
     */
    public final void drawIntro(Graphics graphics) {
        graphics.setColor(66, 66, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Centres splashImage on a white screen, with a black "Press Joystick" prompt 2 px above the
     * bottom.
     */
    public final void drawPressStart(Graphics graphics) {
        graphics.setColor(255, 255, 255);

        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.splashImage, screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1, this.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws one menu whose items slide, plus an optional second menu beside it, under one shared
     * title. Element 0 of each array is the title, so rows start at index 1, and the title comes
     * from enteringItems when that array is present. Each leaving row is shifted left by its
     * distance from selectedItem times RallyCanvas.scrollStep, clamped at 0. With arrowX 40 and
     * scrollStep 10, the selected row's text starts at 50 and a row two away starts at 30.
     */
    public final void drawTwoColumnMenu(Graphics graphics, String[] leavingItems, String[] enteringItems) {
        int titleBottom = drawTitle(graphics, (enteringItems != null ? enteringItems : leavingItems)[0], true);
        int y = titleBottom;

        graphics.setFont(menuFont);

        ++y;
        int index = 1;

        while (index < leavingItems.length) {
                    int x;
                    // Items further from the selection slide further left
                    if ((x = arrowX - Math.abs(selectedItem - index + 1) * RallyCanvas.scrollStep) < 0) {
                        // Clamping keeps far rows at the left edge instead of at negative x.
                        x = 0;
                    }

                    // selectedItem is zero-based while index starts at 1, hence the index - 1.
                    if (selectedItem == index - 1) {
                        graphics.drawImage(arrowImage, arrowX, y + 5, Graphics.RIGHT | Graphics.VCENTER);
                        graphics.setColor(29, 30, 120);
                    } else {
                        graphics.setColor(255, 253, 232);
                    }

                    graphics.drawString(translate(leavingItems[index]), x + 10, y, Graphics.LEFT | Graphics.TOP);
                    y += 14;
                    ++index;
                }

                // The entering column restarts at the title's bottom and is drawn unhighlighted at
                // columnX + 10.
                if (enteringItems != null) {
                    y = titleBottom;
                    graphics.setFont(menuFont);
                    ++y;
                    graphics.setColor(255, 253, 232);
                    index = 1;

                    while (index < enteringItems.length) {
                        graphics.drawString(translate(enteringItems[index]), columnX + 10, y, Graphics.LEFT | Graphics.TOP);
                        y += 14;
                        ++index;
                    }

                }
            }

    /**
     * Draws a vertical menu from items, whose element 0 is the title; each later element is
     * translated and drawn 14 px below the previous one. The row matching the zero-based
     * selectedIndex gets a left arrow at x 2 and a right arrow 4 px past the end of its text. Text
     * starts at x 10, so a 40 px wide label puts the right arrow at 54.
     */
    public final void drawMenu(Graphics graphics, String[] items) {
        int y = drawTitle(graphics, items[0], true);
        graphics.setFont(menuFont);
        y++;
        int index = 1;
        while (index < items.length) {
            if (this.selectedIndex == index - 1) {
                drawLeftArrow(graphics, 2, y - 2);
                drawRightArrow(graphics, 14 +
                                this.menuFont.stringWidth(translate(items[index])),
                        y - 2);
                graphics.setColor(29, 30, 120);
            } else {
                graphics.setColor(255, 253, 232);
            }
            graphics.drawString(translate(items[index]), 10, y, Graphics.LEFT | Graphics.TOP);
            y += 14;
            ++index;
        }
    }

    /**
     * Shows two centred choices, Yes and No. The highlighted choice gets arrows at fixed x 40 or
     * 44, with the right arrow 21 px past the label's width; these positions are not measured from
     * the centred text.
     */
    public final void drawSoundOption(Graphics graphics) {
        int y = drawTitle(graphics, "Sound Option", true);
        graphics.setFont(menuFont);
        graphics.setColor(255, 253, 232);
        y += 2;
        graphics.drawString("Enable Sounds?", this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        if (this.selectedIndex == 0) {
            drawLeftArrow(graphics, 40, y - 2);
            
            drawRightArrow(graphics, 40 +
                                this.menuFont.stringWidth(translate("Yes")) + 21,
                        y - 2);
            graphics.setColor(29, 30, 120);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(translate("Yes"), this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        if (this.selectedIndex == 1) {
            drawLeftArrow(graphics, 44, y - 2);
            
            drawRightArrow(graphics, 44 +
                                this.menuFont.stringWidth(translate("No")) + 21,
                        y - 2);
            graphics.setColor(29, 30, 120);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(translate("No"), this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
    }
    /**
     * Uses the same Yes/No layout as drawSoundOption, placed under a two-line question with 17 px
     * before the first choice.
     */
    public final void drawExitConfirm(Graphics graphics) {
        int y = drawTitle(graphics, "Confirm Exit", true);
        graphics.setFont(menuFont);
        graphics.setColor(255, 253, 232);
        y += 2;
        graphics.drawString(translate("Are you really sure"), this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        graphics.drawString(translate(" you want to Exit?"), this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 17;
         
          if (this.selectedIndex == 0) {
            drawLeftArrow(graphics, 40, y - 2);
            
            drawRightArrow(graphics, 40 +
                                this.menuFont.stringWidth(translate("Yes")) + 21,
                        y - 2);
            graphics.setColor(29, 30, 120);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(translate("Yes"), this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y += 14;
        if (this.selectedIndex == 1) {
            drawLeftArrow(graphics, 44, y - 2);
            
            drawRightArrow(graphics, 44 +
                                this.menuFont.stringWidth(translate("No")) + 21,
                        y - 2);
            graphics.setColor(29, 30, 120);
        } else {
            graphics.setColor(255, 253, 232);
        }

        graphics.drawString(translate("No"), this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws lines of text in a window clipped to y 56..140 and stops at the array's end or its
     * first null entry. With scroll true, lines are left-aligned at x 10 and a scroll bar is
     * added; with false they are centred. Both modes add scrollOffset to each row.
     */
    public final void drawTextPanel(Graphics graphics, String title, String[] text, boolean scroll) {
        drawTitle(graphics, title, true);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255,253, 232);
       
        int i = 0, line = 0;

        graphics.setClip(0, 56, screenWidth, 84);
        graphics.clipRect(0, 56, screenWidth, 84);

        if (scroll) {
            for (i = 0; i < text.length && text[i] != null; i++) {
                graphics.drawString(text[i], 10, 58 + this.scrollOffset
                        + 14 * line, Graphics.LEFT | Graphics.TOP);
                line++;
            }
        } else {
            for (i = 0; i < text.length && text[i] != null; i++) {
                graphics.drawString(text[i], this.screenWidth >> 1,
                        58 + this.scrollOffset + 14 * line,
                        Graphics.HCENTER | Graphics.TOP);
                line++;
            }
        }

        if (scroll) {
        graphics.setColor(217,217, 217);
        graphics.fillRect(screenWidth-15, 58, 2, 140);
        graphics.setColor(29, 30, 120);
            // The thumb uses the same half-offset rule as the result lists, on a track that starts
            // at y 58.
            graphics.fillRect(screenWidth - 15, 58 - (scrollOffset / 2), 2, 8);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(200, 200, 200);
        graphics.setFont(menuFont);

        graphics.drawString(translate("Press Joystick"), this.screenWidth >> 1,
                this.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(29, 30, 120);
        graphics.drawRoundRect(7, 56, screenWidth-16, 91,10, 10);
    }

    /**
     * Lists languageCount entries and shows only the part of each name before its first comma. An
     * entry without a comma makes substring throw; the catch prints the exception, and the rows
     * after that entry are not drawn.
     */
    public final void drawLanguageMenu(Graphics graphics) {
        try {
            int y = 5 + drawTitle(graphics, "Language", true);

            graphics.setFont(menuFont);

            for (int i = 0; i < languageCount; i++) {
                if (this.selectedIndex == i) {
                    drawLeftArrow(graphics, 0, y - 2);
                  
                    drawRightArrow(graphics, 4 +
                                    this.menuFont.stringWidth(this.languageNames[this.selectedIndex].substring(0, this.languageNames[this.selectedIndex].indexOf(','))) + 10,
                            y - 2);
                    graphics.setColor(29, 30, 120);
                    graphics.drawString(this.languageNames[this.selectedIndex].substring(0, this.languageNames[this.selectedIndex].indexOf(','))
                            , 10, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setColor(255, 253, 232);
                    graphics.drawString(this.languageNames[i].substring(0, this.languageNames[i].indexOf(',')),
                        10, y, Graphics.LEFT | Graphics.TOP);
                }

                y+=14;
            }
        } catch (Exception ex) {
            System.out.println("Lang Menu " + ex);
        }
    }
    
    /**
     * Draws the name field holding NameEntry.typedText, then an on-screen keyboard of 12x14 cells
     * from NameEntry.keyGrid. It outlines the cell at NameEntry.column and NameEntry.row with two
     * red rectangles, the outer one 1 px larger on every side.
     */
    public final void drawNameEntry(Graphics graphics) {
        int y = 5 + drawTitle(graphics, "Enter Name", true);

        graphics.setColor(255, 255, 255);
        graphics.fillRect(14, y, 100, 14);
        y++;
        
        graphics.setColor(0, 0, 0);
        graphics.drawString(NameEntry.typedText, 17, y, Graphics.LEFT | Graphics.TOP);
        
        y += 20;

        graphics.setColor(255, 255, 255);
        graphics.fillRect(4, y, 120, 48);
        
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 10; ++i) {
            for (int row = 0; row < 3; ++row) {
                // The third row has only its first eight cells, so 28 keys are drawn. The keyboard
                // image fills the space of the two missing cells, which starts at x 100.
                if (i < 8 || row < 2) {
                    // Each key's text is inset 4 px inside its cell: the cell's left edge is at 4
                    // + i * 12 and the text at 8 + i * 12.
                    graphics.drawString(NameEntry.keyGrid[row][i], 4 + i * 12 + 4, y + row * 14 + 3, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        
        graphics.drawImage(keyboardImage, 100, y + 42, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(255, 0, 0);
        graphics.drawRect(4 + NameEntry.column * 12, y + NameEntry.row * 14, 12, 14);
        graphics.drawRect(4 + NameEntry.column * 12 - 1, y + NameEntry.row * 14 - 1, 12 + 2, 14 + 2);
    }
    
      /**
       * Tells the player that no saved game exists, on a black screen under a white strip as tall
       * as the header.
       */
      public final void drawNoSavedGame(Graphics graphics) {
        graphics.setColor(0, 0, 0);
       graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, headerImage.getHeight());
        graphics.drawImage(headerImage, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

        graphics.setColor(121,121,121);
        graphics.drawRoundRect(10, 45, 157, 153,10, 10);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255, 253, 232);
        graphics.drawString(translate("Sorry! there is no Game"), 14, 53, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(new StringBuffer(String.valueOf(translate("saved which can be resumed"))).append(".").toString(), 14, 53 + 13, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(121,121,121);
        graphics.setFont(menuFont);
        graphics.drawString(translate("Press Joystick"), this.screenWidth / 2, this.screenHeight - 2,  Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Lists the four control keys, named by game.keyName, and a "Game Options" row, all in the
     * light colour. It then redraws the row for selectedIndex in the dark colour over it. When
     * waitingForKey is set, a prompt for that row is drawn with its bottom on the screen's last
     * pixel row.
     */
    public final void drawKeySetup(Graphics graphics) {
        try {
            int y = 5 + drawTitle(graphics, "Key Setup",  true);
            graphics.setFont(menuFont);
            graphics.setColor(255, 253, 232);
            
            graphics.drawString(new StringBuffer(String.valueOf(translate("Left"))).append(": ").append(game.keyName(game.leftKey)).toString(), 10, y, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer(String.valueOf(translate("Right"))).append(": ").append(game.keyName(game.rightKey)).toString(), 10, y + 14, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer(String.valueOf(translate("Accelerate"))).append(": ").append(game.keyName(game.upKey)).toString(), 10, y + 28, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer(String.valueOf(translate("Brake"))).append(": ").append(game.keyName(game.downKey)).toString(), 10, y + 42, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(translate("Game Options"), 10, y + 56, Graphics.LEFT | Graphics.TOP);

        switch (this.selectedIndex) {
            case 0:

                graphics.setColor(29, 30, 120);
                
                graphics.drawString(new StringBuffer(String.valueOf(translate("Left"))).append(": ").append(game.keyName(game.leftKey)).toString(), 10, y, Graphics.LEFT | Graphics.TOP);
                if (this.waitingForKey) {
                graphics.setColor(29, 30, 120);
                      graphics.setFont(menuFont);
                    graphics.drawString(translate("Press key for Left Key"), screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 1:

                graphics.setColor(29, 30, 120);
                graphics.drawString(new StringBuffer(String.valueOf(translate("Right"))).append(": ").append(game.keyName(game.rightKey)).toString(), 10, y + 14, Graphics.LEFT | Graphics.TOP);
                if (this.waitingForKey) {
                graphics.setColor(29, 30, 120);
                      graphics.setFont(menuFont);
                    graphics.drawString(translate("Press key for Right Key"), screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 2:

                graphics.setColor(29, 30, 120);
                graphics.drawString(new StringBuffer(String.valueOf(translate("Accelerate"))).append(": ").append(game.keyName(game.upKey)).toString(), 10, y + 28, Graphics.LEFT | Graphics.TOP);
                if (this.waitingForKey) {
                graphics.setColor(29, 30, 120);
                      graphics.setFont(menuFont);
                    graphics.drawString(translate("Press key for Accelerate"), screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 3:

                graphics.setColor(29, 30, 120);
                
                graphics.drawString(new StringBuffer(String.valueOf(translate("Brake"))).append(": ").append(game.keyName(game.downKey)).toString(), 10, y + 42, Graphics.LEFT | Graphics.TOP);
                if (this.waitingForKey) {
                graphics.setColor(29, 30, 120);
                      graphics.setFont(menuFont);
                    graphics.drawString(translate("Press key for Brake"), screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 4:

                graphics.setColor(29, 30, 120);
                
                graphics.drawString(translate("Game Options"), 10, y + 56, Graphics.LEFT | Graphics.TOP);
                if (this.waitingForKey) {
                    graphics.setColor(29, 30, 120);
                    graphics.setFont(menuFont);
                    // The anchor 33 is Graphics.BOTTOM | Graphics.HCENTER, the same anchor the
                    // other cases write by name.
                    graphics.drawString(translate("One or More Keys Blank"),
                            screenWidth >> 1, screenHeight, 33);
                }
        }


        }catch (Exception e) {

                        System.out.println("in strtscr "+e +"  "+0);

        }
    }
    
    /**
     * Reads up to 3000 bytes of "/<fileName>.<languageCode>.txt" and stores each
     * newline-terminated line into strings starting at idx. It returns the next free index, so a
     * further file can be appended after it. Bytes beyond the first 3000 are never parsed, and
     * text after the last newline is not stored.
     */
    public final int loadStrings(String fileName, String[] strings, int idx) {
        int v = idx;
        try {
            InputStream is = this.getClass().getResourceAsStream("/"
                    + fileName + "." + languageCode + ".txt");
            DataInputStream dis = new DataInputStream(is);
            byte[] ba = new byte[3000];
            try {
                // readFully throws an EOFException for a shorter file. It is ignored here, and the
                // buffer's unread tail stays as zero bytes.
                dis.readFully(ba);
            } catch (Exception e) {

            }
            // The first byte selects the decoding: 0x41 gives ISO8859_1, and any other value gives
            // UTF-8.
            String s = (ba[0] == 0x41) ? new String(ba, "ISO8859_1")
                    : new String(ba, "UTF-8");
            is.close();
            System.gc();
            // Parsing skips the first three characters. For "xyzab\r\ncd\r\n" the stored entries
            // are "ab" and "cd".
            int i = 0, ns = 3, ne = 3;
            // One entry per line, starting after the first three bytes; the character before each newline is dropped
            while ((i = s.indexOf('\n', ns)) != -1) {
                // strings must have room for every line. An index past its end throws
                // ArrayIndexOutOfBoundsException, which the IOException catch below does not
                // handle.
                strings[v++] = s.substring(ne, i - 1);
                ne = i + 1;
                ns = ne;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex);
        }
        return v;
    }
    
    /**
     * Returns the text after '*' in the first translations entry whose part before '*' equals s
     * exactly; with "Yes*Si", translate("Yes") returns "Si". An unmatched key returns an empty
     * string. So does any exception, for example a null s or a null entry within translationCount.
     */
    public final String translate(String s) {
                try {

		for (int i = 0; i < translationCount; i++) {

			int lidx = translations[i].indexOf('*');
			// An entry with no '*', or with '*' as its first character, ends the whole search with
			// an empty string. Entries after it are never reached.
			if (lidx <=0) {
				System.out.println("Translation string missing *:" + translations[i]);
				return "";
			}
			if (s.equals(translations[i].substring(0, lidx))) {
				return translations[i].substring(translations[i].indexOf('*') + 1,
						translations[i].length());
			}
		}
			} catch (Exception ex) {
        System.out.println("watoo"+ ex);
        }
		return "";
	}
    
}
