/*
 * Runs one race from the player's car. update turns pressed keys into the car's animation frame
 * and horizon scroll, then steps the player and each opponent. render projects track segments into
 * camera space and draws grass stripes, road and curbs, speed streaks, roadside objects with
 * collision, rain, the HUD and a track map. The projection helpers share static scratch points and
 * screen fields, so each call overwrites what the last one left. placeRacers seeds the grid from
 * qualifying times, copyRacerState copies live opponents into the leaderboard, sortByLapTime
 * orders it, and applyScore and updateTotalScore award points; segments, mapImage and curbColors
 * must be assigned before render.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields belong to one race, while many static fields (sprites, championship scores,
 * scratch vectors) persist across frames and across RaceView instances.
 */
public final class RaceView {
    /**
     * Supplies screen size, key flags, images, countdown and crash state, read throughout drawing
     * and collision.
     */
    public Race game;
    /**
     * The player's position, direction and sideAxis define the camera that every projection here
     * works against.
     */
    public PlayerCar player;
    /**
     * Number of live opponents. racers has this many entries, while leaderboard is fixed at 10,
     * one more than the default 9, which leaves index racerCount free for the player's entry in
     * sortByLapTime.
     */
    public static int racerCount = 9;
    /**
     * Standings entries: copies of the opponents plus one entry for the player. placeRacers and
     * sortByLapTime reorder it, and applyScore turns each entry's index into its points.
     */
    public Opponent[] leaderboard;
    /**
     * Opponents that actually drive: update steps each one every frame, and render reads their
     * trackIndex and sample offsets for the map markers. They are separate objects from the
     * leaderboard entries.
     */
    public Opponent[] racers;
    public TrackSegment[] segments;
    /**
     * Reset to zero by the constructor.
     */
    public static int droppedOut;
    /**
     * Set by the constructor to a random value from 1 to 3.
     */
    public static int maxDroppedOut = 3;
    /**
     * Horizontal offset of the background layer in drawHorizon; update changes it while steering.
     */
    public static int scrollX = 0;
    /**
     * Horizontal offset of the fence layer in drawHorizon, changed by the same steering rule as
     * scrollX.
     */
    public static int scrollY = 0;
    public static int[][][] spriteFrames;
    /**
     * Fixed-point 270, the projection scale: a camera-space x or height becomes a pixel offset as
     * value times scaleReference divided by depth, so a lateral 1.0 at depth 2.0 lands 135 pixels
     * from the screen centre.
     */
    public final long scaleReference = FixedMath.fromInt(270L);
    /**
     * Track map drawn at (80, 22) by render, underneath the racer markers.
     */
    public Image mapImage;
    /**
     * Fixed-point factors that turn world offsets from the track's minimum corner into map pixels.
     */
    public long mapScaleX;
    public long mapScaleY;
    /**
     * Championship names; updateTotalScore swaps them together with scores, which keeps index i of
     * both arrays on the same driver.
     */
    public static String[] names;
    /**
     * Accumulated championship points per name, parallel to names.
     */
    public static int[] scores;
    /**
     * Each sprite array holds one Sprite built once in initSprites and handed to every Opponent,
     * so all opponents draw with the same images.
     */
    public static Sprite[] carSprites;
    public static Sprite[] altCarSprites;
    /**
     * Passed to each Opponent as its left-turn poses.
     */
    public static Sprite[] leftSprites1;
    public static Sprite[] leftSprites2;
    public static Sprite[] leftSprites3;
    public static Sprite[] leftSprites4;
    public static Sprite[] leftSprites5;
    public static Sprite[] leftSprites6;
    public static Sprite[] leftSprites7;
    public static Sprite[] leftSprites8;
    /**
     * Passed to each Opponent as its right-turn poses.
     */
    public static Sprite[] rightSprites1;
    public static Sprite[] rightSprites2;
    public static Sprite[] rightSprites3;
    public static Sprite[] rightSprites4;
    public static Sprite[] rightSprites5;
    public static Sprite[] rightSprites6;
    public static Sprite[] rightSprites7;
    public static Sprite[] rightSprites8;
    /**
     * Passed to each Opponent for the falling car and driver of the crash animation.
     */
    public static Sprite[] fallCarSprites;
    public static Sprite[] fallAiSprites;
    /**
     * Used for every pose of the player's leaderboard entry; it is assigned outside this class.
     */
    public static Sprite placeholderSprite;
    /**
     * Drawn by drawLaneSegment beside the line across segment 1.
     */
    public static Sprite bannerSprite;
    /**
     * Drawn by drawRoad on one side of the road per segment, switching sides by segment parity.
     */
    public static Sprite startMarkerSprite;
    public Image[] grassImages = new Image[2];
    /**
     * Six pairs of packed colours set in the static block.
     */
    public static final int[][] colors;
    /**
     * Points by finishing place, read at index rank - 1: first gets 10, eighth gets 1, and every
     * place from ninth on gets 0.
     */
    public static int[] scorePoints;
    /**
     * Base added to every estimated finish time in sortByLapTime.
     */
    public long firstFinishTime;
    /**
     * Scratch points in camera space: x is the dot product with the player's sideAxis, y with the
     * driving direction, so y is the depth.
     */
    public static LongPair viewPoint0;
    public static LongPair viewPoint1;
    public static LongPair viewPoint2;
    public static LongPair viewPoint3;
    /**
     * One colour per speed streak; seven entries, matching streakX and streakZ.
     */
    public int[] streakColors = {5395026, 5592405, 8421504, 6776679, 7368816, 8553090, 6710886};
    /**
     * Lateral positions of the streaks, already multiplied by scaleReference so dividing by depth
     * yields pixels directly.
     */
    public long[] streakX = {FixedMath.multiply(FixedMath.parse("0.0"), scaleReference), FixedMath.multiply(FixedMath.parse("-5.0"), scaleReference),
            FixedMath.multiply(FixedMath.parse("5.0"), scaleReference), FixedMath.multiply(FixedMath.parse("-15.0"), scaleReference),
            FixedMath.multiply(FixedMath.parse("15.0"), scaleReference), FixedMath.multiply(FixedMath.parse("-8.0"), scaleReference),
            FixedMath.multiply(FixedMath.parse("8.0"), scaleReference)};
    /**
     * Depths of the streaks; render moves them toward the camera each frame and recycles those
     * that pass streakMinZ.
     */
    public long[] streakZ = {FixedMath.parse("10.0"), FixedMath.parse("20.0"), FixedMath.parse("30.0"), FixedMath.parse("25.0"),
            FixedMath.parse("15.0"), FixedMath.parse("0.0"), FixedMath.parse("8.0")};
    /**
     * Vertical offset shared by all streaks, scaled the same way as streakX.
     */
    public long streakY = FixedMath.multiply(FixedMath.parse("10.0"), scaleReference);
    /**
     * Depth span of each streak line, recomputed from speed every frame.
     */
    public long streakLength;
    public final int streakCount = streakX.length;
    /**
     * A streak nearer than this depth is sent back to the far end.
     */
    public final long streakMinZ = FixedMath.fromInt(10L);
    /**
     * Part of the depth a recycled streak restarts at, reduced by how far it overshot streakMinZ.
     */
    public final long streakMaxZ = FixedMath.fromInt(30L);
    public static Random random;
    /**
     * Ground stripe state for render: scrollPos drifts with speed and wraps, stripeCount counts
     * the wraps so texture parity stays attached to the ground, and stripeY, stripeTop and
     * prevStripeTop carry the band being drawn.
     */
    public static int stripeY;
    public static int scrollPos;
    public static int stripeCount;
    public static int stripeTop;
    public static int prevStripeTop;
    /**
     * Each drop starts with its x and y in pixels; render moves it 2 right and 12 down per frame
     * and wraps it back onto the screen.
     */
    public int[][] rainDrops = {{10, 90, 10, 10}, {20, 100, 10, 10}, {30, 120, 10, 10}, {40, 110, 10, 10}, {50, 120, 10, 10},
            {60, 160, 10, 10}, {70, 150, 8, 10}, {80, 170, 10, 10}, {90, 130, 10, 10}, {100, 110, 10, 10},
            {120, 100, 10, 10}, {130, 120, 10, 10}, {140, 150, 10, 10}, {150, 160, 10, 10}, {160, 130, 10, 10},
            {15, 50, 10, 10}, {25, 40, 10, 10}, {35, 70, 10, 10}, {45, 60, 10, 10}, {55, 40, 10, 10}, {65, 20, 10, 10},
            {75, 80, 10, 10}, {85, 50, 10, 10}, {95, 70, 10, 10}, {105, 80, 10, 10}, {125, 90, 10, 10},
            {135, 80, 10, 10}, {145, 60, 10, 10}, {155, 50, 10, 10}, {165, 70, 10, 10}};
    /**
     * Objects of one segment that lie beyond the near plane, ordered farthest first: camera x,
     * depth, and the section index each came from. The capacity of 20 matches the section loop in
     * drawObjects.
     */
    public static long[] visibleX;
    public static long[] visibleDepth;
    public static int[] visibleSlot;
    /**
     * Number of entries in use in the three visible arrays.
     */
    public static int visibleCount;
    /**
     * Either +1 or -1, choosing one frame of each animation pair. drawObjects flips it while the
     * countdown is at most 2; update and drawObjects both read it.
     */
    public static int animSign;
    /**
     * Position in the sorted visible list of the object the player hit, or -1 when no crash
     * animation is running; cleared at crash frame 29.
     */
    public static int hitIndex;
    /**
     * Pixel spot where a crash began, the anchor for the falling sprites.
     */
    public static int crashX;
    public static int crashY;
    /**
     * End point of the streak line being drawn.
     */
    public static int lineEndY;
    public static int lineEndX;
    /**
     * Screen point and width at the far end of the last edge drawRoad projected; like screenX
     * these keep their values between calls.
     */
    public static int farX;
    public static int farY;
    public static int farWidth;
    /**
     * Heights of the road surface and of the lane line, both fixed-point zero, so cameraZ -
     * cameraBase is zero and offsets depend only on the player's cameraHeight.
     */
    public static final long cameraBase;
    public static final long cameraZ;
    /**
     * Shared scratch vectors: every projection overwrites them, so a result must be read before
     * the next projection starts.
     */
    public static LongPair tempVec;
    public static LongPair tempVec2;
    public static LongPair worldPoint0;
    public static LongPair worldPoint1;
    public static LongPair screenPoint;
    /**
     * Screen centre, half the game width and height; projected offsets are added to it.
     */
    public static int scaleX;
    public static int scaleY;
    /**
     * Last projected screen point and the width it would have at that depth, shared by all drawing
     * helpers.
     */
    public static int screenX;
    public static int screenY;
    public static int screenWidth;
    /**
     * Numerator of a width at a given depth: width = shadowLen / depth, so depth 0.5 gives 400.
     */
    public static final long shadowLen;
    /**
     * Fixed-point 0.5; streaks, objects and road edges at or nearer than this are skipped or moved
     * onto it, which keeps the depths used as divisors away from zero.
     */
    public static final long nearPlane;
    /**
     * Step along a segment's middleBand that brings a clipped edge point onto nearPlane.
     */
    public static long tmpDist;
    /**
     * Road and curb corners of one drawRoad call in mirrored screen pixels: 1 and 2 are the first
     * edge at track and at track2, 3 and 4 the other edge. The curb fields use the same layout on
     * the inset lines.
     */
    public int roadX2;
    public int roadY2;
    public int roadX4;
    public int roadY4;
    public int roadX3;
    public int roadY3;
    public int roadX1;
    public int roadY1;
    public int curbX2;
    public int curbY2;
    public int curbX4;
    public int curbY4;
    public int curbX3;
    public int curbY3;
    public int curbX1;
    public int curbY1;
    /**
     * Two curb colours indexed by segment parity n and n ^ 1, so the sides swap colours every
     * segment and form stripes; assigned outside this class.
     */
    public static int[] curbColors;
    /**
     * Road fill colour: index 0 normally, index 1 while drizzling.
     */
    public static int[] roadColors;
    /**
     * Sky offset from 0 to 127, advanced one pixel per drawBackdrop call.
     */
    public int skyScroll;
    /**
     * Overcast darkens the sky in drawBackdrop; drizzling adds rain in render and the wet road
     * colour in drawRoad.
     */
    public static boolean overcast;
    public static boolean drizzling;
    /**
     * DirectGraphics obtained from the first Graphics passed to drawBackdrop and reused
     * afterwards.
     */
    public DirectGraphics directGfx;
    /**
     * Three ascending qualifying thresholds per track, indexed by game.trackNumber; placeRacers
     * compares the sum of two qualifying times against twice each one.
     */
    public static final long[][] trackTime;

    static {
        // Source rectangles of the animation frames, one table per car sheet
        spriteFrames = new int[][][]{
                {{0, 0, 15, 29}, {1, 33, 13, 26}, {1, 62, 12, 24}, {15, 66, 10, 20}, {15, 48, 9, 17},
                        {15, 32, 7, 14}, {15, 20, 6, 11}, {16, 10, 4, 6}, {17, 3, 3, 5}, {18, 0, 1, 2}},
                {{0, 0, 34, 30}, {0, 30, 31, 27}, {0, 57, 27, 24}, {0, 81, 24, 21}, {24, 84, 21, 18},
                        {28, 68, 17, 16}, {32, 55, 13, 13}, {33, 38, 10, 9}, {36, 28, 7, 6}, {38, 15, 3, 3}},
                {{0, 0, 10, 45}, {0, 45, 10, 42}, {0, 87, 9, 41}, {0, 128, 9, 38}, {10, 130, 8, 36},
                        {10, 97, 8, 32}, {11, 68, 6, 28}, {12, 43, 5, 22}, {12, 23, 4, 18}, {13, 13, 2, 8}},
                {{0, 0, 30, 59}, {1, 59, 27, 53}, {2, 113, 24, 47}, {30, 119, 21, 41}, {30, 83, 15, 29},
                        {30, 59, 12, 23}, {32, 40, 9, 17}, {33, 26, 6, 11}, {35, 16, 3, 5}},
                {{0, 0, 16, 30}, {1, 34, 14, 27}, {2, 65, 12, 24}, {17, 68, 10, 21}, {16, 49, 9, 18},
                        {16, 33, 8, 15}, {16, 20, 6, 12}, {17, 11, 4, 8}, {17, 5, 3, 5}, {17, 1, 2, 1}},
                {{0, 0, 17, 29}, {0, 32, 16, 25}, {3, 62, 14, 22}, {18, 65, 12, 19}, {18, 47, 10, 17},
                        {18, 32, 8, 14}, {18, 21, 6, 11}, {17, 12, 6, 8}, {18, 5, 3, 5}, {19, 1, 1, 2}},
                {{0, 0, 19, 28}, {2, 32, 16, 24}, {4, 60, 15, 21}, {19, 63, 13, 18}, {19, 46, 11, 16},
                        {19, 32, 9, 13}, {19, 20, 7, 11}, {19, 12, 5, 8}, {19, 6, 3, 5}, {19, 1, 2, 2}},
                {{1, 0, 21, 27}, {1, 34, 18, 24}, {1, 65, 17, 22}, {23, 68, 15, 19}, {23, 49, 12, 16},
                        {22, 33, 10, 14}, {23, 21, 8, 10}, {23, 12, 6, 7}, {23, 5, 4, 5}, {23, 1, 2, 2}},
                {{0, 1, 24, 27}, {0, 32, 22, 24}, {0, 62, 19, 21}, {25, 65, 16, 18}, {25, 48, 13, 16},
                        {25, 33, 11, 13}, {25, 20, 9, 11}, {25, 11, 6, 7}, {25, 4, 4, 5}, {25, 1, 2, 2}},
                {{0, 0, 24, 25}, {0, 29, 21, 23}, {1, 55, 19, 20}, {25, 58, 16, 17}, {26, 42, 13, 15},
                        {25, 29, 12, 12}, {25, 18, 9, 10}, {25, 9, 7, 8}, {25, 4, 4, 4}, {25, 0, 2, 2}},
                {{0, 0, 26, 23}, {0, 25, 23, 20}, {2, 50, 20, 18}, {26, 53, 18, 16}, {27, 39, 15, 13},
                        {27, 27, 12, 11}, {27, 17, 10, 8}, {28, 9, 6, 6}, {29, 3, 4, 4}, {29, 0, 2, 2}}};
        // Nine names, one per opponent; racers take names[i % names.length].
        names = new String[]{"Hayden", "Anyrossi", "Milardi", "Eduardo", "Baroso", "Maxx", "Elisa", "Nakamoto", "Chetan"};
        // Every name starts the championship with zero points.
        scores = new int[9];
        colors = new int[][]{{-1, -65536}, {-1, -65536}, {-1, -65536}, {-1, -65536}, {-1, -65536}, {-1, -65536}};
        // 21 entries, so any place index up to 20 reads a value instead of throwing.
        scorePoints = new int[]{10, 8, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        viewPoint0 = new LongPair();
        viewPoint1 = new LongPair();
        viewPoint2 = new LongPair();
        viewPoint3 = new LongPair();
        random = new Random();
        // Sized 20 to hold every section of one segment.
        visibleX = new long[20];
        visibleDepth = new long[20];
        visibleSlot = new int[20];
        animSign = 1;
        // No object has been hit yet.
        hitIndex = -1;
        crashX = 0;
        crashY = 0;
        // Both heights are zero in fixed point.
        cameraBase = FixedMath.fromInt(0L);
        cameraZ = FixedMath.fromInt(0L);
        tempVec = new LongPair();
        tempVec2 = new LongPair();
        worldPoint0 = new LongPair();
        worldPoint1 = new LongPair();
        screenPoint = new LongPair();
        shadowLen = FixedMath.fromInt(200L);
        nearPlane = FixedMath.parse("0.5");
        // fillTriangle takes these values as ARGB colours.
        roadColors = new int[]{-8882056, -11184811};
        trackTime = new long[][]{{73000L, 78000L, 83000L}, {90000L, 98000L, 110000L}, {66000L, 76000L, 80000L},
                {73000L, 78000L, 83000L}, {105000L, 117000L, 120000L}, {75000L, 92000L, 98000L}};
    }

    /**
     * Loads every car sprite once and builds racers and leaderboard; the null check on carSprites
     * makes later calls do nothing. The constructor rebuilds both Opponent arrays only when
     * carSprites already exists, so the first RaceView gets its opponents here rather than in its
     * constructor. Each sprite array has length 1, so i % carSprites.length is always 0 and every
     * opponent shares the same Sprite objects, differing only by name.
     */
    public final void initSprites() {
        if (carSprites == null) {
            carSprites = new Sprite[1];
            altCarSprites = new Sprite[1];
            leftSprites1 = new Sprite[1];
            leftSprites2 = new Sprite[1];
            leftSprites3 = new Sprite[1];
            leftSprites4 = new Sprite[1];
            leftSprites5 = new Sprite[1];
            leftSprites6 = new Sprite[1];
            leftSprites7 = new Sprite[1];
            leftSprites8 = new Sprite[1];
            rightSprites1 = new Sprite[1];
            rightSprites2 = new Sprite[1];
            rightSprites3 = new Sprite[1];
            rightSprites4 = new Sprite[1];
            rightSprites5 = new Sprite[1];
            rightSprites6 = new Sprite[1];
            rightSprites7 = new Sprite[1];
            rightSprites8 = new Sprite[1];
            fallCarSprites = new Sprite[1];
            fallAiSprites = new Sprite[1];
            // Frame table 0 serves the straight and falling poses; tables 4 to 10 serve the
            // turning poses.
            carSprites[0] = new Sprite("gaicar", spriteFrames[0]);
            altCarSprites[0] = new Sprite("gaicar1", spriteFrames[0]);
            leftSprites1[0] = new Sprite("gaicar_l1", spriteFrames[4]);
            leftSprites2[0] = new Sprite("gaicar_l2", spriteFrames[5]);
            leftSprites3[0] = new Sprite("gaicar_l3", spriteFrames[6]);
            leftSprites4[0] = new Sprite("gaicar_l4", spriteFrames[7]);
            leftSprites5[0] = new Sprite("gaicar_l5", spriteFrames[8]);
            leftSprites6[0] = new Sprite("gaicar_l6", spriteFrames[9]);
            leftSprites7[0] = new Sprite("gaicar_l7", spriteFrames[10]);
            leftSprites8[0] = new Sprite("gaicar_l8", spriteFrames[10]);
            rightSprites1[0] = new Sprite("gaicar_r1", spriteFrames[4]);
            rightSprites2[0] = new Sprite("gaicar_r2", spriteFrames[5]);
            rightSprites3[0] = new Sprite("gaicar_r3", spriteFrames[6]);
            rightSprites4[0] = new Sprite("gaicar_r4", spriteFrames[7]);
            rightSprites5[0] = new Sprite("gaicar_r5", spriteFrames[8]);
            rightSprites6[0] = new Sprite("gaicar_r6", spriteFrames[9]);
            rightSprites7[0] = new Sprite("gaicar_r7", spriteFrames[10]);
            rightSprites8[0] = new Sprite("gaicar_r8", spriteFrames[10]);
            fallCarSprites[0] = new Sprite("fallCar", spriteFrames[0]);
            fallAiSprites[0] = new Sprite("fallAI", spriteFrames[0]);
            // leaderboard gets 10 entries regardless of racerCount.
            racers = new Opponent[racerCount];
            leaderboard = new Opponent[10];
            for (int i = 0; i < racerCount; i++) {
                racers[i] = new Opponent(carSprites[i % carSprites.length], altCarSprites[i % carSprites.length],
                        leftSprites1[i % carSprites.length], leftSprites2[i % carSprites.length], leftSprites3[i % carSprites.length],
                        leftSprites4[i % carSprites.length], leftSprites5[i % carSprites.length], leftSprites6[i % carSprites.length],
                        leftSprites7[i % carSprites.length], leftSprites8[i % carSprites.length],
                        rightSprites1[i % carSprites.length], rightSprites2[i % carSprites.length], rightSprites3[i % carSprites.length],
                        rightSprites4[i % carSprites.length], rightSprites5[i % carSprites.length], rightSprites6[i % carSprites.length],
                        rightSprites7[i % carSprites.length], rightSprites8[i % carSprites.length],
                        fallCarSprites[i % carSprites.length], fallAiSprites[i % carSprites.length],
                        names[i % names.length]);
            }
            // Index 9 wraps to names[0], so the last entry repeats the first name until
            // placeRacers or sortByLapTime replaces that entry.
            for (int i = 0; i < leaderboard.length; i++) {
                leaderboard[i] = new Opponent(carSprites[i % carSprites.length], altCarSprites[i % carSprites.length],
                        leftSprites1[i % carSprites.length], leftSprites2[i % carSprites.length], leftSprites3[i % carSprites.length],
                        leftSprites4[i % carSprites.length], leftSprites5[i % carSprites.length], leftSprites6[i % carSprites.length],
                        leftSprites7[i % carSprites.length], leftSprites8[i % carSprites.length],
                        rightSprites1[i % carSprites.length], rightSprites2[i % carSprites.length], rightSprites3[i % carSprites.length],
                        rightSprites4[i % carSprites.length], rightSprites5[i % carSprites.length], rightSprites6[i % carSprites.length],
                        rightSprites7[i % carSprites.length], rightSprites8[i % carSprites.length],
                        fallCarSprites[i % carSprites.length], fallAiSprites[i % carSprites.length],
                        names[i % names.length]);
            }
        }
    }

    /**
     * Prepares one race for game; raceMode is not read here. It also sets the statics that every
     * Opponent reads, so the newest RaceView becomes the one opponents report to.
     */
    public RaceView(Race game, byte raceMode) {
        // A failed load is swallowed, leaving that grass entry null.
        try {
            grassImages[0] = Image.createImage("/grassTex1.png");
            grassImages[1] = Image.createImage("/grassTex2.png");
        }
        catch (Exception exception) {
        }
        // Screen centre used by every projection.
        scaleX = game.width >> 1;
        scaleY = game.height >> 1;
        this.game = game;
        // Opponent reaches game and race through statics, so constructing a new RaceView redirects
        // all opponents to it.
        Opponent.game = game;
        Opponent.race = this;
        player = new PlayerCar(game);

        // Only after initSprites has run once; on the very first race racers stays null until
        // initSprites builds it.
        if (carSprites != null) {
            racers = new Opponent[racerCount];
            leaderboard = new Opponent[10];
            for (int i = 0; i < racerCount; i++) {
                racers[i] = new Opponent(carSprites[i % carSprites.length], altCarSprites[i % carSprites.length],
                        leftSprites1[i % carSprites.length], leftSprites2[i % carSprites.length], leftSprites3[i % carSprites.length],
                        leftSprites4[i % carSprites.length], leftSprites5[i % carSprites.length], leftSprites6[i % carSprites.length],
                        leftSprites7[i % carSprites.length], leftSprites8[i % carSprites.length],
                        rightSprites1[i % carSprites.length], rightSprites2[i % carSprites.length], rightSprites3[i % carSprites.length],
                        rightSprites4[i % carSprites.length], rightSprites5[i % carSprites.length], rightSprites6[i % carSprites.length],
                        rightSprites7[i % carSprites.length], rightSprites8[i % carSprites.length],
                        fallCarSprites[i % carSprites.length], fallAiSprites[i % carSprites.length],
                        names[i % names.length]);
            }
            for (int i = 0; i < leaderboard.length; i++) {
                leaderboard[i] = new Opponent(carSprites[i % carSprites.length], altCarSprites[i % carSprites.length],
                        leftSprites1[i % carSprites.length], leftSprites2[i % carSprites.length], leftSprites3[i % carSprites.length],
                        leftSprites4[i % carSprites.length], leftSprites5[i % carSprites.length], leftSprites6[i % carSprites.length],
                        leftSprites7[i % carSprites.length], leftSprites8[i % carSprites.length],
                        rightSprites1[i % carSprites.length], rightSprites2[i % carSprites.length], rightSprites3[i % carSprites.length],
                        rightSprites4[i % carSprites.length], rightSprites5[i % carSprites.length], rightSprites6[i % carSprites.length],
                        rightSprites7[i % carSprites.length], rightSprites8[i % carSprites.length],
                        fallCarSprites[i % carSprites.length], fallAiSprites[i % carSprites.length],
                        names[i % names.length]);
            }
        }
        // Shifting before Math.abs keeps the value above Integer.MIN_VALUE, so abs is
        // non-negative, % 3 gives 0 to 2 and the limit lands on 1 to 3.
        droppedOut = 0;
        maxDroppedOut = (Math.abs(random.nextInt() >> 1) % 3) + 1;
    }

    /**
     * Awards points for the finished race. The player's points come from PlayerCar.rank and each
     * leaderboard entry's from its index, so sortByLapTime must already have placed the entries in
     * finishing order; rank 1 gives 10 points, rank 4 gives 5.
     */
    public final void applyScore() {
        try {
            player.points = scorePoints[PlayerCar.rank - 1];
            game.score += player.points;
            for (int i = 0; i < leaderboard.length; i++) {
                Opponent r = leaderboard[i];
                // Points by table position, including the player's own entry at rank - 1, which is
                // added to its totalPoints like any opponent.
                r.points = scorePoints[i];
                r.totalPoints += r.points;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("error in setScore = ").append(exception).toString());
        }
    }

    /**
     * Adds this race's points to the championship table, re-sorts it, and stores in
     * game.opponentCount the number of names whose score is strictly above game.score.
     */
    public final void updateTotalScore() {
        try {
            // Matches by name and takes only the first leaderboard entry with that name; a name
            // with no entry, such as the player's, gains nothing.
            for (int i = 0; i < names.length; i++) {
                for (int j = 0; j < leaderboard.length; j++) {
                    if (!names[i].equals(leaderboard[j].name)) continue;
                    scores[i] += leaderboard[j].points;
                    break;
                }
            }
            // Exchange sort, highest score first; pairs with equal scores are never swapped.
            for (int i = 0; i < names.length - 1; ++i) {
                for (int j = i; j < names.length; ++j) {
                    String temp;
                    int score;
                    if (scores[i] >= scores[j]) continue;
                    temp = names[i];
                    names[i] = names[j];
                    names[j] = temp;
                    score = scores[i];
                    scores[i] = scores[j];
                    scores[j] = score;
                }
            }

            // Stops at the first index whose score is at most game.score: scores 30, 20, 10 with
            // game.score 20 store 1. If every name scores more, opponentCount keeps its previous
            // value.
            for (int i = 0; i < names.length; i++) {
                if (game.score < scores[i]) continue;
                game.opponentCount = i;
                break;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("set Total Scores = ").append(exception).toString());
        }
    }

    /**
     * Builds the final standings: each opponent still driving gets an estimated total time, the
     * player's entry is inserted at PlayerCar.rank - 1 with the player's real time, and times and
     * lap counts further down are adjusted so the table stays consistent. It reads the fields
     * copyRacerState fills, so that call must come first.
     */
    public final void sortByLapTime() {
        System.out.println("getTimeWiseSorting()");

        // Estimate the finish time of every opponent from the distance still to drive
        for (int i = 0; i < racerCount; i++) {
            Opponent r = leaderboard[i];
            // Opponents that have finished without crashing keep their recorded totalTime.
            if (r.lapCount > Race.laps && !r.crashed) continue;
            long baseLength = 0L;
            long remainingLength = 0L;
            // Length of a full lap, summed afresh for each opponent.
            for (int j = 0; j < segments.length; j++) {
                baseLength += segments[j].trackLength;
            }
            // Rest of the current lap from the opponent's segment onward.
            for (int j = r.trackIndex; j < segments.length; j++) {
                remainingLength += segments[j].trackLength;
            }
            // Plus every full lap still to drive: with 3 laps and lapCount 1, two more lap
            // lengths.
            remainingLength += FixedMath.multiply(FixedMath.fromInt(Race.laps - r.lapCount), baseLength);
            long totalRemaining = remainingLength + r.sample.offsetZ;
            // Estimated time is 85 times the remaining distance over topSpeed, in fixed point,
            // truncated to an int.
            int timeLeft = (int) FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(85L), FixedMath.divide(totalRemaining, r.topSpeed)));
            if (r.crashed) {
                // Crashed opponents get the largest int so they sort behind every running car; the
                // sum is a long, so adding it to firstFinishTime does not overflow.
                timeLeft = Integer.MAX_VALUE;
            }
            r.totalTime = firstFinishTime + timeLeft;
        }
        // Placeholder entry for the player with time Long.MAX_VALUE, which the sort pushes to the
        // last index.
        leaderboard[racerCount] = new Opponent(placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite,
                placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite,
                placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite,
                placeholderSprite, placeholderSprite, placeholderSprite, player.name);
        leaderboard[racerCount].totalTime = Long.MAX_VALUE;
        Opponent opponent;
        int j = 0;
        try {
            // Exchange sort by ascending totalTime; entries with equal times are never swapped.
            for (; j < leaderboard.length - 1; ++j) {
                for (int k = j + 1; k < leaderboard.length; ++k) {
                    if (leaderboard[j].totalTime <= leaderboard[k].totalTime) continue;
                    opponent = leaderboard[j];
                    leaderboard[j] = leaderboard[k];
                    leaderboard[k] = opponent;
                }
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("error in getTimeWiseSorting() = ").append(exception).toString());
        }
        // No estimate reaches Long.MAX_VALUE, so after the sort the placeholder sits at the last
        // index, which is racerCount when racerCount is 9.
        opponent = leaderboard[racerCount];

        // Moves entries from rank - 1 onward one place down, overwriting the last slot, whose
        // placeholder is held in opponent. With rank 3, entries 2 to 8 move to 3 to 9 and the
        // player's entry takes index 2.
        for (j = leaderboard.length - 1; j > PlayerCar.rank - 1; --j) {
            leaderboard[j] = leaderboard[j - 1];
        }
        leaderboard[PlayerCar.rank - 1] = opponent;
        leaderboard[PlayerCar.rank - 1].name = player.name;
        leaderboard[PlayerCar.rank - 1].totalTime = player.totalLapTime;
        leaderboard[PlayerCar.rank - 1].lapCount = player.lapsDone;
        leaderboard[PlayerCar.rank - 1].points = player.points;
        // Anyone placed behind the player with a smaller time is raised to the player's time, so
        // no one below the player looks faster.
        for (j = PlayerCar.rank; j < leaderboard.length; ++j) {
            if (leaderboard[j].totalTime >= player.totalLapTime) continue;
            leaderboard[j].totalTime += player.totalLapTime - leaderboard[j].totalTime;
        }

        // While the car ahead has not finished, the car behind cannot show more laps than it: with
        // 3 laps, counts 2 then 3 become 2 and 2.
        for (j = 1; j < leaderboard.length; ++j) {
            if (leaderboard[j - 1].lapCount >= Race.laps || leaderboard[j].lapCount <= leaderboard[j - 1].lapCount) continue;
            leaderboard[j].lapCount = leaderboard[j - 1].lapCount;
        }
    }

    /**
     * Per-frame step: chooses the player's car frame from steering and speed, scrolls the horizon
     * layers, copies throttle and brake flags, then updates the player and each opponent, in that
     * order.
     */
    public final void update() {
        // Speed times 100 in fixed point, truncated; the speed bands below compare against this
        // value.
        player.speedMph = (int) FixedMath.toInt(FixedMath.multiply(player.speed, FixedMath.fromInt(100L)));
        // With no steering the frame steps one place toward the straight pair 12 and 13 and then
        // alternates between them each frame, while a stopped car holds 12. A frame of 11 becomes
        // 12 and then 13 within the same call.
        if (!game.leftPressed && !game.rightPressed) {
            if (player.carFrame > 13) {
                player.carFrame--;
            }
            if (player.carFrame < 12) {
                player.carFrame++;
            }
            if (player.carFrame == 13) {
                player.carFrame = 12;
            } else if (player.carFrame == 12) {
                player.carFrame = 13;
            }
            if (player.speed == 0L) {
                player.carFrame = 12;
            }
        }

        // Turning left lowers the frame by one per call; each speed band sets a lowest pair, so a
        // slow car never reaches the sharpest poses. At 60 mph a frame of 5 is raised to 6 or 7
        // depending on animSign.
        if (game.leftPressed) {
            int turn = player.steerLeft();
            // No horizon scroll while leftScroll is zero.
            if (player.leftScroll == 0) {
                turn = 0;
            }
            --player.carFrame;

            // Below 31 the car stays on the straight pair.
            if (player.speedMph < 31) {
                if (player.speed == 0L) {
                    player.carFrame = 12;
                }
                else if (animSign == 1) {
                    player.carFrame = 12;
                } else if (animSign == -1) {
                    player.carFrame = 13;
                }
            } else if (player.speedMph < 51 && player.carFrame < 9) {
                if (animSign == 1) {
                    player.carFrame = 9;
                }
                else if (animSign == -1) {
                    player.carFrame = 10;
                }
            } else if (player.speedMph < 81 && player.carFrame < 6) {
                if (animSign == 1) {
                    player.carFrame = 6;
                }
                else if (animSign == -1) {
                    player.carFrame = 7;
                }
            } else if (player.speedMph < 121 && player.carFrame < 3) {
                if (animSign == 1) {
                    player.carFrame = 3;
                }
                else if (animSign == -1) {
                    player.carFrame = 4;
                }
            }
            // Frames 1 and 2 are the lowest poses at any speed.
            if (player.carFrame < 1) {
                if (animSign == 1) {
                    player.carFrame = 1;
                }
                else if (animSign == -1) {
                    player.carFrame = 2;
                }
            }
            // drawHorizon draws copies 128 pixels apart starting 128 to the left, so jumping the
            // offset to -128 keeps the pattern in step; otherwise the offset moves by twice the
            // turn amount.
            scrollX = scrollX + game.width > 124 ? -128 : scrollX + (turn << 1);
            scrollY = scrollY + game.width > 124 ? -128 : scrollY + (turn << 1);
        } else if (game.rightPressed) {
            long turn = player.steerRight();
            if (player.rightScroll == 0) {
                turn = 0L;
            }
            ++player.carFrame;
            if (player.speedMph < 31) {
                if (player.speed == 0L) {
                    player.carFrame = 12;
                }
                else if (animSign == 1) {
                    player.carFrame = 12;
                } else if (animSign == -1) {
                    player.carFrame = 13;
                }
            } else if (player.speedMph < 51 && player.carFrame > 16) {
                if (animSign == 1) {
                    player.carFrame = 15;
                }
                else if (animSign == -1) {
                    player.carFrame = 16;
                }
            } else if (player.speedMph < 81 && player.carFrame > 19) {
                if (animSign == 1) {
                    player.carFrame = 18;
                }
                else if (animSign == -1) {
                    player.carFrame = 19;
                }
            } else if (player.speedMph < 121 && player.carFrame > 22) {
                if (animSign == 1) {
                    player.carFrame = 21;
                }
                else if (animSign == -1) {
                    player.carFrame = 22;
                }
            }
            if (player.carFrame > 24) {
                if (animSign == 1) {
                    player.carFrame = 23;
                }
                else if (animSign == -1) {
                    player.carFrame = 24;
                }
            }
            // Offsets reset to 0 once below -124 and otherwise move against the turn; turn is a
            // long and is cast back to int.
            scrollX = scrollX < -124 ? 0 : (int) (scrollX - (turn << 1));
            scrollY = scrollY < -124 ? 0 : (int) (scrollY - (turn << 1));
        }
        // Flags are copied before player.update so it sees this frame's keys.
        player.accelerating = game.upPressed;
        player.braking = game.downPressed;
        player.update();
        // Opponents step after the player.
        for (int i = 0; i < racerCount; ++i) {
            racers[i].update();
        }
    }

    /**
     * Draws one frame from the player's camera in back-to-front order: ground stripes, six road
     * segments, speed streaks, lane banner and objects of nine segments, the player's car, rain,
     * HUD and track map. Each layer overwrites the ones before it, so reordering these steps
     * changes what is visible.
     */
    public final void render(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Obtained each frame for the triangle fills in drawRoad.
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics);
        // Stripes are drawn with the origin moved to the horizon line; the shift is undone once
        // the grass is done.
        graphics.translate(0, scaleY);
        stripeTop = scaleY;
        // The scroll drifts with speed; each full 187245 passed is removed and counted, keeping
        // scrollPos within one stripe period and stripeCount as the number of stripes passed.
        scrollPos = (int) (scrollPos - (player.speed >> 8));
        while (scrollPos < -187245) {
            scrollPos += 187245;
            ++stripeCount;
        }
        // Starts one period above scrollPos, the value the boundary formula below begins from.
        stripeY = scrollPos + 187245;
        // Ground stripes, alternating grass textures, projected by depth
        for (int stripe = 0; stripe < 14; stripe++) {
            // Each boundary sits at 27525120 / (stripeY + 1), so a larger stripeY gives a smaller
            // height above the origin: 187245 gives 146, 374490 gives 73 and 561735 gives 49, so
            // the bands narrow toward the horizon.
            prevStripeTop = stripeTop;
            stripeTop = 27525120 / (stripeY + 1);
            // Parity includes stripeCount so each texture stays with its stretch of ground as the
            // stripes scroll; the clip height is the gap to the previous boundary.
            if ((stripe + stripeCount) % 2 == 0) {
                graphics.setClip(0, stripeTop, game.width, prevStripeTop - stripeTop);
                graphics.clipRect(0, stripeTop, game.width, prevStripeTop - stripeTop);
                graphics.drawImage(grassImages[1], 0, stripeTop, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setClip(0, stripeTop, game.width, prevStripeTop - stripeTop);
                graphics.clipRect(0, stripeTop, game.width, prevStripeTop - stripeTop);
                graphics.drawImage(grassImages[0], 0, stripeTop, Graphics.LEFT | Graphics.TOP);
            }
            stripeY += 187245;
        }
        // The area between the last boundary and the horizon line is filled with the second
        // texture.
        graphics.setClip(0, 0, game.width, stripeTop);
        graphics.clipRect(0, 0, game.width, stripeTop);
        graphics.drawImage(grassImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, game.width, game.height);
        graphics.clipRect(0, 0, game.width, game.height);
        graphics.translate(0, -scaleY);
        // The farthest road segment drawn is five ahead of the player, and minTrack is the one
        // before it; a single add or subtract wraps only offsets smaller than the track length.
        int startTrack = player.segmentIndex + 6 - 1;
        if (startTrack >= segments.length) {
            startTrack -= segments.length;
        }
        if (startTrack < 0) {
            startTrack = segments.length + startTrack;
        }
        int minTrack = startTrack - 1;
        if (minTrack >= segments.length) {
            minTrack -= segments.length;
        }
        if (minTrack < 0) {
            minTrack = segments.length + minTrack;
        }
        lineEndY = 0;
        farWidth = 0;
        farY = 0;
        farX = 0;
        // Six segments, farthest first, so nearer road quads paint over farther ones; startTrack %
        // 2 alternates curb colours and marker sides.
        for (int i = 0; i < 6; i++) {
            drawRoad(graphics, segments[startTrack], segments[minTrack], startTrack % 2, directgraphics);
            startTrack--;
            if (startTrack >= segments.length) {
               startTrack -= segments.length;
            }
            if (startTrack < 0) {
               startTrack = segments.length + startTrack;
            }
            minTrack--;
            if (minTrack >= segments.length) {
                minTrack -= segments.length;
            }
            if (minTrack < 0) {
                minTrack = segments.length + minTrack;
            }
        }

        // Streaks stretch more once speed reaches 2.0.
        long factor;
        if (player.speed < FixedMath.fromInt(2L)) {
            factor = 2L;
        } else {
            factor = 5L;
        }
        streakLength = FixedMath.multiply(player.speed, FixedMath.fromInt(factor));
        // Speed streaks moving towards the camera
        for (int i = 0; i < streakCount; i++) {
            // Streaks move four times speed toward the camera; once nearer than streakMinZ they
            // restart far away, keeping the overshoot, at a new random lateral position.
            streakZ[i] -= player.speed << 2;
            if (streakZ[i] < streakMinZ) {
                // 100L is added as a raw fixed-point amount, not converted with fromInt.
                streakZ[i] = 100L + streakMaxZ - (streakMinZ - streakZ[i]);
                // (random.nextInt() >> 2) % 35 lies between -34 and 34 before scaling.
                streakX[i] = FixedMath.multiply(FixedMath.fromInt((random.nextInt() >> 2) % 35), scaleReference);
            }
            // Projected like any point, x and y over depth, with the tail at depth plus
            // streakLength; two lines one pixel apart make each streak two pixels wide.
            if (streakZ[i] > nearPlane) {
                screenX = scaleX + (int) FixedMath.toInt(FixedMath.divide(streakX[i], streakZ[i]));
                screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(streakY, streakZ[i]));
                lineEndX = scaleX + (int) FixedMath.toInt(FixedMath.divide(streakX[i], streakZ[i] + streakLength));
                lineEndY = scaleY + (int) FixedMath.toInt(FixedMath.divide(streakY, streakZ[i] + streakLength));
                graphics.setColor(streakColors[i]);
                graphics.drawLine(screenX, screenY, lineEndX, lineEndY);
                graphics.drawLine(screenX + 1, screenY, lineEndX + 1, lineEndY);
            }
        }
        // Objects start one segment farther out than the road, six ahead.
        startTrack = player.segmentIndex + 6;
        if (startTrack >= segments.length) {
            startTrack -= segments.length;
        }
        if (startTrack < 0) {
            startTrack = segments.length + startTrack;
        }
        // Nine passes walk from six segments ahead down to two behind the player, far to near.
        for (int i = -3; i < 6; i++) {
            TrackSegment segment = segments[startTrack];

            // Only the segment with index 1 carries the lane line and banner.
            if (1 == startTrack) {
                drawLaneSegment(graphics, segment, viewPoint0, viewPoint1);
            }
            // viewPoint1 serves as the scratch point for object positions.
            drawObjects(graphics, segment, viewPoint1);

            startTrack--;
            if (startTrack >= segments.length) {
                startTrack -= segments.length;
            }
            if (startTrack < 0) {
                startTrack = segments.length + startTrack;
            }
        }
        // The player's car goes over every object, then rain and the HUD over the car.
        player.paintCar(graphics);
        if (drizzling) {
            graphics.setColor(0xaaaaaa);
            for (int drop = 0; drop < rainDrops.length; drop++) {
                rainDrops[drop][0] = rainDrops[drop][0] + 2;
                rainDrops[drop][1] = rainDrops[drop][1] + 12;
                if (rainDrops[drop][0] >= game.width) {
                    rainDrops[drop][0] = rainDrops[drop][0] - game.width;
                }
                if (rainDrops[drop][1] >= game.height) {
                    rainDrops[drop][1] = rainDrops[drop][1] - game.height;
                }
                graphics.drawLine(rainDrops[drop][0], rainDrops[drop][1], rainDrops[drop][0] + 4, rainDrops[drop][1] + 10);
            }
        }
        player.paintHud(graphics);
        graphics.setClip(0, 0, game.width, game.height);
        graphics.clipRect(0, 0, game.width, game.height);
        // The map and its markers are drawn last, over the HUD.
        graphics.drawImage(mapImage, 80, 22, Graphics.LEFT | Graphics.TOP);
        // Track map markers for the opponents and the player
        for (int i = 0; i < racerCount; ++i) {
            // Crashed opponents get no marker.
            if (racers[i].crashed) continue;
            TrackSegment segment = segments[racers[i].trackIndex];
            // World position = origin + outerBand * offsetX + middleBand * offsetZ, the same
            // placement drawObjects uses.
            viewPoint0.set(segment.origin);
            viewPoint0.addScaled(segment.outerBand, racers[i].sample.offsetX);
            viewPoint0.addScaled(segment.middleBand, racers[i].sample.offsetZ);
            // maxX - minX - (x - minX) equals maxX - x, so the map is mirrored horizontally and y
            // is not. The 10 by 8 clip shows one part of markerImage, and the opponents' copy is
            // drawn 10 pixels further left than the player's, so a different part of the image
            // shows.
            int markerX = 75 + (int) FixedMath.toInt(FixedMath.multiply(mapScaleX, TrackSegment.maxX - TrackSegment.minX - (viewPoint0.x - TrackSegment.minX)));
            int markerY = 18 + (int) FixedMath.toInt(FixedMath.multiply(mapScaleY, viewPoint0.y - TrackSegment.minY));
            graphics.setClip(markerX, markerY, 10, 8);
            graphics.clipRect(markerX, markerY, 10, 8);
            graphics.drawImage(game.markerImage, markerX - game.markerImage.getWidth() / 2 - 10, markerY, Graphics.LEFT | Graphics.TOP);
        }
        // The player's marker sits 2 pixels lower than an opponent's at the same world y.
        int playerX = 75 + (int) FixedMath.toInt(FixedMath.multiply(mapScaleX, TrackSegment.maxX - TrackSegment.minX - (player.position.x - TrackSegment.minX)));
        int playerY = 20 + (int) FixedMath.toInt(FixedMath.multiply(mapScaleY, player.position.y - TrackSegment.minY));
        graphics.setClip(playerX, playerY, 10, 8);
        graphics.clipRect(playerX, playerY, 10, 8);
        graphics.drawImage(game.markerImage, playerX - game.markerImage.getWidth() / 2, playerY, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, game.width, game.height);
        graphics.clipRect(0, 0, game.width, game.height);
    }

    /**
     * Draws the line across a segment between its two edges at plus and minus width, with a banner
     * at the first end. If either end is at or behind the camera (depth 0 or less) nothing is
     * drawn and false is returned, which keeps the divisions below away from zero and negative
     * depths. Screen x is mirrored as width - x, as in every other helper.
     */
    private boolean drawLaneSegment(Graphics graphics, TrackSegment segment, LongPair point0, LongPair point1) {
        worldPoint0.set(segment.origin);
        worldPoint1.set(segment.origin);
        worldPoint0.addScaled(segment.outerBand, -segment.width);
        worldPoint1.addScaled(segment.outerBand, segment.width);
        tempVec.setDifference(worldPoint0, this.player.position);
        point0.x = this.player.sideAxis.dot(tempVec);
        point0.y = this.player.direction.dot(tempVec);

        tempVec2.setDifference(worldPoint1, this.player.position);
        point1.x = this.player.sideAxis.dot(tempVec2);
        point1.y = this.player.direction.dot(tempVec2);

        if (point0.y <= 0) {
            return false;
        }
        if (point1.y <= 0) {
            return false;
        }
        // x * scaleReference / -depth; with scaleX added and the mirroring below this matches
        // drawRoad's scaleX - x * scaleReference / depth.
        point1.x = FixedMath.divide(FixedMath.multiply(point1.x, this.scaleReference), -point1.y);
        point0.x = FixedMath.divide(FixedMath.multiply(point0.x, this.scaleReference), -point0.y);
        graphics.setColor(255, 255, 255);
        int x0 = scaleX + (int) FixedMath.toInt(point0.x);
        int x1 = scaleX + (int) FixedMath.toInt(point1.x);
        // Vertical offset is (line height - cameraHeight) * scaleReference / depth, the same form
        // drawRoad uses for the road surface.
        int offsetY0 = (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraZ - this.player.cameraHeight, this.scaleReference), point0.y));
        int y0 = scaleY + offsetY0;
        int y1 = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, this.scaleReference), point1.y));
        graphics.setClip(0, 0, this.game.width, this.game.height);
        graphics.clipRect(0, 0, this.game.width, this.game.height);
        graphics.drawLine(this.game.width - x0, y0, this.game.width - x1, y1);
        // The banner sits 15 pixels left of the first end and scales with its depth.
        bannerSprite.draw(graphics, this.game.width - x0 - 15, y0, point0.y);
        return true;
    }

    /**
     * Draws the objects of one segment farthest first and tests each against the player's car
     * bounds. Positions are first sorted by depth into the visible arrays; each is then projected,
     * checked for collision, stored in object.screenPos for later frames, and drawn with the
     * sprite that its owner's turnFrame and the crash state select.
     */
    private void drawObjects(Graphics graphics, TrackSegment segment, LongPair point) {
        // Recomputed from the game size on every call.
        scaleX = game.width >> 1;
        scaleY = game.height >> 1;
        visibleCount = 0;
        // Collect the visible objects of the segment, sorted far to near
        for (int i = 0; i < 20; i++) {
            // Null sections are empty slots.
            LaneSample object = segment.sections[i];
            if (object != null) {
                point.set(segment.origin);
                point.addScaled(segment.outerBand, object.offsetX);
                point.addScaled(segment.middleBand, object.offsetZ);
                // Made relative to the player, then expressed in camera axes.
                point.setDifference(point, player.position);
                screenPoint.x = player.sideAxis.dot(point);
                screenPoint.y = player.direction.dot(point);
                if (screenPoint.y > nearPlane) {
                    int slot;
                    // Finds the first slot not deeper than this object and shifts the rest down,
                    // keeping depths in descending order; on equal depth the new object goes
                    // first. Depths 9, 5, 2 plus a new 5 become 9, new 5, 5, 2.
                    for (slot = 0; slot < visibleCount && visibleDepth[slot] > screenPoint.y; slot++) {
                    }
                    for (int k = visibleCount - 1; k >= slot; k--) {
                        visibleX[k + 1] = visibleX[k];
                        visibleDepth[k + 1] = visibleDepth[k];
                        visibleSlot[k + 1] = visibleSlot[k];
                    }
                    visibleX[slot] = screenPoint.x;
                    visibleDepth[slot] = screenPoint.y;
                    visibleSlot[slot] = i;
                    visibleCount++;
                }
            }
        }
        // render calls this nine times per frame, so while the countdown is at most 2 consecutive
        // segments see alternating signs and the sign ends each frame flipped once.
        if (game.countdown <= 2) {
            animSign = -animSign;
        }
        LongPair screenPos = new LongPair();
        for (int i = 0; i < visibleCount; i++) {
            LaneSample object = segment.sections[visibleSlot[i]];
            screenPoint.x = visibleX[i];
            screenPoint.y = visibleDepth[i];
            screenPoint.x = FixedMath.divide(FixedMath.multiply(screenPoint.x, scaleReference), -screenPoint.y);
            screenX = scaleX + (int) FixedMath.toInt(screenPoint.x);
            // With cameraZ and cameraBase both zero this comes out zero, so objects sit on the
            // road surface.
            object.height = FixedMath.multiply(cameraZ - cameraBase, FixedMath.divide(segment.width - object.offsetX, segment.segmentLength));
            screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(object.height + cameraBase - player.cameraHeight, scaleReference), screenPoint.y));
            // Kept in fixed point, mirrored and moved 15 pixels left like the banner, for testing
            // against the player's bound lines.
            screenPos.setXY(FixedMath.fromInt(game.width - screenX - 15), FixedMath.fromInt(screenY));
            // Collision with the player's car
            if (!object.passed && Sprite.scaleLevel(screenPoint.y) == 0
                    && screenPos.dot(game.race.player.boundsNormals[1]) < game.race.player.boundsOffsets[1]
                    && screenPos.dot(game.race.player.boundsNormals[0]) < game.race.player.boundsOffsets[0]
                    && screenPos.dot(game.race.player.boundsNormals[2]) < game.race.player.boundsOffsets[2]) {
                if (screenPos.y > FixedMath.fromInt(200L)) {
                    object.owner.speed = 0L;
                } else {
                    screenPos.x = object.screenPos.x;
                    screenPos.y = FixedMath.divide(game.race.player.boundsOffsets[1]
                            - FixedMath.multiply(game.race.player.boundsNormals[1].x, screenPos.x), game.race.player.boundsNormals[1].y);
                    game.race.player.speed = FixedMath.multiply(game.race.player.speed, game.race.player.crashDamping);
                }
                // Vibration and the crash animation apply only to hits above the 200-pixel line.
                if (game.vibrationEnabled && screenPos.y < FixedMath.fromInt(200L)) {
                    CrashFeedback.trigger();
                }
                // A crash starts only when the player is moving and none is running; it records
                // the list position and pixel spot the animation uses.
                if (game.race.player.speed > 0L && game.crashState == 0 && screenPos.y < FixedMath.fromInt(200L)) {
                    game.crashState = 1;
                    hitIndex = i;
                    crashX = (int) FixedMath.toInt(screenPos.x);
                    crashY = (int) FixedMath.toInt(screenPos.y);
                }
                // Called for every overlap, whichever branch ran above.
                game.race.player.collide();
            }
            // Stored so a later hit can reuse this x when sliding onto the bound line.
            object.screenPos.set(screenPos);
            if (object.sprite != null) {
                // While a crash runs, the hit entry draws the falling car and driver unscaled, 50
                // pixels right of the crash point and lower in each band of crash frames: frame 7
                // puts the car 20 and the driver 15 below crashY. From frame 30 on nothing is
                // drawn for it, and frame 29 clears hitIndex.
                if (game.crashState == 1 && i == hitIndex) {
                    if (game.crashFrame < 5) {
                        object.owner.fallCarImage.drawUnscaled(graphics, crashX + 50, crashY + 10);
                        object.owner.fallAiImage.drawUnscaled(graphics, crashX + 50, crashY + 5);
                    } else if (game.crashFrame > 4 && game.crashFrame < 10) {
                        object.owner.fallCarImage.drawUnscaled(graphics, crashX + 50, crashY + 20);
                        object.owner.fallAiImage.drawUnscaled(graphics, crashX + 50, crashY + 15);
                    } else if (game.crashFrame > 9 && game.crashFrame < 15) {
                        object.owner.fallCarImage.drawUnscaled(graphics, crashX + 50, crashY + 30);
                        object.owner.fallAiImage.drawUnscaled(graphics, crashX + 50, crashY + 25);
                    } else if (game.crashFrame > 14 && game.crashFrame < 30) {
                        object.owner.fallCarImage.drawUnscaled(graphics, crashX + 50, crashY + 40);
                        object.owner.fallAiImage.drawUnscaled(graphics, crashX + 50, crashY + 40);
                        if (game.crashFrame == 29) {
                            hitIndex = -1;
                        }
                    }
                } else {
                    Sprite sprite;
                    // turnFrame -1 to -6 and 1 to 6 pick the matching left or right pose; -7 and 7
                    // alternate two poses by animSign, and 0 alternates the object's sprite with
                    // altImage. Any other value skips drawing through continue.
                    if (object.owner.turnFrame < 0) {
                        if (object.owner.turnFrame == -1) {
                            sprite = object.owner.leftImage1;
                        } else if (object.owner.turnFrame == -2) {
                            sprite = object.owner.leftImage2;
                        } else if (object.owner.turnFrame == -3) {
                            sprite = object.owner.leftImage3;
                        } else if (object.owner.turnFrame == -4) {
                            sprite = object.owner.leftImage4;
                        } else if (object.owner.turnFrame == -5) {
                            sprite = object.owner.leftImage5;
                        } else if (object.owner.turnFrame == -6) {
                            sprite = object.owner.leftImage6;
                        } else {
                            if (object.owner.turnFrame != -7) {
                                continue;
                            }
                            if (animSign == 1) {
                                sprite = object.owner.leftImage7;
                            } else {
                                if (animSign != -1) {
                                    continue;
                                }
                                sprite = object.owner.leftImage8;
                            }
                        }
                    } else if (object.owner.turnFrame > 0) {
                        if (object.owner.turnFrame == 1) {
                            sprite = object.owner.rightImage1;
                        } else if (object.owner.turnFrame == 2) {
                            sprite = object.owner.rightImage2;
                        } else if (object.owner.turnFrame == 3) {
                            sprite = object.owner.rightImage3;
                        } else if (object.owner.turnFrame == 4) {
                            sprite = object.owner.rightImage4;
                        } else if (object.owner.turnFrame == 5) {
                            sprite = object.owner.rightImage5;
                        } else if (object.owner.turnFrame == 6) {
                            sprite = object.owner.rightImage6;
                        } else {
                            if (object.owner.turnFrame != 7) {
                                continue;
                            }
                            if (animSign == 1) {
                                sprite = object.owner.rightImage7;
                            } else {
                                if (animSign != -1) {
                                    continue;
                                }
                                sprite = object.owner.rightImage8;
                            }
                        }
                    } else if (animSign == 1) {
                        sprite = object.sprite;
                    } else {
                        if (animSign != -1) {
                            continue;
                        }
                        sprite = object.owner.altImage;
                    }
                    // Drawn at the fixed-point screen position, scaled by depth.
                    sprite.draw(graphics, (int) FixedMath.toInt(screenPos.x), (int) FixedMath.toInt(screenPos.y), screenPoint.y);
                }
            }
        }
    }

    /**
     * Draws the road between segment track and the one before it, track2: projects the edge points
     * at plus and minus width into camera space, clips them to nearPlane, fills two triangles,
     * then adds a roadside marker and the curb stripes. n is the segment parity, choosing curb
     * colours and the marker's side; screen x is mirrored as width - x.
     */
    private void drawRoad(Graphics graphics, TrackSegment track, TrackSegment track2, int n, DirectGraphics directGraphics) {
        graphics.setClip(0, 0, this.game.width, this.game.height);
        graphics.clipRect(0, 0, this.game.width, this.game.height);
        worldPoint0.set(track.origin);
        worldPoint1.set(track2.origin);
        worldPoint0.addScaled(track.outerBand, track.width);
        worldPoint1.addScaled(track2.outerBand, track2.width);
        tempVec.setDifference(worldPoint0, this.player.position);
        viewPoint0.x = this.player.sideAxis.dot(tempVec);
        viewPoint0.y = this.player.direction.dot(tempVec);
        tempVec2.setDifference(worldPoint1, this.player.position);
        viewPoint1.x = this.player.sideAxis.dot(tempVec2);
        viewPoint1.y = this.player.direction.dot(tempVec2);

        worldPoint0.set(track.origin);
        worldPoint1.set(track2.origin);
        worldPoint0.addScaled(track.outerBand, -track.width);
        worldPoint1.addScaled(track2.outerBand, -track2.width);
        tempVec.setDifference(worldPoint0, this.player.position);
        viewPoint2.x = this.player.sideAxis.dot(tempVec);
        viewPoint2.y = this.player.direction.dot(tempVec);
        tempVec2.setDifference(worldPoint1, this.player.position);
        viewPoint3.x = this.player.sideAxis.dot(tempVec2);
        viewPoint3.y = this.player.direction.dot(tempVec2);

        // Road edge on the first side; points behind the near plane are clipped to it
        boolean clippedA = false;
        // Both points behind the near plane: the corner is moved along middleBand onto the plane
        // and the far corner set to the same spot, so this edge collapses to a point.
        if (viewPoint1.y < nearPlane && viewPoint0.y < nearPlane) {
            // tmpDist is how far along middleBand the depth reaches nearPlane, since depth changes
            // by middleBand . direction per unit; the lateral shift follows from middleBand .
            // sideAxis. 100L is a raw fixed-point amount added to the divisor.
            tmpDist = FixedMath.divide(nearPlane - viewPoint0.y, 100L + track.middleBand.dot(this.player.direction));
            screenX = farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint0.x + FixedMath.multiply(tmpDist, track.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
            screenY = farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
            screenWidth = farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            clippedA = true;
        } else if (viewPoint1.y < nearPlane || viewPoint0.y >= nearPlane) {
            if (viewPoint1.y < nearPlane) {
                tmpDist = FixedMath.divide(nearPlane - viewPoint1.y, track2.middleBand.dot(this.player.direction));
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint1.x + FixedMath.multiply(tmpDist, track2.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            } else {
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint1.x, scaleReference), viewPoint1.y));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint1.y));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint1.y));
            }
            screenX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint0.x, scaleReference), viewPoint0.y));
            screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint0.y));
            screenWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint0.y));
            clippedA = true;
        }
        this.roadX1 = this.game.width - screenX;
        this.roadY1 = screenY;
        this.roadX2 = this.game.width - farX;
        this.roadY2 = farY;

        // Road edge on the other side
        boolean clippedB = false;
        if (viewPoint3.y < nearPlane && viewPoint2.y < nearPlane) {
            tmpDist = FixedMath.divide(nearPlane - viewPoint2.y, 100L + track.middleBand.dot(this.player.direction));
            screenX = farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint2.x + FixedMath.multiply(tmpDist, track.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
            screenY = farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
            screenWidth = farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            clippedB = true;
        } else if (viewPoint3.y < nearPlane || viewPoint2.y >= nearPlane) {
            if (viewPoint3.y < nearPlane) {
                tmpDist = FixedMath.divide(nearPlane - viewPoint3.y, track2.middleBand.dot(this.player.direction));
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint3.x + FixedMath.multiply(tmpDist, track2.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            } else {
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint3.x, scaleReference), viewPoint3.y));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint3.y));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint3.y));
            }
            screenX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint2.x, scaleReference), viewPoint2.y));
            screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint2.y));
            screenWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint2.y));
            clippedB = true;
        }
        this.roadX3 = this.game.width - screenX;
        this.roadY3 = screenY;
        this.roadX4 = this.game.width - farX;
        this.roadY4 = farY;
        // If any road corner lies above the horizon line the fill is skipped; resetting clippedA
        // is enough because the fill needs both flags.
        if (this.roadY2 < scaleY || this.roadY4 < scaleY || this.roadY3 < scaleY || this.roadY1 < scaleY) {
            clippedA = false;
        }
        if (clippedA && clippedB) {
            // Two triangles, 2-4-3 and 2-3-1, cover the quad between the two edges.
            if (drizzling) {
                directGraphics.fillTriangle(this.roadX2, this.roadY2, this.roadX4, this.roadY4, this.roadX3, this.roadY3, roadColors[1]);
                directGraphics.fillTriangle(this.roadX2, this.roadY2, this.roadX3, this.roadY3, this.roadX1, this.roadY1, roadColors[1]);
            } else {
                directGraphics.fillTriangle(this.roadX2, this.roadY2, this.roadX4, this.roadY4, this.roadX3, this.roadY3, roadColors[0]);
                directGraphics.fillTriangle(this.roadX2, this.roadY2, this.roadX3, this.roadY3, this.roadX1, this.roadY1, roadColors[0]);
            }
        }

        // Roadside markers beyond the edges
        worldPoint0.set(track.origin);
        // Marker lines sit at width + width / 2 + width / 4 from the centre line, so a width of 40
        // puts them at 70.
        worldPoint1.set(track2.origin);
        worldPoint0.addScaled(track.outerBand, track.width + track.width / 2L + track.width / 4L);
        worldPoint1.addScaled(track2.outerBand, track2.width + track.width / 2L + track.width / 4L);
        tempVec.setDifference(worldPoint0, this.player.position);
        viewPoint0.x = this.player.sideAxis.dot(tempVec);
        viewPoint0.y = this.player.direction.dot(tempVec);
        tempVec2.setDifference(worldPoint1, this.player.position);
        viewPoint1.x = this.player.sideAxis.dot(tempVec2);
        viewPoint1.y = this.player.direction.dot(tempVec2);
        worldPoint0.set(track.origin);
        worldPoint1.set(track2.origin);
        worldPoint0.addScaled(track.outerBand, -(track.width + track.width / 2L + track.width / 4L));
        worldPoint1.addScaled(track2.outerBand, -(track2.width + track.width / 2L + track.width / 4L));
        tempVec.setDifference(worldPoint0, this.player.position);
        viewPoint2.x = this.player.sideAxis.dot(tempVec);
        viewPoint2.y = this.player.direction.dot(tempVec);
        tempVec2.setDifference(worldPoint1, this.player.position);
        viewPoint3.x = this.player.sideAxis.dot(tempVec2);
        viewPoint3.y = this.player.direction.dot(tempVec2);
        // Odd segments get a marker on the first side, even ones on the other. The loop runs only
        // for i = 0, so dx * i is zero and the marker sits at viewPoint0 or viewPoint2; it is
        // skipped at depth 0 or behind.
        if (1 == n) {
            long dx = viewPoint0.x - viewPoint1.x;
            long dy = viewPoint0.y - viewPoint1.y;
            for (int i = 0; i < 1; ++i) {
                screenPoint.x = viewPoint0.x - dx * i / 1L;
                screenPoint.y = viewPoint0.y - dy * i / 1L;
                if (!(screenPoint.y > 0L)) continue;
                screenX = scaleX + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(screenPoint.x, this.scaleReference), -screenPoint.y));
                screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, this.scaleReference), screenPoint.y));
                startMarkerSprite.draw(graphics, this.game.width - screenX, screenY, screenPoint.y);
            }
        } else {
            long dx = viewPoint2.x - viewPoint3.x;
            long dy = viewPoint2.y - viewPoint3.y;
            for (int i = 0; i < 1; ++i) {
                screenPoint.x = viewPoint2.x - dx * i / 1L;
                screenPoint.y = viewPoint2.y - dy * i / 1L;
                if (!(screenPoint.y > 0L)) continue;
                screenX = scaleX + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(screenPoint.x, this.scaleReference), -screenPoint.y));
                screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, this.scaleReference), screenPoint.y));
                startMarkerSprite.draw(graphics, this.game.width - screenX, screenY, screenPoint.y);
            }
        }

        // Curb stripe just inside the first edge
        worldPoint0.set(track.origin);
        worldPoint1.set(track2.origin);
        // Curb line at nine tenths of the width: a width of 40 puts it at 36.
        worldPoint0.addScaled(track.outerBand, track.width - track.width / 10L);
        worldPoint1.addScaled(track2.outerBand, track2.width - track2.width / 10L);
        tempVec.setDifference(worldPoint0, this.player.position);
        viewPoint0.x = this.player.sideAxis.dot(tempVec);
        viewPoint0.y = this.player.direction.dot(tempVec);
        tempVec2.setDifference(worldPoint1, this.player.position);
        viewPoint1.x = this.player.sideAxis.dot(tempVec2);
        viewPoint1.y = this.player.direction.dot(tempVec2);
        // Same clipping cases as the road edges above.
        boolean curbA = false;
        if (viewPoint1.y < nearPlane && viewPoint0.y < nearPlane) {
            tmpDist = FixedMath.divide(nearPlane - viewPoint0.y, 100L + track.middleBand.dot(this.player.direction));
            screenX = farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint0.x + FixedMath.multiply(tmpDist, track.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
            screenY = farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
            screenWidth = farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            curbA = true;
        } else if (viewPoint1.y < nearPlane || viewPoint0.y >= nearPlane) {
            if (viewPoint1.y < nearPlane) {
                tmpDist = FixedMath.divide(nearPlane - viewPoint1.y, track2.middleBand.dot(this.player.direction));
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint1.x + FixedMath.multiply(tmpDist, track2.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            } else {
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint1.x, scaleReference), viewPoint1.y));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint1.y));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint1.y));
            }
            screenX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint0.x, scaleReference), viewPoint0.y));
            screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint0.y));
            screenWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint0.y));
            curbA = true;
        }
        this.curbX1 = this.game.width - screenX;
        this.curbY1 = screenY;
        this.curbX2 = this.game.width - farX;
        this.curbY2 = farY;

        // Curb stripe just inside the other edge
        worldPoint0.set(track.origin);
        worldPoint1.set(track2.origin);
        worldPoint0.addScaled(track.outerBand, -track.width + track.width / 10L);
        worldPoint1.addScaled(track2.outerBand, -track2.width + track2.width / 10L);
        tempVec.setDifference(worldPoint0, this.player.position);
        viewPoint2.x = this.player.sideAxis.dot(tempVec);
        viewPoint2.y = this.player.direction.dot(tempVec);
        tempVec2.setDifference(worldPoint1, this.player.position);
        viewPoint3.x = this.player.sideAxis.dot(tempVec2);
        viewPoint3.y = this.player.direction.dot(tempVec2);
        // Same clipping cases as the road edges above.
        boolean curbB = false;
        if (viewPoint3.y < nearPlane && viewPoint2.y < nearPlane) {
            tmpDist = FixedMath.divide(nearPlane - viewPoint2.y, 100L + track.middleBand.dot(this.player.direction));
            screenX = farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint2.x + FixedMath.multiply(tmpDist, track.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
            screenY = farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
            screenWidth = farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            curbB = true;
        } else if (viewPoint3.y < nearPlane || viewPoint2.y >= nearPlane) {
            if (viewPoint3.y < nearPlane) {
                tmpDist = FixedMath.divide(nearPlane - viewPoint3.y, track2.middleBand.dot(this.player.direction));
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint3.x + FixedMath.multiply(tmpDist, track2.middleBand.dot(this.player.sideAxis)), scaleReference), nearPlane));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), nearPlane));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, nearPlane));
            } else {
                farX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint3.x, scaleReference), viewPoint3.y));
                farY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint3.y));
                farWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint3.y));
            }
            screenX = scaleX - (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(viewPoint2.x, scaleReference), viewPoint2.y));
            screenY = scaleY + (int) FixedMath.toInt(FixedMath.divide(FixedMath.multiply(cameraBase - this.player.cameraHeight, scaleReference), viewPoint2.y));
            screenWidth = (int) FixedMath.toInt(FixedMath.divide(shadowLen, viewPoint2.y));
            curbB = true;
        }
        this.curbX3 = this.game.width - screenX;
        this.curbY3 = screenY;
        this.curbX4 = this.game.width - farX;
        this.curbY4 = farY;

        // Curbs are skipped when any road or curb corner lies above the horizon line.
        if (this.roadY2 < scaleY || this.roadY4 < scaleY || this.roadY3 < scaleY || this.roadY1 < scaleY) {
            curbA = false;
        }
        if (this.curbY2 < scaleY || this.curbY4 < scaleY || this.curbY3 < scaleY || this.curbY1 < scaleY) {
            curbA = false;
        }
        // Each side's band between road edge and curb line is two triangles; the sides use n and n
        // ^ 1, so the colours swap sides every segment.
        if (curbA && curbB) {
            directGraphics.fillTriangle(this.roadX2, this.roadY2, this.curbX2, this.curbY2, this.curbX1, this.curbY1, curbColors[n]);
            directGraphics.fillTriangle(this.roadX2, this.roadY2, this.curbX1, this.curbY1, this.roadX1, this.roadY1, curbColors[n]);
            directGraphics.fillTriangle(this.roadX4, this.roadY4, this.curbX4, this.curbY4, this.curbX3, this.curbY3, curbColors[n ^ 1]);
            directGraphics.fillTriangle(this.roadX4, this.roadY4, this.curbX3, this.curbY3, this.roadX3, this.roadY3, curbColors[n ^ 1]);
        }
    }

    /**
     * Scrolls the sky one pixel per call, drawing it twice 128 apart so the strip repeats without
     * a gap, and darkens it when overcast.
     */
    public final void drawBackdrop(Graphics graphics) {
        if (this.directGfx == null) {
            // Taken once, so later calls draw through the DirectGraphics of the first Graphics
            // passed in.
            this.directGfx = DirectUtils.getDirectGraphics(graphics);
        }
        ++this.skyScroll;
        if (this.skyScroll > 127) {
            this.skyScroll = 0;
        }
        if (!overcast) {
            graphics.drawImage(this.game.skyImage, this.skyScroll, 0, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.game.skyImage, this.skyScroll - 128, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(this.game.skyImage, this.skyScroll, 0, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.game.skyImage, this.skyScroll - 128, 0, Graphics.LEFT | Graphics.TOP);
            // Alpha 0xaa gives a partial darkening of the 128 by 125 area, applied through the
            // DirectGraphics colour.
            this.directGfx.setARGBColor(0xaa000000);
            graphics.fillRect(0, 0, 128, 125);
        }
    }

    /**
     * Draws the background and fence layers three times each, 128 apart starting at -128 plus
     * their scroll, so shifting by the scroll leaves copies on both sides. Background bottoms sit
     * 7 pixels above the screen centre, fence bottoms at the centre, then the lower half is
     * filled.
     */
    public final void drawHorizon(Graphics graphics) {
        graphics.setClip(0, 0, this.game.width, this.game.height);
        graphics.clipRect(0, 0, this.game.width, this.game.height);
        graphics.drawImage(this.game.backgroundImage, -128 + scrollX, (this.game.height >> 1) - 7, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.game.backgroundImage, 0 + scrollX, (this.game.height >> 1) - 7, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.game.backgroundImage, 128 + scrollX, (this.game.height >> 1) - 7, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.game.fenceImage, -128 + scrollY, this.game.height >> 1, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.game.fenceImage, 0 + scrollY, this.game.height >> 1, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.game.fenceImage, 128 + scrollY, this.game.height >> 1, Graphics.LEFT | Graphics.BOTTOM);
        // Plain grey over the lower half of the screen.
        graphics.setColor(120, 120, 120);
        graphics.fillRect(0, this.game.height >> 1, this.game.width, this.game.height >> 1);
    }

    /**
     * Copies the live state of racers[n] into leaderboard[n] for the first racerCount entries,
     * leaving the last slot alone. Pairing is by index, so any order an earlier sort gave the
     * leaderboard is overwritten, names included. sortByLapTime reads trackIndex, lapCount,
     * crashed, topSpeed and sample.offsetZ copied here, so this must run before it.
     */
    public final void copyRacerState() {
        int n = 0;
        while (n < racerCount) {
            this.leaderboard[n].topSpeed = this.racers[n].topSpeed;
            this.leaderboard[n].points = this.racers[n].points;
            this.leaderboard[n].totalPoints = this.racers[n].totalPoints;
            this.leaderboard[n].name = this.racers[n].name;
            this.leaderboard[n].trackIndex = this.racers[n].trackIndex;
            this.leaderboard[n].distSegment = this.racers[n].distSegment;
            this.leaderboard[n].lap = this.racers[n].lap;
            this.leaderboard[n].totalTime = this.racers[n].totalTime;
            this.leaderboard[n].lapCount = this.racers[n].lapCount;
            this.leaderboard[n].checkpoint = this.racers[n].checkpoint;
            this.leaderboard[n].crashed = this.racers[n].crashed;
            this.leaderboard[n].sample.offsetZ = this.racers[n].sample.offsetZ;
            ++n;
        }
    }

    /**
     * Seeds the starting grid: the player's entry goes at index PlayerCar.rank, chosen by
     * comparing the sum of two qualifying times with twice the track's thresholds. On track 0 a
     * total of 150000 beats 156000 but not 146000, giving rank 5, which the random step lowers to
     * 3, 4 or 5; rank 9 is never lowered.
     */
    public final void placeRacers() {
        leaderboard[leaderboard.length - 1] = new Opponent(placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite,
                placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite,
                placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite, placeholderSprite,
                placeholderSprite, placeholderSprite, placeholderSprite, NameEntry.typedText);
        long qualifyingTotal = PlayerCar.qualifyingTimes[0] + PlayerCar.qualifyingTimes[1];
        if (qualifyingTotal < trackTime[this.game.trackNumber][0] * 2L) {
            PlayerCar.rank = 2;
        } else if (qualifyingTotal < trackTime[this.game.trackNumber][1] * 2L) {
            PlayerCar.rank = 5;
        } else if (qualifyingTotal < trackTime[this.game.trackNumber][2] * 2L) {
            PlayerCar.rank = 8;
        } else {
            PlayerCar.rank = 9;
        }
        if (9 != PlayerCar.rank) {
            PlayerCar.rank -= (Math.abs(random.nextInt()) >> 1) % 3;
        }
        // The placeholder is swapped with the entry at index rank, not rank - 1, and takes the
        // qualifying total as its time.
        Opponent temp = leaderboard[PlayerCar.rank];
        leaderboard[PlayerCar.rank] = leaderboard[leaderboard.length - 1];
        leaderboard[leaderboard.length - 1] = temp;
        leaderboard[PlayerCar.rank].totalTime = qualifyingTotal;
        int i = PlayerCar.rank - 1;
        // Entries before the player get times smaller by a random step each, so times rise along
        // the table toward the player.
        while (i >= 0) {
            leaderboard[i].totalTime = leaderboard[i + 1].totalTime - ((Math.abs(random.nextInt()) >> 1) % 2000);
            --i;
        }
        // Entries after the player get times larger by a random step each, continuing the
        // ascending order.
        i = PlayerCar.rank + 1;
        while (i < leaderboard.length) {
            leaderboard[i].totalTime = leaderboard[i - 1].totalTime + ((Math.abs(random.nextInt()) >> 1) % 2000);
            ++i;
        }
    }
}
