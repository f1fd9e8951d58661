/**
 * Moves one computer-controlled car around a ring of track segments, one frame per update call.
 * enterTrack places the car's LaneSample on a segment and registers it there. update eases speed
 * toward targetSpeed and steps the car forward. When the car passes a segment's end, update moves
 * it to the next segment, re-registers its sample, and counts and times laps. The static game and
 * race fields, like resetLimit and checkCounter, are shared by every opponent, so game and race
 * must be set before enterTrack or update is called. Once crashed is true, update does nothing.
 */
public final class Opponent {

    public static Race game;
    public static RaceView race;
    public boolean crashed = false;

    //graphics

    public Sprite altImage;

    public Sprite leftImage1;

    public Sprite leftImage2;

    public Sprite leftImage3;

    public Sprite leftImage4;

    public Sprite leftImage5;

    public Sprite leftImage6;

    public Sprite leftImage7;

    public Sprite leftImage8;

    public Sprite rightImage1;

    public Sprite rightImage2;

    public Sprite rightImage3;

    public Sprite rightImage4;

    public Sprite rightImage5;

    public Sprite rightImage6;

    public Sprite rightImage7;

    public Sprite rightImage8;

    public Sprite fallCarImage;

    public Sprite fallAiImage;
    //place on the track
    public LaneSample sample;
    //segment
    public int sectionSlot;
    public int trackIndex;
    public long speed;
    public long topSpeed;
    public String name;
    public int points;
    public int totalPoints;
    //input
    public long acceleration;
    public long targetSpeed;
    public int accelerationSteps = 26;
    //physics
    public long drift;
    public int driftSteps;
    public int driftLimit;
    //lap
    public long lapStart = -1;
    public long bestLap = Long.MAX_VALUE;
    public long totalTime;
    public long pauseTime;
    public int checkpoint;
    public int lap;
    public long distSegment;
    public int lapCount = 0;
    public int firstLapFlag;
    public boolean switching = false;
    public static int resetLimit;
    public static int checkCounter;
    public long trackDelta;
    public long turnThreshold = FixedMath.parse("0.1");
    public TrackSegment nextSegment;
    public int turnFrame;
    public int slideDirection;
    public long pendingDrift;

    public Opponent() {
        lapStart = -1;
        bestLap = Long.MAX_VALUE;
        lapCount = 1;
    }

    public Opponent(Sprite sprite, Sprite altImg, Sprite leftImg1,
            Sprite leftImg2, Sprite leftImg3, Sprite leftImg4, Sprite leftImg5,
            Sprite leftImg6, Sprite leftImg7, Sprite leftImg8,
            Sprite rightImg1, Sprite rightImg2, Sprite rightImg3,
            Sprite rightImg4, Sprite rightImg5, Sprite rightImg6,
            Sprite rightImg7, Sprite rightImg8, Sprite fallCarImg, Sprite fallAiImg, String playerName) {
        //images
        altImage = altImg;
        leftImage1 = leftImg1;
        leftImage2 = leftImg2;
        leftImage3 = leftImg3;
        leftImage4 = leftImg4;
        leftImage5 = leftImg5;
        leftImage6 = leftImg6;
        leftImage7 = leftImg7;
        leftImage8 = leftImg8;
        rightImage1 = rightImg1;
        rightImage2 = rightImg2;
        rightImage3 = rightImg3;
        rightImage4 = rightImg4;
        rightImage5 = rightImg5;
        rightImage6 = rightImg6;
        rightImage7 = rightImg7;
        rightImage8 = rightImg8;
        fallCarImage = fallCarImg;
        fallAiImage = fallAiImg;
        //position            
        sample = new LaneSample(this, sprite, 0, 0, 0);
        name = playerName;

    }

    public final void enterTrack(int selectedTrack, long lane, long startPosition,
            long limit) {

        sample.offsetX = lane;
        sample.offsetZ = startPosition;
        sample.height = 0;
        topSpeed = limit;
        targetSpeed = limit;
        // Gives one speed step per frameDelta unit of topSpeed/(accelerationSteps+1), so with the
        // default of 26 steps it is topSpeed/27, and from zero the car needs about 27 one-unit
        // frames to reach topSpeed.
        acceleration = FixedMath.divide(topSpeed, FixedMath.toFixed(accelerationSteps + 1));
        // addSection returns -1 when all 20 slots of the segment are taken, and removeSection
        // ignores -1 later.
        trackIndex = selectedTrack;
        sectionSlot =
                race.segments[trackIndex].addSection(sample);
    }

    public final void update() {
        if (crashed) {
            return;
        }
        // The guard lapStart < 0 means the race start time is copied once only, on the first
        // update where countdown is 2.
        if (lapStart < 0 && game.countdown == 2) {
            lapStart = game.raceStartTime;
        }
        //speed
        if (speed < targetSpeed) {
            // Rising speed is clamped to topSpeed and falling speed to zero, not to targetSpeed,
            // so speed may pass targetSpeed by one step and be pulled back on the next frame.
            speed += FixedMath.multiply(game.frameDelta, acceleration);
            if (speed > topSpeed) {
                speed = topSpeed;
            }
        } else if (speed > targetSpeed) {
            speed -= FixedMath.multiply(game.frameDelta, acceleration);
            if (speed < 0L) {
                speed = 0L;
            }
        }

        // Can we apply the drift this cycle?
        if (driftSteps < driftLimit) {
            // Make the vehicle drift.
            sample.offsetX += drift;
            driftSteps++;
        }
        // turnFrame moves one step per frame toward slideDirection, so a change from 0 to 7 takes
        // seven updates.
        if (slideDirection == 0) {
            if (turnFrame > 0) {
                turnFrame--;
            }
            if (turnFrame < 0) {
                turnFrame++;
            }
        } else {
            if (slideDirection > turnFrame) {
                turnFrame++;
            }
            if (slideDirection < turnFrame) {
                turnFrame--;
            }
        }
        // Move vehicle
        sample.offsetZ += FixedMath.multiply((game.frameDelta + pendingDrift), speed);
        if (pendingDrift > 0) {
            pendingDrift = 0;
        }
        boolean crossingSegment = false;
        TrackSegment track = race.segments[trackIndex];
        TrackSegment thisTrackSegment = track;
        // Looks ahead once the car is in the last 1/32 of the segment; for a length of 64 units
        // this starts past 62.
        if (!switching && sample.offsetZ > track.trackLength - (track.trackLength >> 5)) {
            // The segment index wraps to 0 after the last segment, so the track is a closed ring.
            int nextLinkIndex = trackIndex + 1;
            if (nextLinkIndex >= race.segments.length) {
                nextLinkIndex -= race.segments.length;
            }
            nextSegment = race.segments[nextLinkIndex];
            long connect = nextSegment.middleBand.ratio(track.middleBand);
            trackDelta = nextSegment.middleBand.ratio(track.outerBand);
            // When the value returned by ratio is above 0.999, the car keeps topSpeed; otherwise
            // it aims for half of topSpeed scaled by connect, so 0.8 gives 0.4 of topSpeed.
            if (connect > FixedMath.parse("0.999")) {
                targetSpeed = topSpeed;
            } else {
                targetSpeed = FixedMath.multiply(FixedMath.multiply(topSpeed, connect), FixedMath.parse("0.50"));
            }
            // A trackDelta beyond ±0.1 sets a full slide of ±7, and anything within that range
            // straightens the car.
            if (trackDelta > turnThreshold) {
                slideDirection = 7;
            } else if (trackDelta < -turnThreshold) {
                slideDirection = -7;
            } else {
                slideDirection = 0;
            }
            if (sample.offsetZ > track.trackLength) {
                switching = true;
            }
        }
        // The loop runs again when one frame carries the car past more than one segment, taking
        // each passed segment's length off offsetZ.
        while (sample.offsetZ > track.trackLength) {
            trackDelta = 0L;
            switching = false;
            if (nextSegment.trackLength > FixedMath.parse("18")) {
                slideDirection = 0;
            }
            // Yes. Advance track one segment
            trackIndex++;
            sample.offsetZ -= track.trackLength;
            if (trackIndex >= race.segments.length) {
                trackIndex -= race.segments.length;
            }
            firstLapFlag = (lapCount > 0 && trackIndex == 0) ? 1 : 0;
            // Arriving on segment 1 counts as crossing the line. A lap is timed only when the new
            // lapCount is between 2 and laps+1: the elapsed time is held in lapStart for a moment,
            // then lapStart restarts at the current time. For example, a start of 10000, a time of
            // 55000 and 2000 paused give a lap of 43000.
            if (trackIndex == 1) {
                //lap over line                   
                lapCount++;
                if (lapCount <= Race.laps + 1 && lapCount > 1) {
                    lapStart = System.currentTimeMillis() - lapStart - pauseTime;
                    pauseTime = 0;
                    if (bestLap > lapStart) {
                        bestLap = lapStart;
                    }
                    totalTime += lapStart;
                    lapStart = System.currentTimeMillis();
                }
                // This runs when the car finishes before the player does; firstFinishTime is
                // written only while it is still negative, so the first finisher keeps it.
                if (lapCount > Race.laps && Race.laps > game.race.player.lapsDone) {
                    // trigger the end of the race flow
                    if (game.race.firstFinishTime < 0) {
                        game.race.firstFinishTime = totalTime;
                    }
                    if (game.trackType == 20
                            || game.trackType == 40) {
                        game.raceOver = true;
                    } else if (game.trackType == 30) {
                        game.race.player.finished = true;
                    }
                }
            }
            // Continue on the track which the vehicle is now on; the
            // position along it has been reduced by the old segment's length.
            track = race.segments[trackIndex];
            crossingSegment = true;
        }
        // The sample leaves the segment it was on when this frame began and joins the final one,
        // so any segments skipped in the same frame never hold it.
        if (crossingSegment) {
            // Remove the vehicle from its old track segment, and add it to
            // the new current track segment.
            thisTrackSegment.removeSection(sectionSlot);
            sectionSlot = track.addSection(sample);
            // chance of taking this opponent out of the race
            checkCounter++;
            // Every opponent adds to the shared checkCounter. A dropout is considered only for a
            // car more than one segment behind the player, while the player is in the first three
            // quarters of the ring (30 of 40 segments) and the car is slowing for a bend.
            if (checkCounter > resetLimit
                    && RaceView.droppedOut < RaceView.maxDroppedOut
                    && trackIndex < game.race.player.segmentIndex - 1 && game.race.player.segmentIndex < (game.race.segments.length >> 1) + (game.race.segments.length >> 2)
                    && targetSpeed < topSpeed) {
                // The shift by >>>1 makes the random number non-negative; remainders 0 and 1 out
                // of 10 pass, about one chance in five, and the next limit falls in 0 to 49.
                if (((RaceView.random.nextInt() >>> 1) % 10) >> 1 < 1) {
                    resetLimit = (RaceView.random.nextInt() >>> 1) % 50;
                    checkCounter = 0;
                    this.crashed = true;
                    sample.sprite = null;
                    sample.passed = true;
                    RaceView.droppedOut++;
                }
            }

        }
    }
}
