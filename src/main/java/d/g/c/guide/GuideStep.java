package d.g.c.guide;

/**
 * One guide of a GuideManager, known by the name it was declared under in the Builder; run shows
 * it on screen.
 */
public class GuideStep implements Runnable {

    public final String name;
    public final Runnable show;

    public GuideStep(String name, Runnable show) {
        this.name = name;
        this.show = show;
    }

    public String getName() {
        return name;
    }

    @Override
    public void run() {
        show.run();
    }
}
