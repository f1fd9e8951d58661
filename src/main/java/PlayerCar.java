/*
 * Simulates and draws the player's car on a segmented track, using fixed-point values for
 * position, speed and forces. Each frame, update() calls updateSpeed(), which ends in
 * updateCollisions() to move the car, handle road-edge contact, push nearby opponents aside and
 * recompute the static rank; update() then advances segmentIndex and counts laps. steerLeft() and
 * steerRight() change heading between updates, and paintCar()/paintHud() read the resulting state
 * together with the static edge flags, rank and shared text buffer. Place the car with
 * setTrackState or resetTrack before the first update, because those refresh direction from
 * heading and the constructor does not.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerCar {

	public Race game;
	/**
	 * Derived in update() from the camera depth and lateralOffset.
	 */
	public long cameraHeight = 0L;
	/**
	 * Signed distance across the segment behind segmentIndex, measured along its outerBand; the
	 * edge logic treats -width..+width as the road.
	 */
	public long lateralOffset;
	public LongPair position;
	public LongPair direction;
	public LongPair sideAxis;
	/**
	 * Passed to Race.cosDeg/sinDeg; steering and wall contact change it by whole units.
	 */
	public int heading;
	/**
	 * Index of the segment ahead; collision and steering code use segmentIndex-1, wrapped to the
	 * last segment at 0.
	 */
	public int segmentIndex;
	/**
	 * mph shown and tested elsewhere is the integer part of speed*100, so a speed of 0.61 reads as
	 * 61 mph.
	 */
	public long speed;
	/**
	 * Lowered by collide() but not below minSpeedFloor; also the asymptote of the acceleration
	 * formula.
	 */
	public long maxSpeed;
	public long minSpeed;
	public long grip;
	public long engineForce;
	public long autoForce;
	public long manualForce;
	public long steerForce;
	/**
	 * All three factors are 1.0, so autoForce, manualForce and steerForce equal engineForce.
	 */
	public final long baseDrag = FixedMath.parse("0.5");
	public final long autoFactor = FixedMath.parse("1.0");
	public final long manualFactor = FixedMath.parse("1.0");
	public final long steerFactor = FixedMath.parse("1.0");
	/**
	 * Steering stops once direction's component along outerBand passes ±0.5 toward the turn.
	 */
	public long turnLimit = FixedMath.parse("0.5");
	/**
	 * 1-based race position shared with the HUD; recomputed in updateCollisions only while racing.
	 */
	public static int rank;
	public boolean accelerating = false;
	public boolean braking = false;
	public String name = "Player";
	public int lapIndex;
	public int points;
	public int checkpoint;
	public int speedMph;
	/**
	 * Four corners joined by three consecutive edges; computeNormals builds one edge line per
	 * pair.
	 */
	public final long[][] defaultBoundsPoints = {{FixedMath.fromInt(52L), FixedMath.fromInt(160L)},
			{FixedMath.fromInt(52L), FixedMath.fromInt(132L)}, {FixedMath.fromInt(84L), FixedMath.fromInt(132L)},
			{FixedMath.fromInt(84L), FixedMath.fromInt(160L)}};
	public long[][] boundsPoints = defaultBoundsPoints;
	public LongPair[] boundsNormals;
	public long[] boundsOffsets = new long[3];
	public static long steerLimitLeft;
	public static long steerStepLeft;
	public static long steerLimitRight;
	public static long steerStepRight;
	public static long[] qualifyingTimes;
	/**
	 * Row selector for gearTable; updateSpeed reads column 2 for automatic and column 1 for manual
	 * acceleration.
	 */
	public static int gearIndex;
	public static long[][] gearTable;
	/**
	 * Row selector for suspensionTable; column 1 multiplies acceleration in both modes.
	 */
	public static int suspensionIndex;
	public static long[][] suspensionTable;
	public static int tireIndex;
	public static long[][] tireTable;
	public static int brakeIndex;
	public static long[] brakeTable;
	public static long gearSpeed;
	public static long suspensionSpeed;
	public static long tireSpeed;
	public static long topSpeed;
	/**
	 * Insets from each road edge at which edge contact starts.
	 */
	public static final long rightMargin;
	public static final long leftMargin;
	public static final long offsetMargin;
	/**
	 * Lateral gap an overlapping opponent is pushed to, and the half-width of the side-by-side
	 * test.
	 */
	public static final long nudgeDistance;
	/**
	 * Along-track window for the opponent overlap test; half of it sets how far behind an opponent
	 * must be.
	 */
	public static final long overlapRange;
	public static final long turnThreshold;
	public static final long minSpeedFloor;
	public LongPair fromOrigin;
	/**
	 * Set to 1 when wall contact turned the car this frame; steering toward that side then returns
	 * 0.
	 */
	public int rightBlocked;
	public int leftBlocked;
	/**
	 * 0 when the car is past the road width on that side, 1 otherwise.
	 */
	public int rightScroll;
	public int leftScroll;
	public long crashDamping;
	/**
	 * Per-frame speed loss, scaled by frameDelta, while touching a road edge above minSpeed.
	 */
	public final long edgeDrag;
	/**
	 * Speed above which steering drifts the car sideways.
	 */
	public final long driftSpeed;
	public long driftAmount;
	public long driftTurn;
	public long driftDrag;
	/**
	 * Set to 50 when a lap completes; paintHud shows the lap panel while it is not negative.
	 */
	public int hudTimer;
	/**
	 * Incremented at each pass of segment 2, and the first pass is the start, so completed laps
	 * are lapsDone-1.
	 */
	public int lapsDone;
	/**
	 * Starts at Integer.MAX_VALUE so the first timed lap becomes the best lap.
	 */
	public long bestLap;
	public long lastLap;
	public boolean finished;
	public long totalLapTime;
	/**
	 * 1 only while at segment 1 after the first pass; added to lapsDone when comparing laps with
	 * opponents.
	 */
	public int lapFlag;
	public static final long heightScale;
	/**
	 * Used in the camera-height formula and as the lateral limit for nudged opponents.
	 */
	public static final long halfRoadWidth;
	public long eyeHeight;
	/**
	 * Picks the car sprite in paintCar; the initial 9 maps to image 8.
	 */
	public int carFrame;
	public int blinkFrame;
	public int frame;
	/**
	 * Edge flags set by updateCollisions and read by paintCar to draw dust.
	 */
	public static boolean onLeftEdge;
	public static boolean onRightEdge;
	public static int dustFrame;
	public static String speedLabel;
	public static String lapLabel;
	/**
	 * One shared buffer reused for every HUD string.
	 */
	public static StringBuffer textBuffer;
	public static String hudText;

static {
	steerLimitLeft = Race.toRadians(70L);
	steerStepLeft = Race.toRadians(10L);
	steerLimitRight = Race.toRadians(70L);
	steerStepRight = Race.toRadians(10L);
	qualifyingTimes = new long[2];
	gearIndex = 4;
	// Rows are chosen by gearIndex; the default 4 selects {2.75, 0.42, 0.1031}, matching gearSpeed
	// below.
	gearTable = new long[][] {
			{ FixedMath.parse("2.55"), FixedMath.parse("0.50"), FixedMath.parse("0.1215") },
			{ FixedMath.parse("2.60"), FixedMath.parse("0.48"), FixedMath.parse("0.1166") },
			{ FixedMath.parse("2.65"), FixedMath.parse("0.46"), FixedMath.parse("0.1119") },
			{ FixedMath.parse("2.70"), FixedMath.parse("0.44"), FixedMath.parse("0.1074") },
			{ FixedMath.parse("2.75"), FixedMath.parse("0.42"), FixedMath.parse("0.1031") },
			{ FixedMath.parse("2.80"), FixedMath.parse("0.40"), FixedMath.parse("0.0990") },
			{ FixedMath.parse("2.85"), FixedMath.parse("0.38"), FixedMath.parse("0.0951") },
			{ FixedMath.parse("2.90"), FixedMath.parse("0.36"), FixedMath.parse("0.0913") },
			{ FixedMath.parse("2.95"), FixedMath.parse("0.34"), FixedMath.parse("0.0876") },
			{ FixedMath.parse("3.00"), FixedMath.parse("0.32"), FixedMath.parse("0.0841") }};
	suspensionIndex = 4;
	suspensionTable = new long[][] {
			{ FixedMath.parse("0.02"), FixedMath.parse("1.02") }, { FixedMath.parse("0.04"), FixedMath.parse("1.04") },
			{ FixedMath.parse("0.06"), FixedMath.parse("1.06") }, { FixedMath.parse("0.08"), FixedMath.parse("1.08") },
			{ FixedMath.parse("0.10"), FixedMath.parse("1.10") }, { FixedMath.parse("0.12"), FixedMath.parse("1.12") },
			{ FixedMath.parse("0.14"), FixedMath.parse("1.14") }, { FixedMath.parse("0.16"), FixedMath.parse("1.16") },
			{ FixedMath.parse("0.18"), FixedMath.parse("1.18") }, { FixedMath.parse("0.20"), FixedMath.parse("1.18") }};
	tireIndex = 1;
	tireTable = new long[][] {
			{ FixedMath.parse("0.10"), FixedMath.parse("0.0500") }, { FixedMath.parse("0.20"), FixedMath.parse("0.1000") },
			{ FixedMath.parse("0.30"), FixedMath.parse("0.1500") }};
	brakeIndex = 4;
	brakeTable = new long[] {
			FixedMath.parse("0.0500"), FixedMath.parse("0.0625"), FixedMath.parse("0.0750"), FixedMath.parse("0.0875"),
			FixedMath.parse("0.1000"), FixedMath.parse("0.1125"), FixedMath.parse("0.1250"), FixedMath.parse("0.1375"),
			FixedMath.parse("0.1500"), FixedMath.parse("0.1500") };
	// These match column 0 of the default rows: gear row 4, suspension row 4 and tire row 1.
	gearSpeed = FixedMath.parse("2.75");
	suspensionSpeed = FixedMath.parse("0.10");
	tireSpeed = FixedMath.parse("0.20");
	topSpeed = FixedMath.parse("3.05");
	rightMargin = FixedMath.parse("0.38");
	leftMargin = FixedMath.parse("0.38");
	offsetMargin = FixedMath.parse("0.37");
	nudgeDistance = FixedMath.parse("1.0");
	overlapRange = FixedMath.parse("5.2");
	turnThreshold = FixedMath.parse("0.2");
	minSpeedFloor = FixedMath.parse("1.8");
	heightScale = FixedMath.fromInt(20L);
	halfRoadWidth = FixedMath.parse("10");
	textBuffer = new StringBuffer(16);
}

/**
 * Rebuilds direction from heading and passes sideAxis to rotate; steering, wall contact and
 * placement call it after changing heading.
 */
private void updateDirection() {
	direction.x = Race.cosDeg(heading);
	direction.y = Race.sinDeg(heading);
	direction.rotate(sideAxis);
}

/**
 * engineForce = 0.5 * (1.3 - grip/lapsChosen); with grip 1 and 7 laps that is 0.5 * (1.3 - 0.1429)
 * ≈ 0.5786.
 */
private void updateEngineForces() {
	engineForce = FixedMath.multiply(baseDrag, FixedMath.parse("1.3") - FixedMath.divide(grip, FixedMath.fromInt(Race.lapsChosen)));

	autoForce = FixedMath.multiply(engineForce, autoFactor);
	manualForce = FixedMath.multiply(engineForce, manualFactor);
	steerForce = FixedMath.multiply(engineForce, steerFactor);
}

/**
 * Direction is allocated here but only set once a placement or steering method calls
 * updateDirection.
 */
public PlayerCar(Race game) {
	fromOrigin = new LongPair();
	crashDamping = FixedMath.parse("0.5");
	edgeDrag = FixedMath.parse("0.25");
	driftSpeed = FixedMath.parse("0.8");
	driftTurn = FixedMath.parse("1.0");
	driftDrag = FixedMath.parse("0.001");
	hudTimer = 0;
	lapsDone = 0;
	bestLap = Integer.MAX_VALUE;
	lastLap = 0;
	finished = false;
	totalLapTime = 0L;
	lapFlag = 0;
	eyeHeight = FixedMath.parse("3.0");
	carFrame = 9;
	blinkFrame = 0;
	frame = 0;
	this.game = game;
	// The translated labels are stored in statics, so the last car constructed sets them for all
	// instances.
	speedLabel = new StringBuffer(" ").append(game.canvas.menuScreen.translate("mph")).toString();
	lapLabel = new StringBuffer(String.valueOf(game.canvas.menuScreen.translate("Lap"))).append(" ").toString();
	heading = 0;
	direction = new LongPair();
	position = new LongPair();
	sideAxis = new LongPair();
	cameraHeight = 0L;
	frame = 0;
	speed = 0L;
	maxSpeed = FixedMath.parse("3.20");
	minSpeed = FixedMath.parse("0.5");

	// Only mode 30 with more than six laps uses the real lap count; otherwise forces are computed
	// as if lapsChosen were 7 and the real value is then put back.
	if ((game.trackType == 30 || game.raceType == 30) && Race.lapsChosen > 6) {
		grip = FixedMath.fromInt(1);
		updateEngineForces();
	}
	else {
		// forces are computed with Race.lapsChosen temporarily set to 7
		short lapsChosen = Race.lapsChosen;
		Race.lapsChosen = 7;
		grip = FixedMath.fromInt(1);
		updateEngineForces();
		Race.lapsChosen = lapsChosen;
	}
}

/**
 * For edge i from point i to point i+1, the normal is (dy, -dx) and the offset is normal·point i;
 * the first edge, (52,160) to (52,132), gives the raw normal (-28, 0) before normalize.
 */
private void computeNormals() {
	updateDirection();

	this.boundsNormals = new LongPair[3];
	for (int i = 0; i < 3; ++i) {
		this.boundsNormals[i] = new LongPair();
		this.boundsNormals[i].setXY(this.boundsPoints[i + 1][1] - this.boundsPoints[i][1],
				-(this.boundsPoints[i + 1][0] - this.boundsPoints[i][0]));

		this.boundsNormals[i].normalize();

		this.boundsOffsets[i] = FixedMath.multiply(
				this.boundsNormals[i].x, this.boundsPoints[i][0])
				+ FixedMath.multiply(this.boundsNormals[i].y, this.boundsPoints[i][1]);
	}
}

/**
 * Position = origin + sideOffset*outerBand + forwardOffset*middleBand; computeNormals also
 * refreshes direction for the new heading.
 */
public final void setTrackState(TrackSegment segment, int newHeading, long sideOffset, long forwardOffset) {
	this.position.set(segment.origin);
	this.position.addScaled(segment.outerBand, sideOffset);
	this.position.addScaled(segment.middleBand, forwardOffset);
	this.heading = newHeading;
	this.computeNormals();
}

public final void resetTrack(TrackSegment segment, int newHeading) {
	this.position.set(segment.origin);
	// Puts the car half the segment width toward negative outerBand; a width of 4.0 gives an
	// offset of -2.0.
	this.position.addScaled(segment.outerBand, -(segment.width >> 1));
	this.heading = newHeading;
	this.computeNormals();
}

/**
 * Acceleration is frameDelta*(maxSpeed-speed)*k/maxSpeed, so the gain shrinks as speed nears
 * maxSpeed; with the default rows k ≈ 0.1031*1.10*0.5786 ≈ 0.0656, the full gain when starting
 * from rest.
 */
private void updateSpeed() {
	if (game.autoAccelerate && !braking) {
		try {
			// If anything in this expression throws, the catch leaves speed unchanged for the
			// frame.
			this.speed += FixedMath.multiply(Race.frameDelta,
					FixedMath.divide(
							FixedMath.multiply(this.maxSpeed - this.speed,
									FixedMath.multiply(
											FixedMath.multiply(gearTable[gearIndex][2], suspensionTable[suspensionIndex][1]),
											autoForce)), this.maxSpeed));
			// topSpeed (3.05) is below the initial maxSpeed (3.20), so this clamp caps speed
			// before the asymptote is reached.
			if (this.speed > topSpeed)
				this.speed = topSpeed;
			braking = false;
		} catch (Exception e) {}
	}

	if (!game.autoAccelerate && this.accelerating) {
		try {
			this.speed += FixedMath.multiply(Race.frameDelta,
					FixedMath.divide(
							FixedMath.multiply(this.maxSpeed - this.speed,
									FixedMath.multiply(
											FixedMath.multiply(gearTable[gearIndex][1], suspensionTable[suspensionIndex][1]),
											manualForce)), this.maxSpeed));
			if (this.speed > topSpeed)
				this.speed = topSpeed;
			// Accelerating clears braking, so in manual mode the brake block below is skipped for
			// this frame.
			braking = false;
		} catch (Exception e) {}
	}

	if (braking) {
		// Constant deceleration per frame, clamped at zero.
		this.speed -= FixedMath.multiply(Race.frameDelta, FixedMath.parse("0.170352"));
		if (this.speed < 0L)
			speed = 0L;
	}

	// Runs last so movement uses this frame's speed.
	updateCollisions();
}

/**
 * Worked case: maxSpeed 2.0 and game.speed 0.5 give 1.5, so speed is capped at 1.5 before maxSpeed
 * is raised back to the 1.8 floor.
 */
public final void collide()
{
	maxSpeed -= game.speed;

	if (speed > maxSpeed) {
		speed = maxSpeed;
	}

	if (maxSpeed < minSpeedFloor) {
		maxSpeed = minSpeedFloor;
	}
}

/**
 * Same edge test as updateCollisions, but movement here is not scaled by frameDelta and collide()
 * runs on the first blocked frame; inside the road it does not move the car.
 */
private void updateSegment() {
	rightBlocked = 0;
	leftBlocked = 0;

	int prevIndex;
	if ((prevIndex = this.segmentIndex - 1) < 0) {
		prevIndex += game.race.segments.length;
	}

	TrackSegment segment = game.race.segments[prevIndex];
	this.fromOrigin.setDifference(this.position, segment.origin);
	long offset = this.fromOrigin.dot(segment.outerBand);
	this.lateralOffset = offset;
	// With width 3.0, contact starts when the offset passes +2.62 or -2.62.
	if (offset > segment.width - rightMargin || offset < -segment.width + leftMargin) {
		if (speed > minSpeed) {
			this.speed -= FixedMath.multiply(Race.frameDelta, edgeDrag);
		}
		if (speed < 0L)
			speed = 0L;

		int mph = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)));
		// On Hard, touching an edge above 60 mph starts the crash sequence.
		if (game.difficulty.equals("Hard") && mph > 60) {
			game.crashState = 1;
		}

		if (offset < -segment.width + leftMargin) { // left
			// Moves the car back to the left threshold: offset -2.8 with width 3 shifts by +0.18
			// to -2.62.
			this.position.addScaled(segment.outerBand, -(segment.width + offset - leftMargin));

			if (game.soundEnabled && ((game.difficulty.equals("Hard") && game.crashFrame == 0)
					|| (game.difficulty.equals("Easy") || game.difficulty.equals("Medium"))))
				Music.restartTrack();

			// Heading away from the left wall or parallel to it, the car keeps moving along its
			// own direction.
			if (segment.outerBand.dot(this.direction) >= 0L) {
				this.position.addScaled(this.direction, this.speed);
				return;
			}
			if (segment.middleBand.dot(this.sideAxis) > turnThreshold) {
				--this.heading;
				this.updateDirection();
				if (this.leftBlocked == 0)
					collide();
				this.leftBlocked = 1;
			} else
				this.leftBlocked = 0;
			this.position.addScaled(segment.middleBand, this.speed);
			return;
		}

		// right
		this.position.addScaled(segment.outerBand, segment.width - offset - offsetMargin);
		if (segment.outerBand.dot(this.direction) >= 0L) {
			if (segment.middleBand.dot(this.sideAxis) < turnThreshold) {
				++this.heading;
				this.updateDirection();
				if (this.rightBlocked == 0)
					collide();
				if (game.soundEnabled && ((game.difficulty.equals("Hard") && game.crashFrame == 0)
						|| (game.difficulty.equals("Easy") || game.difficulty.equals("Medium"))))
					Music.restartTrack();
				this.rightBlocked = 1;
				return;
			}
			this.rightBlocked = 0;
		}
	}
}

// the grass sound of touching the road edge; on Hard not while the car is crashing
private void edgeSound() {
	if (game.soundEnabled && ((game.difficulty.equals("Hard") && game.crashFrame == 0)
			|| (game.difficulty.equals("Easy") || game.difficulty.equals("Medium"))))
		Music.restartTrack();
}

/**
 * The edge test works like updateSegment; afterwards the same pre-move offset and along values
 * drive the opponent checks.
 */
private void updateCollisions() {

	rightBlocked = 0;
	leftBlocked = 0;
	onRightEdge = false;
	onLeftEdge = false;
	leftScroll = 1;
	rightScroll = 1;

	int prevIndex;
	if ((prevIndex = this.segmentIndex - 1) < 0)
		prevIndex += game.race.segments.length;

	TrackSegment segment = game.race.segments[prevIndex];
	this.fromOrigin.setDifference(this.position, segment.origin);
	long offset;
	this.lateralOffset = offset = this.fromOrigin.dot(segment.outerBand);

	if (offset > segment.width - rightMargin || offset < -segment.width + leftMargin) {
		if (speed > minSpeed) {
			this.speed -= FixedMath.multiply(Race.frameDelta, edgeDrag);
		}
		if (speed < 0L)
			speed = 0L;

		int mph = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)));
		if (game.difficulty.equals("Hard") && mph > 60) {
			game.crashState = 1;
		}

		// Left contact: clamp to the threshold, then either continue along direction or, when
		// heading into the wall, turn one unit away and slide along middleBand.
		if (this.lateralOffset < -segment.width + leftMargin) { // left
			onLeftEdge = true;
			this.position.addScaled(segment.outerBand, -(segment.width + this.lateralOffset - leftMargin));
			edgeSound();
			if (segment.outerBand.dot(this.direction) < 0L) {
				if (segment.middleBand.dot(this.sideAxis) > turnThreshold) {
					--this.heading;
					this.updateDirection();
					this.leftBlocked = 1;
					if (this.lateralOffset < -segment.width)
						this.leftScroll = 0;
					else
						this.leftScroll = 1;
				} else
					this.leftBlocked = 0;
				this.position.addScaled(segment.middleBand, FixedMath.multiply(Race.frameDelta, this.speed));
			} else
				this.position.addScaled(this.direction, FixedMath.multiply(Race.frameDelta, this.speed));
		}
		else { // right
			onRightEdge = true;
			// Clamps the car to width-0.37 across the road; with width 3 that is 2.63.
			this.position.addScaled(segment.outerBand, segment.width - this.lateralOffset - offsetMargin);
			// Here a zero dot product counts as parallel travel, while the left side treats zero
			// as moving away.
			if (segment.outerBand.dot(this.direction) > 0L) {
				if (segment.middleBand.dot(this.sideAxis) < turnThreshold) {
					++this.heading;
					this.updateDirection();
					this.rightBlocked = 1;
					edgeSound();
					if (this.lateralOffset > segment.width)
						this.rightScroll = 0;
					else
						this.rightScroll = 1;
				} else
					this.rightBlocked = 0;
				this.position.addScaled(segment.middleBand, FixedMath.multiply(Race.frameDelta, this.speed));
			} else
				this.position.addScaled(this.direction, FixedMath.multiply(Race.frameDelta, this.speed));
		}
	} else {
		// Inside the road the car moves frameDelta*speed along its direction.
		this.position.addScaled(this.direction, FixedMath.multiply(Race.frameDelta, this.speed));
	}

	// fromOrigin was taken before the car moved, so along and offset describe the start of the
	// frame.
	long along = this.fromOrigin.dot(segment.middleBand);

	// After the race ends the increments below are also skipped, so rank keeps its last value.
	if (!game.raceOver && !finished)
		rank = 1;

	for (int i = 0; i < RaceView.racerCount; ++i) {
		Opponent racer;
		// push opponents that are level with the car aside
		if ((racer = game.race.racers[i]).sectionSlot == prevIndex
				&& racer.sample.offsetX < offset + nudgeDistance
				&& racer.sample.offsetX > offset - nudgeDistance
				&& racer.sample.offsetZ < along + overlapRange
				&& racer.sample.offsetZ > along - overlapRange
				&& racer.sample.offsetZ + (overlapRange >> 1) < along)
		{
			if (racer.sample.offsetX > offset) {
				racer.sample.offsetX = offset + nudgeDistance;
				// A push past ±9 (halfRoadWidth minus nudgeDistance) mirrors the opponent to the
				// other side of the road.
				if (racer.sample.offsetX > halfRoadWidth - nudgeDistance)
					racer.sample.offsetX = -racer.sample.offsetX;
			} else {
				racer.sample.offsetX = offset - nudgeDistance;
				if (racer.sample.offsetX < -halfRoadWidth + nudgeDistance)
					racer.sample.offsetX = -racer.sample.offsetX;
			}
		}

		if (!game.raceOver && !finished && !racer.crashed) {
			// An opponent is ahead with more laps, or with equal laps and a later segment, or with
			// the same segment and a greater along value.
			if (racer.lapCount + racer.firstLapFlag > lapsDone + lapFlag
					|| (racer.lapCount + racer.firstLapFlag == lapsDone + lapFlag
					&& (racer.trackIndex > prevIndex
					|| (racer.trackIndex == prevIndex && racer.sample.offsetZ > along))))
				rank++;
		}
	}
}

/**
 * Returns the amount added to heading, or 0 when blocked on the left or already turned past
 * turnLimit.
 */
public final int steerLeft()
{
	if (1 == leftBlocked) {
		return 0;
	}


	int i;
	if ((i = this.segmentIndex - 1) < 0)
		i += game.race.segments.length;
	TrackSegment curSeg = game.race.segments[i];

	int mph;
	if (this.direction.dot(curSeg.outerBand) < -turnLimit)
		return 0;

	int turn = 0;

	// The base step comes from the mph band (below 31, 31-50, 51-80, 81-120, above) and is scaled
	// by steerForce*(1 - speed/maxSpeed), so turning weakens as speed nears maxSpeed.
	turn = (int) FixedMath.toInt(
			FixedMath.multiply(
					FixedMath.fromInt(
							(int) FixedMath.toInt(
									FixedMath.parse((mph = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)))) < 31 ? "0.25"
											: mph < 51 ? "0.75"
											: mph < 81 ? "1.50"
											: mph < 121 ? "2.25" : "3.00"))),
					FixedMath.multiply(steerForce,
							FixedMath.fromInt(1) - FixedMath.divide(speed, maxSpeed))));

	// A moving car turns one extra unit, and a stopped car does not turn.
	if (speed > 0L)
		++turn;
	else
		turn = 0;

	// above driftSpeed the car drifts sideways and loses speed
	if (speed > driftSpeed) {
		// With speed 1.8 the excess is 1.0: the car shifts frameDelta*stepSize toward +outerBand,
		// turns frameDelta more, and loses frameDelta*0.001 speed.
		driftAmount = FixedMath.multiply(speed - driftSpeed, game.stepSize);
		position.addScaled(curSeg.outerBand, FixedMath.multiply(Race.frameDelta, driftAmount));

		turn += (int) FixedMath.toInt(
				FixedMath.multiply(
						FixedMath.multiply(Race.frameDelta, speed - driftSpeed),
						driftTurn));

		speed -= (FixedMath.multiply(FixedMath.multiply(Race.frameDelta, speed - driftSpeed), driftDrag));
	}

	heading += turn;

	updateDirection();

	return turn;
}

/**
 * Mirrors steerLeft, but the base step is not multiplied by steerForce, the drift goes toward
 * -outerBand and heading decreases.
 */
public final int steerRight()
{
	if (1 == rightBlocked) {
		return 0;
	}


	int i;
	if ((i = this.segmentIndex - 1) < 0)
		i += game.race.segments.length;
	TrackSegment curSeg = game.race.segments[i];
	int mph;

	if (this.direction.dot(curSeg.outerBand) > turnLimit) {
		return 0;
	}

	int turn = 0;

	turn = (int) FixedMath.toInt(
			FixedMath.multiply(
					FixedMath.fromInt(
							(int) FixedMath.toInt(
									FixedMath.parse((mph = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)))) < 31 ? "0.25"
											: mph < 51 ? "0.75"
											: mph < 81 ? "1.50"
											: mph < 121 ? "2.25" : "3.00"))),
					FixedMath.fromInt(1) - FixedMath.divide(speed, maxSpeed)));

	if (this.speed > 0L)
		++turn;
	else
		turn = 0;

	// above driftSpeed the car drifts sideways and loses speed
	if (this.speed > driftSpeed) {
		driftAmount = FixedMath.multiply(speed - driftSpeed, game.stepSize);
		this.position.addScaled(curSeg.outerBand,
				FixedMath.multiply(Race.frameDelta, -driftAmount));

		turn += (int) FixedMath.toInt(
				FixedMath.multiply(
						FixedMath.multiply(Race.frameDelta, speed - driftSpeed),
						driftTurn));

		this.speed -= FixedMath.multiply(FixedMath.multiply(Race.frameDelta, speed - driftSpeed), driftDrag);
	}

	heading -= turn;

	updateDirection();

	return turn;
}

/**
 * Wall-clock milliseconds since raceStartTime minus pauses; raceStartTime is reset at each
 * completed lap, so this times the current lap.
 */
private long lapElapsed() {
	return (System.currentTimeMillis() - game.raceStartTime - game.pausedTime);
}

public final void update() {

	updateSpeed();

	// cameraHeight = -3.0 + (cameraZ - cameraBase)*(10 - lateralOffset)/20, using the offset just
	// computed by updateSpeed.
	cameraHeight = -eyeHeight + FixedMath.divide(FixedMath.multiply(RaceView.cameraZ
			- RaceView.cameraBase, halfRoadWidth
			- this.lateralOffset), heightScale);

	LongPair toOrigin = new LongPair();

	TrackSegment segment = game.race.segments[this.segmentIndex];
	toOrigin.setDifference(this.position, segment.origin);

	// Advances while the car is past the current segment's origin along middleBand, so a fast
	// frame can cross several segments.
	for (long along = toOrigin.dot(segment.middleBand); 0 < along; along = toOrigin.dot(segment.middleBand)) {
		++this.segmentIndex;
		if (this.segmentIndex >= game.race.segments.length) {
			this.segmentIndex -= game.race.segments.length;
		}

		this.lapFlag = (this.lapsDone > 0 && this.segmentIndex == 1) ? 1 : 0;

		if (this.segmentIndex == 2) {
			// In these modes the first pass of segment 2 cuts a countdown above 2 down to 2 and
			// starts the race clock.
			if ((game.trackType == 40 || game.raceType == 50)
					&& this.lapsDone == 0
					&& this.game.countdown > 2) {
				this.game.countdown = 2;
				this.game.raceStartTime = System.currentTimeMillis();
			}

			try {
				if ((game.trackType == 30 || game.raceType == 30) && Race.lapsChosen > 6) {
					grip = FixedMath.fromInt(1);
					updateEngineForces();
				}
			} catch (Exception e) {}

			++this.lapsDone;

			// The first pass only starts timing; later passes record a lap.
			if (1 < this.lapsDone) { // not the start/finish
				long lapTime = this.lapElapsed();
				if (this.bestLap > lapTime)
					this.bestLap = lapTime;

				this.totalLapTime += lapTime;

				// With 3 laps, the race ends on the fourth pass (lapsDone 4); the first finisher's
				// total is kept in firstFinishTime.
				if (this.lapsDone > Race.laps) {
					if (game.race.firstFinishTime < 0L) {
						game.race.firstFinishTime = totalLapTime;
					}

					if (game.raceType != 50 && (game.trackType == 20 || game.trackType == 40))
						game.raceOver = true;
					else if (game.trackType == 30)
						this.finished = true;
				}
				this.lastLap = lapTime;
				this.hudTimer = 50;
				this.game.raceStartTime = System.currentTimeMillis();
				this.game.pausedTime = 0L;
			}
		}

		segment = game.race.segments[this.segmentIndex];
		toOrigin.setDifference(this.position, segment.origin);
	}

	if (this.segmentIndex >= game.race.segments.length) {
		this.segmentIndex -= game.race.segments.length;
	}
}

/**
 * While moving, blinkFrame alternates between 0 and 1.
 */
public final void paintCar(Graphics graphics) {

	if (speed > 0L) {
		blinkFrame++;
		if (blinkFrame > 1)
			blinkFrame = 0;
	}

	// Maps carFrame below 2 to 0, 2..23 to carFrame-1, and 24 or more to 23.
	int carImage = carFrame < 2 ? 0
			: carFrame < 3 ? 1
			: carFrame < 4 ? 2
			: carFrame < 5 ? 3
			: carFrame < 6 ? 4
			: carFrame < 7 ? 5
			: carFrame < 8 ? 6
			: carFrame < 9 ? 7
			: carFrame < 10 ? 8
			: carFrame < 11 ? 9
			: carFrame < 12 ? 10
			: carFrame < 13 ? 11
			: carFrame < 14 ? 12
			: carFrame < 15 ? 13
			: carFrame < 16 ? 14
			: carFrame < 17 ? 15
			: carFrame < 18 ? 16
			: carFrame < 19 ? 17
			: carFrame < 20 ? 18
			: carFrame < 21 ? 19
			: carFrame < 22 ? 20
			: carFrame < 23 ? 21
			: carFrame < 24 ? 22
			: 23;

	// Sprites are centred horizontally and bottom-aligned 1/16 of the screen height above the
	// bottom.
	if (game.crashState == 0) {
		graphics.drawImage(
				game.carFrames[carImage],
				(this.game.width >> 1),
				this.game.height - (this.game.height >> 4),
				Graphics.HCENTER | Graphics.BOTTOM);
	} else if (game.crashState == 1 && game.crashFrame < 3) {

		speed = 0L;
		graphics.drawImage(
				game.crashCarImage,
				(game.width >> 1),
				game.height - (game.height >> 4) - 2,
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.crashDebrisImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 20),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.crashFrame++;

	} else if (game.crashState == 1 && game.crashFrame > 2 && game.crashFrame < 6) {

		speed = 0L;
		graphics.drawImage(
				game.crashCarImage,
				(game.width >> 1),
				game.height - (game.height >> 4) - 5,
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.crashDebrisImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 30),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.crashFrame++;

	} else if (game.crashState == 1 && game.crashFrame > 5 && game.crashFrame < 9) {

		speed = 0L;
		graphics.drawImage(
				game.crashCarImage,
				(game.width >> 1),
				game.height - (game.height >> 4) - 7,
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.crashDebrisImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 40),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.crashFrame++;

	} else if (game.crashState == 1 && game.crashFrame > 8 && game.crashFrame < 15) {

		speed = 0L;
		graphics.drawImage(
				game.crashCarImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 9),
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.crashDebrisImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 50),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.crashFrame++;

		// Fourteen crash frames (0 to 13) are painted before the crash state and hit index reset.
		if (game.crashFrame == 14) {
			game.crashFrame = 0;
			game.crashState = 0;
			RaceView.hitIndex = -1;
		}

	}

	if (this.game.crashState == 0 && (onLeftEdge || onRightEdge)) {
		graphics.drawImage(game.dustFrames[dustFrame],
				(game.width >> 1),
				game.height - (game.height >> 4),
				Graphics.HCENTER | Graphics.BOTTOM);

		// Alternates between the two dust images on each painted frame.
		dustFrame = (dustFrame + 1) & 1;
	}
}

public final void paintHud(Graphics graphics) {

	int mph = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)));

	graphics.setFont(game.smallFont);
	graphics.setColor(0x000000);

	// Each text is drawn in black one pixel lower, then in red on top, giving a shadow.
	textBuffer.setLength(0);
	textBuffer.append(mph);
	textBuffer.append(speedLabel);
	hudText = textBuffer.toString();
	graphics.drawString(hudText,
			5, 2,
			Graphics.LEFT | Graphics.TOP);

	graphics.setColor(0xff0000);
	graphics.drawString(hudText,
			5, 1,
			Graphics.LEFT | Graphics.TOP);

	if (game.raceType != 50) {

		// lap counter
		textBuffer.setLength(0);
		textBuffer.append(lapLabel);
		graphics.setColor(0x000000);

		// Shows 1/N before the start is crossed and during the first lap, and never more than N/N.
		if (lapsDone == 0) {
			textBuffer.append("1/");
			textBuffer.append(Race.laps);
		}
		else if (lapsDone >= Race.laps) {
			textBuffer.append(Race.laps);
			textBuffer.append("/");
			textBuffer.append(Race.laps);
		} else {
			textBuffer.append(lapsDone);
			textBuffer.append("/");
			textBuffer.append(Race.laps);
		}

		hudText = textBuffer.toString();
		graphics.drawString(hudText, 5, 20, Graphics.LEFT | Graphics.TOP);

		graphics.setColor(0xff0000);
		graphics.drawString(hudText, 5, 19, Graphics.LEFT | Graphics.TOP);

		// position counter
		textBuffer.setLength(0);
		textBuffer.append(rank);
		textBuffer.append("/");
		// The total counts the player plus every opponent.
		textBuffer.append(RaceView.racerCount + 1);
		graphics.setColor(0x000000);
		hudText = textBuffer.toString();
		graphics.drawString(hudText,
				game.canvas.screenWidth - 10, 2,
				Graphics.RIGHT | Graphics.TOP);

		graphics.setColor(0xff0000);
		graphics.drawString(hudText,
				game.canvas.screenWidth - 10, 1,
				Graphics.RIGHT | Graphics.TOP);
	}

	// Running time is the completed laps' total plus the current lap's elapsed time.
	if (game.countdown <= 2) {
		long lapTime = System.currentTimeMillis() - game.raceStartTime - game.pausedTime;

		graphics.setFont(game.smallFont);
		graphics.setColor(0x000000);
		graphics.drawString(
				Race.formatTime(totalLapTime + lapTime),
				8, 38,
				Graphics.LEFT | Graphics.TOP);
	}

	// hudTimer counts from 50 down to 0, so the panel shows for 51 painted frames after each lap.
	if (this.hudTimer >= 0 && lapsDone > 1) {
		paintLapTime(graphics);
		--this.hudTimer;
	}

	hudText = null;

}

/**
 * Draws the bottom-right panel with the best lap on the first line and the last lap 14 pixels
 * below.
 */
private void paintLapTime(Graphics graphics) {
	graphics.setFont(game.smallFont);
	graphics.drawImage(
			game.lapPanelImage,
			game.width,
			game.height,
			Graphics.BOTTOM | Graphics.RIGHT);
	graphics.setColor(0xFFFF00);
	textBuffer.setLength(0);
	textBuffer.append("B ");
	textBuffer.append(Race.formatTime(bestLap));
	graphics.drawString(textBuffer.toString(),
			game.width - 2,
			game.height - game.lapPanelImage.getHeight() + 2,
			Graphics.TOP | Graphics.RIGHT);
	graphics.setColor(0xFFFF00);
	textBuffer.setLength(0);
	textBuffer.append("L ");
	textBuffer.append(Race.formatTime(lastLap));
	graphics.drawString(textBuffer.toString(),
			game.width - 2,
			game.height - game.lapPanelImage.getHeight() + 2 + 14,
			Graphics.TOP | Graphics.RIGHT);
}

}
