import javax.microedition.lcdui.Graphics;

public final class PlayerCar {

	public Race game;
	public long depthTrack = 0L;
	public long lateralOffset;
	public LongPair position;
	public LongPair targetPosition;
	public LongPair sideAxis;
	public int score;
	public int segmentIndex;
	public long speed;
	public long maxSpeed;
	public long minSpeed;
	public long grip;
	public long engineForce;
	public long accelForce;
	public long brakeForce;
	public long coastForce;
	public final long baseDrag = FixedMath.parse("0.5");
	public final long dragFactor = FixedMath.parse("1.0");
	public final long brakeFactor = FixedMath.parse("1.0");
	public final long coastFactor = FixedMath.parse("1.0");
	public long brakeLimit = FixedMath.parse("0.5");
	public static int overtakeCount;
	public boolean braking = false;
	public boolean accelerating = false;
	public String name = "Player";
	public int lapIndex;
	public int points;
	public int checkpoint;
	public int segmentfuelec;
	public final long[][] defaultTrackPoints = {{FixedMath.fromInt(52L), FixedMath.fromInt(160L)},
			{FixedMath.fromInt(52L), FixedMath.fromInt(132L)}, {FixedMath.fromInt(84L), FixedMath.fromInt(132L)},
			{FixedMath.fromInt(84L), FixedMath.fromInt(160L)}};
	public long[][] trackPoints = defaultTrackPoints;
	public LongPair[] normals;
	public long[] segmentOffsets = new long[3];
	public static long steerLimitLeft;
	public static long steerStepLeft;
	public static long steerLimitRight;
	public static long steerStepRight;
	public static long[] angleRange;
	public static int difficultyIndex;
	public static long[][] difficultyTable;
	public static int trackIndex;
	public static long[][] trackTable;
	public static int gearIndex;
	public static long[][] gearTable;
	public static int pitIndex;
	public static long[] speedTable;
	public static long speedCap;
	public static long lapSum;
	public static long startTime;
	public static long maxTime;
	public static final long frontMargin;
	public static final long rearMargin;
	public static final long offsetMargin;
	public static final long nudgeDistance;
	public static final long overlapRange;
	public static final long turnThreshold;
	public static final long minSpeedFloor;
	public LongPair startVector;
	public int upCount;
	public int downCount;
	public int upDirection;
	public int downDirection;
	public long startDelay;
	public final long pauseStart;
	public final long brakeStart;
	public long brakeAmount;
	public long brakeScale;
	public long brakeFloor;
	public int hudTimer;
	public int lapsDone;
	public long bestLap;
	public long lastLap;
	public boolean passed;
	public long totalLapTime;
	public int lapFlag;
	public static final long scoreScale;
	public static final long trackLength;
	public long penalty;
	public int wheelReachMaxLimit;
	public int blinkFrame;
	public int frame;
	public static boolean leftTurn;
	public static boolean rightTurn;
	public static int flashFrame;
	public static String speedLabel;
	public static String lapLabel;
	public static StringBuffer textBuffer;
	public static String hudText;

static {
	Race.toRadians(45L);
	steerLimitLeft = Race.toRadians(70L);
	steerStepLeft = Race.toRadians(10L);
	Race.toRadians(1L);
	Race.toRadians(45L);
	steerLimitRight = Race.toRadians(70L);
	steerStepRight = Race.toRadians(10L);
	Race.toRadians(1L);
	angleRange = new long[2];
	difficultyIndex = 4;
	difficultyTable = new long[][] {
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
	trackIndex = 4;
	trackTable = new long[][] {
			{ FixedMath.parse("0.02"), FixedMath.parse("1.02") }, { FixedMath.parse("0.04"), FixedMath.parse("1.04") },
			{ FixedMath.parse("0.06"), FixedMath.parse("1.06") }, { FixedMath.parse("0.08"), FixedMath.parse("1.08") },
			{ FixedMath.parse("0.10"), FixedMath.parse("1.10") }, { FixedMath.parse("0.12"), FixedMath.parse("1.12") },
			{ FixedMath.parse("0.14"), FixedMath.parse("1.14") }, { FixedMath.parse("0.16"), FixedMath.parse("1.16") },
			{ FixedMath.parse("0.18"), FixedMath.parse("1.18") }, { FixedMath.parse("0.20"), FixedMath.parse("1.18") }};
	gearIndex = 1;
	gearTable = new long[][] {
			{ FixedMath.parse("0.10"), FixedMath.parse("0.0500") }, { FixedMath.parse("0.20"), FixedMath.parse("0.1000") },
			{ FixedMath.parse("0.30"), FixedMath.parse("0.1500") }};
	pitIndex = 4;
	speedTable = new long[] {
			FixedMath.parse("0.0500"), FixedMath.parse("0.0625"), FixedMath.parse("0.0750"), FixedMath.parse("0.0875"),
			FixedMath.parse("0.1000"), FixedMath.parse("0.1125"), FixedMath.parse("0.1250"), FixedMath.parse("0.1375"),
			FixedMath.parse("0.1500"), FixedMath.parse("0.1500") };
	speedCap = FixedMath.parse("2.75");
	lapSum = FixedMath.parse("0.10");
	startTime = FixedMath.parse("0.20");
	maxTime = FixedMath.parse("3.05");
	frontMargin = FixedMath.parse("0.38");
	rearMargin = FixedMath.parse("0.38");
	offsetMargin = FixedMath.parse("0.37");
	nudgeDistance = FixedMath.parse("1.0");
	overlapRange = FixedMath.parse("5.2");
	turnThreshold = FixedMath.parse("0.2");
	minSpeedFloor = FixedMath.parse("1.8");
	scoreScale = FixedMath.fromInt(20L);
	trackLength = FixedMath.parse("10");
	textBuffer = new StringBuffer(16);
}

private void updateTargets() {
	targetPosition.x = Race.cosDeg(score);
	targetPosition.y = Race.sinDeg(score);
	targetPosition.rotate(sideAxis);
}

private void updateEngineForces() {
	engineForce = FixedMath.multiply(baseDrag, FixedMath.parse("1.3") - FixedMath.divide(grip, FixedMath.fromInt(Race.startStage)));

	accelForce = FixedMath.multiply(engineForce, dragFactor);
	brakeForce = FixedMath.multiply(engineForce, brakeFactor);
	coastForce = FixedMath.multiply(engineForce, coastFactor);
}

public PlayerCar(Race game) {
	FixedMath.parse("2.70");
	FixedMath.parse("0.1");
	new LongPair();
	startVector = new LongPair();
	startDelay = FixedMath.parse("0.5");
	pauseStart = FixedMath.parse("0.25");
	brakeStart = FixedMath.parse("0.8");
	brakeScale = FixedMath.parse("1.0");
	brakeFloor = FixedMath.parse("0.001");
	hudTimer = 0;
	lapsDone = 0;
	bestLap = Integer.MAX_VALUE;
	lastLap = 0;
	passed = false;
	totalLapTime = 0L;
	lapFlag = 0;
	penalty = FixedMath.parse("3.0");
	wheelReachMaxLimit = 9;
	blinkFrame = 0;
	frame = 0;
	this.game = game;
	speedLabel = new StringBuffer(" ").append(game.canvas.menuScreen.translate("mph")).toString();
	lapLabel = new StringBuffer(String.valueOf(game.canvas.menuScreen.translate("Lap"))).append(" ").toString();
	score = 0;
	targetPosition = new LongPair();
	position = new LongPair();
	sideAxis = new LongPair();
	depthTrack = 0L;
	frame = 0;
	speed = 0L;
	maxSpeed = FixedMath.parse("3.20");
	minSpeed = FixedMath.parse("0.5");

	if ((game.trackType == 30 || game.raceType == 30) && Race.startStage > 6) {
		grip = FixedMath.fromInt(1);
		updateEngineForces();
	}
	else {
		// forces are computed with Race.startStage temporarily set to 7
		short jj = Race.startStage;
		Race.startStage = 7;
		grip = FixedMath.fromInt(1);
		updateEngineForces();
		Race.startStage = jj;
	}
}

private void computeNormals() {
	updateTargets();

	this.normals = new LongPair[3];
	for (int i = 0; i < 3; ++i) {
		this.normals[i] = new LongPair();
		this.normals[i].setXY(this.trackPoints[i + 1][1] - this.trackPoints[i][1],
				-(this.trackPoints[i + 1][0] - this.trackPoints[i][0]));

		this.normals[i].normalize();

		this.segmentOffsets[i] = FixedMath.multiply(
				this.normals[i].x, this.trackPoints[i][0])
				+ FixedMath.multiply(this.normals[i].y, this.trackPoints[i][1]);
	}
}

public final void setTrackState(TrackSegment segment, int newScore, long sideOffset, long forwardOffset) {
	this.position.set(segment.origin);
	this.position.addScaled(segment.outerBand, sideOffset);
	this.position.addScaled(segment.middleBand, forwardOffset);
	this.score = newScore;
	this.computeNormals();
}

public final void resetTrack(TrackSegment segment, int newScore) {
	this.position.set(segment.origin);
	this.position.addScaled(segment.outerBand, -(segment.width >> 1));
	this.score = newScore;
	this.computeNormals();
}

private void updateSpeed() {
	if (game.autoAccelerate && !accelerating) {
		try {
			this.speed += FixedMath.multiply(Race.frameDelta,
					FixedMath.divide(
							FixedMath.multiply(this.maxSpeed - this.speed,
									FixedMath.multiply(
											FixedMath.multiply(difficultyTable[difficultyIndex][2], trackTable[trackIndex][1]),
											accelForce)), this.maxSpeed));
			if (this.speed > maxTime)
				this.speed = maxTime;
			accelerating = false;
		} catch (Exception e) {}
	}

	if (!game.autoAccelerate && this.braking) {
		try {
			this.speed += FixedMath.multiply(Race.frameDelta,
					FixedMath.divide(
							FixedMath.multiply(this.maxSpeed - this.speed,
									FixedMath.multiply(
											FixedMath.multiply(difficultyTable[difficultyIndex][1], trackTable[trackIndex][1]),
											brakeForce)), this.maxSpeed));
			if (this.speed > maxTime)
				this.speed = maxTime;
			accelerating = false;
		} catch (Exception e) {}
	}

	if (accelerating) {
		this.speed -= FixedMath.multiply(Race.frameDelta, FixedMath.parse("0.170352"));
		if (this.speed < 0L)
			speed = 0L;
	}

	updateCollisions();
}

public final void clampPosition()
{
	maxSpeed -= game.speed;

	if (speed > maxSpeed) {
		speed = maxSpeed;
	}

	if (maxSpeed < minSpeedFloor) {
		maxSpeed = minSpeedFloor;
	}
}

private void updateSegment() {
	upCount = 0;
	downCount = 0;

	int prevIndex;
	if ((prevIndex = this.segmentIndex - 1) < 0) {
		prevIndex += game.race.segments.length;
	}

	TrackSegment segment = game.race.segments[prevIndex];
	this.startVector.setDifference(this.position, segment.origin);
	long offset = this.startVector.dot(segment.outerBand);
	this.lateralOffset = offset;
	if (offset > segment.width - frontMargin || offset < -segment.width + rearMargin) {
		if (speed > minSpeed) {
			this.speed -= FixedMath.multiply(Race.frameDelta, pauseStart);
		}
		if (speed < 0L)
			speed = 0L;

		int jj = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)));
		if (game.difficulty.equals("Hard") && jj > 60) {
			game.phase = 1;
		}

		if (offset < -segment.width + rearMargin) { // left
			this.position.addScaled(segment.outerBand, -(segment.width + offset - rearMargin));

			if (game.soundEnabled && ((game.difficulty.equals("Hard") && game.phaseTimer == 0)
					|| (game.difficulty.equals("Easy") || game.difficulty.equals("Medium"))))
				Music.restartTrack();

			if (segment.outerBand.dot(this.targetPosition) >= 0L) {
				this.position.addScaled(this.targetPosition, this.speed);
				return;
			}
			if (segment.middleBand.dot(this.sideAxis) > turnThreshold) {
				--this.score;
				this.updateTargets();
				if (this.downCount == 0)
					clampPosition();
				this.downCount = 1;
			} else
				this.downCount = 0;
			this.position.addScaled(segment.middleBand, this.speed);
			return;
		}

		// right
		this.position.addScaled(segment.outerBand, segment.width - offset - offsetMargin);
		if (segment.outerBand.dot(this.targetPosition) >= 0L) {
			if (segment.middleBand.dot(this.sideAxis) < turnThreshold) {
				++this.score;
				this.updateTargets();
				if (this.upCount == 0)
					clampPosition();
				if (game.soundEnabled && ((game.difficulty.equals("Hard") && game.phaseTimer == 0)
						|| (game.difficulty.equals("Easy") || game.difficulty.equals("Medium"))))
					Music.restartTrack();
				this.upCount = 1;
				return;
			}
			this.upCount = 0;
		}
	}
}

// the grass sound of touching the road edge; on Hard not while the car is crashing
private void edgeSound() {
	if (game.soundEnabled && ((game.difficulty.equals("Hard") && game.phaseTimer == 0)
			|| (game.difficulty.equals("Easy") || game.difficulty.equals("Medium"))))
		Music.restartTrack();
}

private void updateCollisions() {

	upCount = 0;
	downCount = 0;
	rightTurn = false;
	leftTurn = false;
	downDirection = 1;
	upDirection = 1;

	int prevIndex;
	if ((prevIndex = this.segmentIndex - 1) < 0)
		prevIndex += game.race.segments.length;

	TrackSegment segment = game.race.segments[prevIndex];
	this.startVector.setDifference(this.position, segment.origin);
	long offset;
	this.lateralOffset = offset = this.startVector.dot(segment.outerBand);

	if (offset > segment.width - frontMargin || offset < -segment.width + rearMargin) {
		if (speed > minSpeed) {
			this.speed -= FixedMath.multiply(Race.frameDelta, pauseStart);
		}
		if (speed < 0L)
			speed = 0L;

		int jj = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)));
		if (game.difficulty.equals("Hard") && jj > 60) {
			game.phase = 1;
		}

		if (this.lateralOffset < -segment.width + rearMargin) { // left
			leftTurn = true;
			this.position.addScaled(segment.outerBand, -(segment.width + this.lateralOffset - rearMargin));
			edgeSound();
			if (segment.outerBand.dot(this.targetPosition) < 0L) {
				if (segment.middleBand.dot(this.sideAxis) > turnThreshold) {
					--this.score;
					this.updateTargets();
					this.downCount = 1;
					if (this.lateralOffset < -segment.width)
						this.downDirection = 0;
					else
						this.downDirection = 1;
				} else
					this.downCount = 0;
				this.position.addScaled(segment.middleBand, FixedMath.multiply(Race.frameDelta, this.speed));
			} else
				this.position.addScaled(this.targetPosition, FixedMath.multiply(Race.frameDelta, this.speed));
		}
		else { // right
			rightTurn = true;
			this.position.addScaled(segment.outerBand, segment.width - this.lateralOffset - offsetMargin);
			if (segment.outerBand.dot(this.targetPosition) > 0L) {
				if (segment.middleBand.dot(this.sideAxis) < turnThreshold) {
					++this.score;
					this.updateTargets();
					this.upCount = 1;
					edgeSound();
					if (this.lateralOffset > segment.width)
						this.upDirection = 0;
					else
						this.upDirection = 1;
				} else
					this.upCount = 0;
				this.position.addScaled(segment.middleBand, FixedMath.multiply(Race.frameDelta, this.speed));
			} else
				this.position.addScaled(this.targetPosition, FixedMath.multiply(Race.frameDelta, this.speed));
		}
	} else {
		this.position.addScaled(this.targetPosition, FixedMath.multiply(Race.frameDelta, this.speed));
	}

	long along = this.startVector.dot(segment.middleBand);

	if (!game.racing && !passed)
		overtakeCount = 1;

	for (int i = 0; i < RaceView.racerCount; ++i) {
		Opponent racer;
		// push opponents that are level with the car aside
		if ((racer = game.race.racers[i]).segmentIndex == prevIndex
				&& racer.physics.offsetX < offset + nudgeDistance
				&& racer.physics.offsetX > offset - nudgeDistance
				&& racer.physics.offsetZ < along + overlapRange
				&& racer.physics.offsetZ > along - overlapRange
				&& racer.physics.offsetZ + (overlapRange >> 1) < along)
		{
			if (racer.physics.offsetX > offset) {
				racer.physics.offsetX = offset + nudgeDistance;
				if (racer.physics.offsetX > trackLength - nudgeDistance)
					racer.physics.offsetX = -racer.physics.offsetX;
			} else {
				racer.physics.offsetX = offset - nudgeDistance;
				if (racer.physics.offsetX < -trackLength + nudgeDistance)
					racer.physics.offsetX = -racer.physics.offsetX;
			}
		}

		if (!game.racing && !passed && !racer.finished) {
			if (racer.lapCount + racer.firstLapFlag > lapsDone + lapFlag
					|| (racer.lapCount + racer.firstLapFlag == lapsDone + lapFlag
					&& (racer.trackIndex > prevIndex
					|| (racer.trackIndex == prevIndex && racer.physics.offsetZ > along))))
				overtakeCount++;
		}
	}
}

public final int brake()
{
	if (1 == downCount) {
		return 0;
	}

	new LongPair();

	int i;
	if ((i = this.segmentIndex - 1) < 0)
		i += game.race.segments.length;
	TrackSegment curSeg = game.race.segments[i];

	long rTrackDir;
	int steerAngle;
	if (this.targetPosition.dot(curSeg.outerBand) < -brakeLimit)
		return 0;

	int onboardPrice = 0;

	onboardPrice = (int) FixedMath.toInt(
			FixedMath.multiply(
					FixedMath.fromInt(rTrackDir =
							(int) FixedMath.toInt(
									FixedMath.parse((steerAngle = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)))) < 31 ? "0.25"
											: steerAngle < 51 ? "0.75"
											: steerAngle < 81 ? "1.50"
											: steerAngle < 121 ? "2.25" : "3.00"))),
					FixedMath.multiply(coastForce,
							FixedMath.fromInt(1) - FixedMath.divide(speed, maxSpeed))));

	if (speed > 0L)
		++onboardPrice;
	else
		onboardPrice = 0;

	// above brakeStart the car drifts sideways and loses speed
	if (speed > brakeStart) {
		brakeAmount = FixedMath.multiply(speed - brakeStart, game.stepSize);
		position.addScaled(curSeg.outerBand, FixedMath.multiply(Race.frameDelta, brakeAmount));

		onboardPrice += (int) FixedMath.toInt(
				FixedMath.multiply(
						FixedMath.multiply(Race.frameDelta, speed - brakeStart),
						brakeScale));

		speed -= (FixedMath.multiply(FixedMath.multiply(Race.frameDelta, speed - brakeStart), brakeFloor));
	}

	score += onboardPrice;

	updateTargets();

	return onboardPrice;
}

public final int accelerate()
{
	if (1 == upCount) {
		return 0;
	}

	new LongPair();

	int i;
	if ((i = this.segmentIndex - 1) < 0)
		i += game.race.segments.length;
	TrackSegment curSeg = game.race.segments[i];
	long rTrackDir;
	int steerAngle;

	if (this.targetPosition.dot(curSeg.outerBand) > brakeLimit) {
		return 0;
	}

	int onboardPrice = 0;

	onboardPrice = (int) FixedMath.toInt(
			FixedMath.multiply(
					FixedMath.fromInt(rTrackDir =
							(int) FixedMath.toInt(
									FixedMath.parse((steerAngle = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)))) < 31 ? "0.25"
											: steerAngle < 51 ? "0.75"
											: steerAngle < 81 ? "1.50"
											: steerAngle < 121 ? "2.25" : "3.00"))),
					FixedMath.fromInt(1) - FixedMath.divide(speed, maxSpeed)));

	if (this.speed > 0L)
		++onboardPrice;
	else
		onboardPrice = 0;

	// above brakeStart the car drifts sideways and loses speed
	if (this.speed > brakeStart) {
		brakeAmount = FixedMath.multiply(speed - brakeStart, game.stepSize);
		this.position.addScaled(curSeg.outerBand,
				FixedMath.multiply(Race.frameDelta, -brakeAmount));

		onboardPrice += (int) FixedMath.toInt(
				FixedMath.multiply(
						FixedMath.multiply(Race.frameDelta, speed - brakeStart),
						brakeScale));

		this.speed -= FixedMath.multiply(FixedMath.multiply(Race.frameDelta, speed - brakeStart), brakeFloor);
	}

	score -= onboardPrice;

	updateTargets();

	return onboardPrice;
}

private long gripDelta2() {
	return (System.currentTimeMillis() - game.raceStartTime - game.pausedTime);
}

public final void update() {

	updateSpeed();

	depthTrack = -penalty + FixedMath.divide(FixedMath.multiply(RaceView.cameraZ
			- RaceView.cameraBase, trackLength
			- this.lateralOffset), scoreScale);

	LongPair toOrigin = new LongPair();

	TrackSegment segment = game.race.segments[this.segmentIndex];
	toOrigin.setDifference(this.position, segment.origin);

	for (long along = toOrigin.dot(segment.middleBand); 0 < along; along = toOrigin.dot(segment.middleBand)) {
		++this.segmentIndex;
		if (this.segmentIndex >= game.race.segments.length) {
			this.segmentIndex -= game.race.segments.length;
		}

		this.lapFlag = (this.lapsDone > 0 && this.segmentIndex == 1) ? 1 : 0;

		if (this.segmentIndex == 2) {
			if ((game.trackType == 40 || game.raceType == 50)
					&& this.lapsDone == 0
					&& this.game.countdown > 2) {
				this.game.countdown = 2;
				this.game.raceStartTime = System.currentTimeMillis();
			}

			try {
				if ((game.trackType == 30 || game.raceType == 30) && Race.startStage > 6) {
					grip = FixedMath.fromInt(1);
					updateEngineForces();
				}
			} catch (Exception e) {}

			++this.lapsDone;

			if (1 < this.lapsDone) { // not the start/finish
				long lapTime = this.gripDelta2();
				if (this.bestLap > lapTime)
					this.bestLap = lapTime;

				this.totalLapTime += lapTime;

				if (this.lapsDone > Race.startLevel) {
					if (game.race.baseTimeCount < 0L) {
						game.race.baseTimeCount = totalLapTime;
					}

					if (game.raceType != 50 && (game.trackType == 20 || game.trackType == 40))
						game.racing = true;
					else if (game.trackType == 30)
						this.passed = true;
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

public final void paintCar(Graphics graphics) {

	if (speed > 0L) {
		blinkFrame++;
		if (blinkFrame > 1)
			blinkFrame = 0;
	}

	int backLengthSq = wheelReachMaxLimit < 2 ? 0
			: wheelReachMaxLimit < 3 ? 1
			: wheelReachMaxLimit < 4 ? 2
			: wheelReachMaxLimit < 5 ? 3
			: wheelReachMaxLimit < 6 ? 4
			: wheelReachMaxLimit < 7 ? 5
			: wheelReachMaxLimit < 8 ? 6
			: wheelReachMaxLimit < 9 ? 7
			: wheelReachMaxLimit < 10 ? 8
			: wheelReachMaxLimit < 11 ? 9
			: wheelReachMaxLimit < 12 ? 10
			: wheelReachMaxLimit < 13 ? 11
			: wheelReachMaxLimit < 14 ? 12
			: wheelReachMaxLimit < 15 ? 13
			: wheelReachMaxLimit < 16 ? 14
			: wheelReachMaxLimit < 17 ? 15
			: wheelReachMaxLimit < 18 ? 16
			: wheelReachMaxLimit < 19 ? 17
			: wheelReachMaxLimit < 20 ? 18
			: wheelReachMaxLimit < 21 ? 19
			: wheelReachMaxLimit < 22 ? 20
			: wheelReachMaxLimit < 23 ? 21
			: wheelReachMaxLimit < 24 ? 22
			: 23;

	if (game.phase == 0) {
		graphics.drawImage(
				game.carFrames[backLengthSq],
				(this.game.width >> 1),
				this.game.height - (this.game.height >> 4),
				Graphics.HCENTER | Graphics.BOTTOM);
	} else if (game.phase == 1 && game.phaseTimer < 3) {

		speed = 0L;
		graphics.drawImage(
				game.arrowImage,
				(game.width >> 1),
				game.height - (game.height >> 4) - 2,
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.trophyImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 20),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.phaseTimer++;

	} else if (game.phase == 1 && game.phaseTimer > 2 && game.phaseTimer < 6) {

		speed = 0L;
		graphics.drawImage(
				game.arrowImage,
				(game.width >> 1),
				game.height - (game.height >> 4) - 5,
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.trophyImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 30),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.phaseTimer++;

	} else if (game.phase == 1 && game.phaseTimer > 5 && game.phaseTimer < 9) {

		speed = 0L;
		graphics.drawImage(
				game.arrowImage,
				(game.width >> 1),
				game.height - (game.height >> 4) - 7,
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.trophyImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 40),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.phaseTimer++;

	} else if (game.phase == 1 && game.phaseTimer > 8 && game.phaseTimer < 15) {

		speed = 0L;
		graphics.drawImage(
				game.arrowImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 9),
				Graphics.HCENTER | Graphics.BOTTOM);

		graphics.drawImage(
				game.trophyImage,
				(game.width >> 1),
				(game.height - (game.height >> 4) - 50),
				Graphics.HCENTER | Graphics.BOTTOM);
		game.phaseTimer++;

		if (game.phaseTimer == 14) {
			game.phaseTimer = 0;
			game.phase = 0;
			RaceView.hitIndex = -1;
		}

	}

	if (this.game.phase == 0 && (leftTurn || rightTurn)) {
		graphics.drawImage(game.smokeFrames[flashFrame],
				(game.width >> 1),
				game.height - (game.height >> 4),
				Graphics.HCENTER | Graphics.BOTTOM);

		flashFrame = (flashFrame + 1) & 1;
	}
}

public final void paintHud(Graphics graphics) {

	int jj = (int) FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100)));

	graphics.setFont(game.smallFont);
	graphics.setColor(0x000000);

	textBuffer.setLength(0);
	textBuffer.append(jj);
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

		if (lapsDone == 0) {
			textBuffer.append("1/");
			textBuffer.append(Race.startLevel);
		}
		else if (lapsDone >= Race.startLevel) {
			textBuffer.append(Race.startLevel);
			textBuffer.append("/");
			textBuffer.append(Race.startLevel);
		} else {
			textBuffer.append(lapsDone);
			textBuffer.append("/");
			textBuffer.append(Race.startLevel);
		}

		hudText = textBuffer.toString();
		graphics.drawString(hudText, 5, 20, Graphics.LEFT | Graphics.TOP);

		graphics.setColor(0xff0000);
		graphics.drawString(hudText, 5, 19, Graphics.LEFT | Graphics.TOP);

		// position counter
		textBuffer.setLength(0);
		textBuffer.append(overtakeCount);
		textBuffer.append("/");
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

	if (game.countdown <= 2) {
		long lapTime = System.currentTimeMillis() - game.raceStartTime - game.pausedTime;

		graphics.setFont(game.smallFont);
		graphics.setColor(0x000000);
		graphics.drawString(
				Race.formatTime(totalLapTime + lapTime),
				8, 38,
				Graphics.LEFT | Graphics.TOP);
	}

	if (this.hudTimer >= 0 && lapsDone > 1) {
		paintLapTime(graphics);
		--this.hudTimer;
	}

	hudText = null;

}

private void paintLapTime(Graphics graphics) {
	graphics.setFont(game.smallFont);
	graphics.drawImage(
			game.tyreImage,
			game.width,
			game.height,
			Graphics.BOTTOM | Graphics.RIGHT);
	graphics.setColor(0xFFFF00);
	textBuffer.setLength(0);
	textBuffer.append("B ");
	textBuffer.append(Race.formatTime(bestLap));
	graphics.drawString(textBuffer.toString(),
			game.width - 2,
			game.height - game.tyreImage.getHeight() + 2,
			Graphics.TOP | Graphics.RIGHT);
	graphics.setColor(0xFFFF00);
	textBuffer.setLength(0);
	textBuffer.append("L ");
	textBuffer.append(Race.formatTime(lastLap));
	graphics.drawString(textBuffer.toString(),
			game.width - 2,
			game.height - game.tyreImage.getHeight() + 2 + 14,
			Graphics.TOP | Graphics.RIGHT);
}

}
