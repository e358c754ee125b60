/*
 * MIDlet entry point: it publishes itself as instance, shows a single MapEditorCanvas and ends
 * through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class First extends MIDlet {
    private Display display;
    public static First instance;

    public final void startApp() {
        // display is set only here, so a later startApp after a pause keeps the existing canvas.
        if (this.display == null) {
            instance = this;
            MapEditorCanvas canvas = new MapEditorCanvas();
            this.display = Display.getDisplay(this);
            this.display.setCurrent(canvas);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
