public final class TrackSegment {

    // One segment of the track: its three bands, its length and the lane
    // samples which are currently on it.

    // Bounds of the inner band points of all segments
    public static long minX = Long.MAX_VALUE;
    /**
     * These bounds are static and accumulate over every segment built. The maxima start at 0, so
     * they never go below 0.
     */
    public static long maxX = 0;
    public static long minY = Long.MAX_VALUE;
    public static long maxY = 0;
    // Length unit of a segment
    public static final long SEGMENT_UNIT = FixedMath.toFixed(20);
    // Where the track is in world space
    public LongPair outerBand = new LongPair();
    public LongPair middleBand = new LongPair();
    public LongPair origin = new LongPair();
    //position axis
    public long trackLength;
    public long segmentLength;
    public long width;
    /**
     * Each segment holds at most 20 lane samples. When all slots are taken, addSection returns -1.
     */
    public LaneSample[] sections = new LaneSample[20];//fixed size

    /**
     * Construct a segment
     * 
     * @param inner
     * @param middle
     * @param outer
     * @param segment
     */
    public TrackSegment(LongPair inner, LongPair middle, LongPair outer, long segment) {

        if (minX > inner.x) {
            minX = inner.x;
        }
        if (maxX < inner.x) {
            maxX = inner.x;
        }
        if (minY > inner.y) {
            minY = inner.y;
        }
        if (maxY < inner.y) {
            maxY = inner.y;
        }
        origin.copyFrom(inner);
        middleBand.copyFrom(middle);
        outerBand.copyFrom(outer);
        trackLength = segment;
        segmentLength = SEGMENT_UNIT;
        // Half the segment unit: 10 in fixed point.
        width = segmentLength >> 1;
        for (int i = 0; i < 20; i++) {
            sections[i] = null;
        }
    }

    /**
     * add a section to the first free slot
     * 
     * @param trackSection
     * @return index added, or -1 if all slots are taken
     */
    public final int addSection(LaneSample trackSection) {
        for (int i = 0; i < 20; i++) {
            if (sections[i] == null) {
                sections[i] = trackSection;
                return i;
            }
        }
        return -1;
    }

    /**
     * remove a section by the index added
     * 
     * @param i
     */
    public final void removeSection(int i) {
        // Ignores the -1 returned by a full addSection.
        if (i >= 0) {
            sections[i] = null;
        }
    }

}
