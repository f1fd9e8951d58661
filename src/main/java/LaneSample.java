public final class LaneSample {

    // A car's place on the track segment it is on, and where it was last drawn

    public Opponent owner;
    // null once the car is out of the race: it is no longer drawn
    public Sprite sprite;
    // sideways from the centre line
    public long offsetX;
    // along the segment
    public long offsetZ;
    public long height;
    public boolean passed = false;
    public LongPair screenPos = new LongPair();

    public LaneSample(Opponent owner, Sprite sprite, long offsetX, long offsetZ, long height) {
        this.owner = owner;
        this.sprite = sprite;
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.height = height;
    }
}
