import java.util.TimerTask;

public final class TickTask extends TimerTask {

    // One game frame: the whole game loop runs in RallyCanvas.paint

    private final RallyCanvas canvas;

    public TickTask(RallyCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
