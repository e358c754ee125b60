/*
 * Works the settings rows directly, checking where rows and values wrap and that Enter stores the
 * settings in the record store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest
{
  @Before
  public void settingsPage() throws Exception
  {
    EmulatorHost.settingsPage();
  }

  @Test
  public void rowsAndValuesWrapAtTheirLimits() throws Exception
  {
    EmulatorHost.press(EmulatorHost.UP);
    assertEquals(7, OptionsMenu.selected);
    // Down from the last row wraps to row 0, where left from index 0 wraps to 2; right comes back
    // to 0, and three ups wrap through row 7 to the layer row.
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.LEFT);
    assertEquals(2, MapEditorCanvas.rootIndex);
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.UP, EmulatorHost.UP, EmulatorHost.UP);
    assertEquals(0, MapEditorCanvas.rootIndex);
    EmulatorHost.step(1 - TileMap.layerCount);
    EmulatorHost.press(EmulatorHost.LEFT);
    assertEquals(9, TileMap.layerCount);
    EmulatorHost.press(EmulatorHost.RIGHT);
    assertEquals(1, TileMap.layerCount);
  }

  @Test
  public void enterKeepsTheSettingsInTheRecordStore() throws Exception
  {
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.RIGHT, EmulatorHost.UP);
    EmulatorHost.enter(3, 2, 2);
    // Zeroing the fields first means the asserts see only what SaveData.load reads back.
    TileMap.tileWidth = TileMap.tileHeight = TileMap.mapCols = TileMap.mapRows = 0;
    TileMap.layerCount = 0;
    SaveData.load();
    assertEquals(17, TileMap.tileWidth);
    assertEquals(16, TileMap.tileHeight);
    assertEquals(3, TileMap.mapCols);
    assertEquals(2, TileMap.mapRows);
    assertEquals(2, TileMap.layerCount);
  }
}
