import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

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
      data[i] = i < 3 ? in.readInt() : in.readShort();
    }
    assertEquals(-1, in.read());
    in.close();
    assertEquals("[2, 1, 2, 1, 0, -1, -1]", Arrays.toString(data));
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.FIRE);
    load(0);
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
  }

  @Test
  public void loadingAMapThatIsMissingOrShorterThanItsHeaderLeavesTheMap() throws Exception
  {
    load(7);
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
    new File(EmulatorHost.root, "Levels").mkdirs();
    new FileOutputStream(new File(EmulatorHost.root, "Levels/Map 8")).close();
    FileOutputStream shortFile = new FileOutputStream(new File(EmulatorHost.root, "Levels/Map 9"));
    shortFile.write(new byte[] {0, 0, 0, 5, 0, 0, 0, 5});
    shortFile.close();
    load(1);
    EmulatorHost.paint();
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
    load(1);
    EmulatorHost.paint();
    assertEquals(2, TileMap.mapCols);
    assertEquals("[1, 0, -1, -1]", Arrays.toString(TileMap.tiles));
  }
}
