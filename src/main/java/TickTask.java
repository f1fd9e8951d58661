import java.util.TimerTask;

public final class TickTask extends TimerTask {

    // One game frame: the whole game loop runs in RallyCanvas.paint

    // Rally creates its timer just before it schedules this task. MicroEmulator's
    // timer never runs a task that is scheduled while its thread is starting, so
    // its thread is given this long (ms) to start first.
    public static final int TIMER_START = 100;
    private final RallyCanvas canvas;

    public TickTask(RallyCanvas canvas) {
        this.canvas = canvas;
        try {
            Thread.sleep(TIMER_START);
        } catch (InterruptedException e) {
        }
    }

    public final void run() {
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
