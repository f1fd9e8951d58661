public final class Opponent {

    public static Race constants;
    public static RaceView race;
    public boolean finished = false;

    //graphics

    public Sprite bodyImage;

    public Sprite wheelImage;

    public Sprite shadowImage;

    public Sprite frontImage;

    public Sprite backImage;

    public Sprite leftImage;

    public Sprite rightImage;

    public Sprite dustImage;

    public Sprite smokeImage;

    public Sprite sparkImage;

    public Sprite flameImage;

    public Sprite trailImage;

    public Sprite crashImage;

    public Sprite boostImage;

    public Sprite tireImage;

    public Sprite hudImage;

    public Sprite skidImage;

    public Sprite markImage;

    public Sprite iconImage;
    //physics
    public LaneSample physics;
    //segment
    public int segmentIndex;
    public int trackIndex;
    public long steer;
    public long maxSteer;
    public String name;
    public int points;
    public int totalPoints;
    //input
    public long steerStep;
    public long targetSteer;
    public int steerDivisor = 26;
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
    public TrackSegment nextTrack;
    public int turnFrame;
    public int slideDirection;
    public long pendingDrift;

    public Opponent() {
        lapStart = (long) -1;
        bestLap = Long.MAX_VALUE;
        lapCount = 1;
    }

    public Opponent(Sprite sprite, Sprite bodyImg, Sprite wheelImg,
            Sprite shadowImg, Sprite frontImg, Sprite backImg, Sprite leftImg,
            Sprite rightImg, Sprite dustImg, Sprite smokeImg,
            Sprite sparkImg, Sprite flameImg, Sprite trailImg,
            Sprite crashImg, Sprite boostImg, Sprite tireImg,
            Sprite hudImg, Sprite skidImg, Sprite markImg, Sprite iconImg, String playerName) {
        //images
        bodyImage = bodyImg;
        wheelImage = wheelImg;
        shadowImage = shadowImg;
        frontImage = frontImg;
        backImage = backImg;
        leftImage = leftImg;
        rightImage = rightImg;
        dustImage = dustImg;
        smokeImage = smokeImg;
        sparkImage = sparkImg;
        flameImage = flameImg;
        trailImage = trailImg;
        crashImage = crashImg;
        boostImage = boostImg;
        tireImage = tireImg;
        hudImage = hudImg;
        skidImage = skidImg;
        markImage = markImg;
        iconImage = iconImg;
        //position            
        physics = new LaneSample(this, sprite, 0, 0, 0);
        name = playerName;

    }

    public final void enterTrack(int selectedTrack, long lane, long startPosition,
            long limit) {

        physics.offsetX = lane;
        physics.offsetZ = startPosition;
        physics.height = 0;
        maxSteer = limit;
        targetSteer = limit;
        steerStep = FixedMath.divide(maxSteer, FixedMath.toFixed(steerDivisor + 1));
        trackIndex = selectedTrack;
        segmentIndex =
                race.segments[trackIndex].addSection(physics);
    }

    public final void update() {
        if (finished) {
            return;
        }
        if (lapStart < (long) 0 && constants.countdown == 2) {
            lapStart = constants.raceStartTime;
        }
        //steer
        if (steer < targetSteer) {
            steer += FixedMath.multiply(constants.frameDelta, steerStep);
            if (steer > maxSteer) {
                steer = maxSteer;
            }
        } else if (steer > targetSteer) {
            steer -= FixedMath.multiply(constants.frameDelta, steerStep);
            if (steer < 0L) {
                steer = 0L;
            }
        }

        // Can we apply the drift this cycle?
        if (driftSteps < driftLimit) {
            // Make the vehicle drift.
            physics.offsetX += drift;
            driftSteps++;
        }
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
        physics.offsetZ += FixedMath.multiply((constants.frameDelta + pendingDrift), steer);
        if (pendingDrift > 0) {
            pendingDrift = 0;
        }
        boolean crossingSegment = false;
        TrackSegment track = race.segments[trackIndex];
        TrackSegment thisTrackSegment = track;
        if (!switching && physics.offsetZ > track.trackLength - (track.trackLength >> 5)) {
            int nextLinkIndex = trackIndex + 1;
            if (nextLinkIndex >= race.segments.length) {
                nextLinkIndex -= race.segments.length;
            }
            nextTrack = race.segments[nextLinkIndex];
            long connect = nextTrack.middleBand.ratio(track.middleBand);
            trackDelta = nextTrack.middleBand.ratio(track.outerBand);
            if (connect > FixedMath.parse("0.999")) {
                targetSteer = maxSteer;
            } else {
                targetSteer = FixedMath.multiply(FixedMath.multiply(maxSteer, connect), FixedMath.parse("0.50"));
            }
            if (trackDelta > turnThreshold) {
                slideDirection = 7;
            } else if (trackDelta < -turnThreshold) {
                slideDirection = -7;
            } else {
                slideDirection = 0;
            }
            if (physics.offsetZ > track.trackLength) {
                switching = true;
            }
        }
        while (physics.offsetZ > track.trackLength) {
            trackDelta = 0L;
            switching = false;
            if (nextTrack.trackLength > FixedMath.parse("18")) {
                slideDirection = 0;
            }
            // Yes. Advance track one segment
            trackIndex++;
            physics.offsetZ -= track.trackLength;
            if (trackIndex >= race.segments.length) {
                trackIndex -= race.segments.length;
            }
            firstLapFlag = (lapCount > 0 && trackIndex == 0) ? 1 : 0;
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
                if (lapCount > Race.laps && Race.laps > constants.race.player.lapsDone) {
                    // trigger the end of the race flow
                    if (constants.race.baseTimeCount < 0) {
                        constants.race.baseTimeCount = totalTime;
                    }
                    if (constants.trackType == 20
                            || constants.trackType == 40) {
                        constants.racing = true;
                    } else if (constants.trackType == 30) {
                        constants.race.player.passed = true;
                    }
                }
            }
            // Continue on the track which the vehicle is now on; the
            // position along it has been reduced by the old segment's length.
            track = race.segments[trackIndex];
            crossingSegment = true;
        }
        if (crossingSegment) {
            // Remove the vehicle from its old track segment, and add it to
            // the new current track segment.
            thisTrackSegment.removeSection(segmentIndex);
            segmentIndex = track.addSection(physics);
            // chance of taking this opponent out of the race
            checkCounter++;
            if (checkCounter > resetLimit
                    && RaceView.renderStripeHeight < RaceView.round
                    && trackIndex < constants.race.player.segmentIndex - 1 && constants.race.player.segmentIndex < (constants.race.segments.length >> 1) + (constants.race.segments.length >> 2)
                    && targetSteer < maxSteer) {
                if (((RaceView.random.nextInt() >>> 1) % 10) >> 1 < 1) {
                    resetLimit = (RaceView.random.nextInt() >>> 1) % 50;
                    checkCounter = 0;
                    this.finished = true;
                    physics.sprite = null;
                    physics.passed = true;
                    RaceView.renderStripeHeight++;
                }
            }

        }
    }
}
