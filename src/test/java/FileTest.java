/*
 * Saves and loads maps through Options > File as files under Levels in the emulated file root,
 * checking the bytes written and the tile array after each load. The setup enters a 2 x 1 map of
 * two layers and sets its first cell to tile 1, giving tiles [1, 0, -1, -1]. The helpers step the
 * map number, pick Load Map or Save Map and then wait for the MIDlet's loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class FileTest
{
  @Before
  public void settingsPage() throws Exception
  {
    EmulatorHost.settingsPage();
    EmulatorHost.enter(2, 1, 2);
    EmulatorHost.pickTile(1);
    EmulatorHost.press(EmulatorHost.FIRE);
  }

  /** Options > File, Map N stepped up by mapSteps, then Load Map. */
  private static void load(int mapSteps) throws Exception
  {
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.UP, EmulatorHost.UP,
                       EmulatorHost.FIRE);
    EmulatorHost.step(mapSteps);
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.FIRE);
    EmulatorHost.awaitLoadOrSave();
  }

  @Test
  public void saveWritesTheMapUnderLevelsAndLoadReadsItBack() throws Exception
  {
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.UP, EmulatorHost.UP,
                       EmulatorHost.FIRE, EmulatorHost.LEFT);
    assertEquals(1000, MapEditorCanvas.mapIndex);
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.RIGHT, EmulatorHost.DOWN,
                       EmulatorHost.DOWN, EmulatorHost.FIRE);
    EmulatorHost.awaitLoadOrSave();
    DataInputStream in = new DataInputStream(new FileInputStream(
        new File(EmulatorHost.root, "Levels/Map 1")));
    int[] data = new int[7];
    for (int i = 0; i < 7; i++)
    {
      // The file holds three ints, columns, rows and layers, then one short per cell, layer after
      // layer: 2, 1, 2 and then 1, 0, -1, -1.
      data[i] = i < 3 ? in.readInt() : in.readShort();
    }
    assertEquals(-1, in.read());
    in.close();
    assertEquals("[2, 1, 2, 1, 0, -1, -1]", Arrays.toString(data));
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.FIRE);
    // load(0) keeps the map number just saved, so it reads Map 1 back into the tile array.
    load(0);
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
  }

  /** Options > File, then Save Map under Map N stepped up by mapSteps. */
  private static void save(int mapSteps) throws Exception
  {
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.UP, EmulatorHost.UP,
                       EmulatorHost.FIRE);
    EmulatorHost.step(mapSteps);
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE);
    EmulatorHost.awaitLoadOrSave();
  }

  @Test
  public void loadingAMapThatIsMissingOrShorterThanItsHeaderLeavesTheMap() throws Exception
  {
    load(7);
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
    new File(EmulatorHost.root, "Levels").mkdirs();
    new FileOutputStream(new File(EmulatorHost.root, "Levels/Map 8")).close();
    FileOutputStream shortFile = new FileOutputStream(new File(EmulatorHost.root, "Levels/Map 9"));
    // Map 8 is empty and Map 9 holds just two ints of 5, shorter than the three-int header; each
    // load(1) below moves one map number on.
    shortFile.write(new byte[] {0, 0, 0, 5, 0, 0, 0, 5});
    shortFile.close();
    load(1);
    EmulatorHost.paint();
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
    load(1);
    EmulatorHost.paint();
    // The 5 in the short header did not reach the column count either.
    assertEquals(2, TileMap.mapCols);
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
  }

  @Test
  public void loadingAMapWithOtherLayersCutsItsSheetsOrShowsSettingsWithoutThem() throws Exception
  {
    save(4);
    EmulatorHost.settingsPage();
    EmulatorHost.enter(2, 1, 1);
    load(4);
    // Loading the two-layer file into the one-layer map cut sheets for both layers.
    assertEquals(2, TileMap.tileImages.length);
    EmulatorHost.press(Canvas.KEY_NUM3);
    EmulatorHost.settingsPage();
    EmulatorHost.enter(2, 1, 1);
    File sheet = new File(EmulatorHost.root, "tiles1.png");
    File away = new File(EmulatorHost.root, "away.png");
    sheet.renameTo(away);
    try
    {
      // With tiles1.png moved away, the second layer's sheet can't be cut, so the load leaves the
      // settings page showing.
      load(4);
      assertTrue(MapEditorCanvas.menuActive);
      EmulatorHost.press(EmulatorHost.FIRE);
      assertTrue(MapEditorCanvas.menuActive);
    }
    finally
    {
      // Puts the sheet back so later tests in this JVM still find it.
      away.renameTo(sheet);
    }
  }
}
