import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts First in headless MicroEmulator inside the test JVM, with the FileConnection
 * root in a temporary home, and presses keys the way the host does, each followed by a paint.
 */
final class EmulatorHost
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
                   SOFT_RIGHT = -7;
  static File root;
  static MapEditorCanvas canvas;
  static Image screen;

  /** Colour of tile t in the sheet tiles{layer}.png. */
  static int colour(int layer, int t)
  {
    return (layer * 60 + 20) << 16 | (t * 20 + 10) << 8 | 0x40;
  }

  /** Writes tiles{layer}.png: 4 x 3 tiles of 16 x 16 px, each of one colour. */
  private static void writeSheet(int layer) throws Exception
  {
    BufferedImage sheet = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 48; y++)
    {
      for (int x = 0; x < 64; x++)
      {
        sheet.setRGB(x, y, colour(layer, y / 16 * 4 + x / 16));
      }
    }
    ImageIO.write(sheet, "png", new File(root, "tiles" + layer + ".png"));
  }

  /** deviceArgs, such as "--resizableDevice", "128", "160", go to the host before the MIDlet. */
  static void start(String... deviceArgs) throws Exception
  {
    File home = Files.createTempDirectory("home").toFile();
    root = new File(home, ".microemulator/filesystem/e:");
    root.mkdirs();
    for (int layer = 0; layer < 3; layer++)
    {
      writeSheet(layer);
    }
    System.setProperty("java.awt.headless", "true");
    System.setProperty("user.home", home.getPath());
    String[] args = {"--rms", "memory", "--appclassloader", "system", "--impl",
                     "org.microemu.cldc.file.FileSystem", "First"};
    String[] all = new String[deviceArgs.length + args.length];
    System.arraycopy(deviceArgs, 0, all, 0, deviceArgs.length);
    System.arraycopy(args, 0, all, deviceArgs.length, args.length);
    Headless.main(all);
    while (First.instance == null || !(Display.getDisplay(First.instance).getCurrent()
                                       instanceof MapEditorCanvas))
    {
      Thread.sleep(10);
    }
    canvas = (MapEditorCanvas) Display.getDisplay(First.instance).getCurrent();
    screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    // The first paint sets OptionsMenu.optionCount, which the settings page's first move reads.
    paint();
  }

  /** Runs the action on the host's event thread, serialized with the host's own paints. */
  private static void serially(final Runnable action) throws Exception
  {
    final boolean[] done = {false};
    final Throwable[] thrown = new Throwable[1];
    Display.getDisplay(First.instance).callSerially(new Runnable()
    {
      public void run()
      {
        try
        {
          action.run();
        }
        catch (Throwable error)
        {
          thrown[0] = error;
        }
        synchronized (done)
        {
          done[0] = true;
          done.notify();
        }
      }
    });
    synchronized (done)
    {
      while (!done[0])
      {
        done.wait();
      }
    }
    if (thrown[0] != null)
    {
      throw new AssertionError(thrown[0]);
    }
  }

  /**
   * Presses each key in turn, with a paint after each, as a repaint follows a key on a phone. A
   * direction is pressed just after the MIDlet's loop has served a repaint and gone to sleep, so
   * that the loop does not also see it held for the moment the press lasts.
   */
  static void press(final int... keys) throws Exception
  {
    for (final int key : keys)
    {
      int action = canvas.getGameAction(key);
      if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT
          || action == Canvas.RIGHT)
      {
        MapEditorCanvas.repaintPending = true;
        while (MapEditorCanvas.repaintPending)
        {
          Thread.sleep(1);
        }
      }
      serially(new Runnable()
      {
        public void run()
        {
          canvas.keyPressed(key);
          canvas.paint(screen.getGraphics());
        }
      });
    }
  }

  /** Paints the whole screen, as the host does when the canvas is shown again. */
  static Image paint() throws Exception
  {
    serially(new Runnable()
    {
      public void run()
      {
        canvas.showNotify();
        canvas.paint(screen.getGraphics());
      }
    });
    return screen;
  }

  static int pixel(int x, int y) throws Exception
  {
    int[] rgb = new int[1];
    paint().getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** Waits until the loop has done a requested load or save, failing if the loop stopped. */
  static void awaitLoadOrSave() throws Exception
  {
    for (int waited = 0; MapEditorCanvas.loadRequested || MapEditorCanvas.saveRequested;
         waited += 10)
    {
      if (waited > 10000)
      {
        throw new AssertionError("the loop did not finish the load or save");
      }
      Thread.sleep(10);
    }
  }

  /** Starts the MIDlet once; then closes what is open and goes back to the settings page. */
  static void settingsPage() throws Exception
  {
    if (canvas == null)
    {
      start();
    }
    if (MapEditorCanvas.toolsActive || MapEditorCanvas.tilesetActive
        || MapEditorCanvas.optionsActive)
    {
      press(SOFT_RIGHT);
    }
    if (MapEditorCanvas.mapActive)
    {
      press(SOFT_LEFT, UP, FIRE);
    }
    while (OptionsMenu.selected != 0)
    {
      press(UP);
    }
  }

  /** From the top of the settings page: the map's size and layers set, then Enter. */
  static void enter(int cols, int rows, int layers) throws Exception
  {
    press(DOWN, DOWN, DOWN);
    step(cols - TileMap.mapCols);
    press(DOWN);
    step(rows - TileMap.mapRows);
    press(DOWN);
    step(layers - TileMap.layerCount);
    press(DOWN, FIRE);
  }

  /** Right by times, or left where times is negative. */
  static void step(int times) throws Exception
  {
    for (; times > 0; times--)
    {
      press(RIGHT);
    }
    for (; times < 0; times++)
    {
      press(LEFT);
    }
  }

  /** On the map: opens the current layer's tileset, moves to tile and picks it. */
  static void pickTile(int tile) throws Exception
  {
    press(SOFT_RIGHT);
    step(tile % 4 - Scroller.cursorCol);
    while (Scroller.cursorRow < tile / 4)
    {
      press(DOWN);
    }
    while (Scroller.cursorRow > tile / 4)
    {
      press(UP);
    }
    press(FIRE);
  }
}
