/*
 * Enters a map straight after start and checks the new tile array, the tiles cut from one layer's
 * sheet and the first painted cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnterTest
{
  @Test
  public void enterCutsOneSheetPerLayerAndShowsAFreshMap() throws Exception
  {
    EmulatorHost.start();
    // From the top row, two downs reach tile height and a right makes it 17; three downs reach the
    // layer count and a right adds a second layer; a down then reaches Enter.
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.RIGHT,
                       EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.RIGHT,
                       EmulatorHost.DOWN, EmulatorHost.FIRE);
    assertTrue(MapEditorCanvas.mapActive);
    assertEquals(10 * 10 * 2, TileMap.tiles.length);
    for (int i = 0; i < TileMap.tiles.length; i++)
    {
      assertEquals(i < 100 ? 0 : -1, TileMap.tiles[i]);
    }
    // Tiles of 16 x 17 px cut from a 64 x 48 px sheet: 4 columns, 2 rows.
    assertEquals(8, TileMap.tileImages[1].length);
    assertEquals(4, Scroller.sheetCols[1]);
    assertEquals(2, Scroller.sheetRows[1]);
    assertEquals(EmulatorHost.colour(0, 0),
                 EmulatorHost.pixel(TileMap.offsetX + 8, TileMap.offsetY + 8));
  }
}
