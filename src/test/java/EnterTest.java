import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnterTest
{
  @Test
  public void enterReadsTheSheetAndShowsAFreshMap() throws Exception
  {
    EmulatorHost.start();
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.DOWN,
                       EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE);
    assertTrue(MapEditorCanvas.mapActive);
    assertEquals(10 * 10 * 1, TileMap.tiles.length);
    for (int i = 0; i < TileMap.tiles.length; i++)
    {
      assertEquals(0, TileMap.tiles[i]);
    }
    assertEquals(EmulatorHost.colour(0, 0),
                 EmulatorHost.pixel(TileMap.offsetX + 8, TileMap.offsetY + 8));
  }
}
