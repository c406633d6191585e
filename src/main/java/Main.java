/*
 * Entry point that creates one GameScreen at construction, shows and starts it in startApp, and
 * calls its shutdown in destroyApp; pausing does nothing here.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet {
    private GameScreen screen;
    public Display display = Display.getDisplay(this);

    static {
        System.gc();
    }

    public Main() {
        this.screen = new GameScreen(this);
    }

    public final void startApp() {
        this.display.setCurrent(this.screen);
        this.screen.start();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.screen.shutdown();
    }
}
