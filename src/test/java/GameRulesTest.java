/*
 * Checks the fixed-point arithmetic, the vector operations, the track data, the name entry grid
 * and the time format by calling the game's classes directly, with no harness or running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The game's rules, through its own classes. */
public class GameRulesTest {
    /**
     * 1.0 in 16.16 fixed point.
     */
    private static final long ONE = 65536;

    @Test
    public void fixedPointParsesSignsAndDecimalsAndComputes() {
        assertEquals(-ONE / 2, FixedMath.parse("-0.5"));
        // 10 parses to 10 * 65536 = 655360, which is half of 20 in fixed point.
        assertEquals(FixedMath.toFixed(20) >> 1, FixedMath.parse("10"));
        // 0.170352 * 65536 = 11164.19, so the fraction is truncated.
        assertEquals(11164, FixedMath.parse("0.170352"));
        assertEquals(3 * ONE / 2, FixedMath.multiply(FixedMath.parse("0.5"), 3 * ONE));
        // 20 / 7 = 2.857142..., which times 65536 is 187245.7, again truncated.
        assertEquals(187245, FixedMath.divide(FixedMath.toFixed(20), FixedMath.toFixed(7)));
        // -0.5 is -32768, and toInt gives -1, so it rounds down rather than toward zero.
        assertEquals(-1, FixedMath.toInt(-ONE / 2));
        assertEquals(ONE, FixedMath.sin(Race.toRadians(90)), 8);
        assertEquals(-ONE, FixedMath.cos(Race.toRadians(-180)), 8);
    }

    @Test
    public void vectorsNormalizeRotateAndSubtractInPlace() {
        LongPair v = new LongPair();
        v.setXY(3 * ONE, 4 * ONE);
        // The length is 5 * 65536, so the vector becomes (0.6, 0.8) and its dot product with
        // itself is 1 within rounding.
        v.normalize();
        assertEquals(ONE, v.dot(v), 4);
        LongPair side = new LongPair();
        v.rotate(side);
        assertEquals(v.y, side.x);
        assertEquals(-v.x, side.y);
        assertEquals(0, v.dot(side), 2);
        LongPair zero = new LongPair();
        // A zero vector has length 0 and is left unchanged.
        zero.normalize();
        assertEquals(0, zero.x);
        LongPair a = new LongPair();
        a.setXY(5 * ONE, ONE);
        // a is both the output and an input; each component is read before it is written.
        a.setDifference(a, side);
        assertEquals(5 * ONE - side.x, a.x);
        a.addScaled(side, 2 * ONE);
        // After side is subtracted once and added twice, x is 5 + side.x.
        assertEquals(5 * ONE + side.x, a.x);
    }

    @Test
    public void eachTrackIsAClosedLoopStartingOnItsGridHeading() throws Exception {
        String[] tracks = {"/czech.txt", "/portugal.txt", "/france.txt", "/usa.txt"};
        int[] headings = {30, 70, 400, -20};
        for (int t = 0; t < tracks.length; t++) {
            DataInputStream in = new DataInputStream(GameRulesTest.class.getResourceAsStream(tracks[t]));
            // Each track file holds a segment count, then seven longs per segment: origin, forward
            // and side as x, y pairs, then the length.
            TrackSegment[] segments = new TrackSegment[in.readInt()];
            for (int i = 0; i < segments.length; i++) {
                LongPair origin = new LongPair();
                LongPair forward = new LongPair();
                LongPair side = new LongPair();
                origin.setXY(in.readLong(), in.readLong());
                forward.setXY(in.readLong(), in.readLong());
                side.setXY(in.readLong(), in.readLong());
                segments[i] = new TrackSegment(origin, forward, side, in.readLong());
            }
            assertTrue(segments.length >= 7);
            assertTrue(TrackSegment.minX > 0 && TrackSegment.maxX > TrackSegment.minX && TrackSegment.maxY > TrackSegment.minY);
            for (int i = 0; i < segments.length; i++) {
                LongPair end = new LongPair();
                end.set(segments[i].origin);
                // A segment's end is its origin moved trackLength along middleBand. It must meet
                // the next origin within 64 units, 1/1024, and the last segment wraps to the
                // first.
                end.addScaled(segments[i].middleBand, segments[i].trackLength);
                LongPair next = segments[(i + 1) % segments.length].origin;
                assertEquals(next.x, end.x, 64);
                assertEquals(next.y, end.y, 64);
            }
            // Headings are in degrees; 400 gives the same direction as 40.
            assertEquals(FixedMath.cos(Race.toRadians(headings[t])), segments[0].middleBand.x, 128);
            assertEquals(FixedMath.sin(Race.toRadians(headings[t])), segments[0].middleBand.y, 128);
        }
    }

    @Test
    public void nameEntryWrapsDeletesAndStopsAtSixLetters() {
        NameEntry.typedText = "";
        NameEntry.row = 0;
        NameEntry.column = 0;
        NameEntry.handleKey("left");
        NameEntry.handleKey("up");
        assertEquals("Enter", NameEntry.keyGrid[NameEntry.row][NameEntry.column]);
        assertTrue(NameEntry.handleKey("select"));
        NameEntry.handleKey("down");
        // Seven selects add only six letters, and none of them returns true as Enter did.
        for (int i = 0; i < 7; i++) {
            assertFalse(NameEntry.handleKey("select"));
        }
        assertEquals("jjjjjj", NameEntry.typedText);
        NameEntry.handleKey("up");
        NameEntry.handleKey("left");
        NameEntry.handleKey("select");
        assertEquals("jjjjj", NameEntry.typedText);
    }

    @Test
    public void timesAreShownAsMinutesSecondsAndHundredths() {
        // 61234 ms is 1 minute, 1 second and 23 hundredths; the last digit is dropped.
        assertEquals("01:01:23", Race.formatTime(61234));
        assertEquals("00:00:00", Race.formatTime(0));
    }
}
