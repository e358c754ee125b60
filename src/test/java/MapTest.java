/*
 * Moves the map cursor, picks tiles from the tileset and switches layers and view modes by key,
 * checking the static state of TileMap and MapEditorCanvas after each press. Each test starts from
 * the settings page and enters a fresh map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MapTest
{
  @Before
  public void settingsPage() throws Exception
  {
    EmulatorHost.settingsPage();
  }

  @Test
  public void cursorMovesOneCellAndStopsAtTheMapEdges() throws Exception
  {
    EmulatorHost.enter(3, 2, 1);
    // Left and up end at (0, 0); later, two rights and a down from (1, 1) stop at the last column
    // and row of the 3 x 2 map.
    EmulatorHost.press(EmulatorHost.LEFT, EmulatorHost.UP);
    assertEquals(0, TileMap.cursorCol);
    assertEquals(0, TileMap.cursorRow);
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.DOWN);
    assertEquals(1, TileMap.cursorCol);
    assertEquals(1, TileMap.cursorRow);
    assertEquals(TileMap.maxX - 16, TileMap.offsetX);
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.RIGHT, EmulatorHost.DOWN);
    assertEquals(2, TileMap.cursorCol);
    assertEquals(1, TileMap.cursorRow);
  }

  @Test
  public void tilesetPicksTheTileUnderItsCursorAndCancelKeepsTheLast() throws Exception
  {
    EmulatorHost.enter(10, 10, 1);
    EmulatorHost.press(EmulatorHost.SOFT_RIGHT);
    assertTrue(MapEditorCanvas.tilesetActive);
    // From the sheet's first tile, two rights and a down reach column 2 of row 1, tile 1 * 4 + 2 =
    // 6 in a sheet four tiles wide.
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.RIGHT, EmulatorHost.DOWN, EmulatorHost.FIRE);
    assertEquals(6, TileMap.currentTile);
    assertEquals(EmulatorHost.colour(0, 6),
                 EmulatorHost.pixel(TileMap.viewWidthPx - 10, OptionsMenu.contentBottom - 10));
    EmulatorHost.press(EmulatorHost.SOFT_RIGHT, EmulatorHost.RIGHT, EmulatorHost.SOFT_RIGHT);
    assertTrue(MapEditorCanvas.mapActive);
    assertEquals(6, TileMap.currentTile);
  }

  @Test
  public void layersWrapAndKeepTheirOwnTileAndViewKeysToggle() throws Exception
  {
    EmulatorHost.enter(10, 10, 3);
    EmulatorHost.pickTile(5);
    // Key 1 steps back from layer 0 and wraps to layer 2, which has no tile picked yet; key 3
    // steps forward, wraps to layer 0 and finds its tile 5 kept.
    EmulatorHost.press(Canvas.KEY_NUM1);
    assertEquals(2, TileMap.currentLayer);
    assertEquals(-1, TileMap.currentTile);
    EmulatorHost.press(Canvas.KEY_NUM3);
    assertEquals(0, TileMap.currentLayer);
    assertEquals(5, TileMap.currentTile);
    EmulatorHost.press(Canvas.KEY_STAR);
    assertFalse(TileMap.showAllLayers);
    assertEquals(1, TileMap.lastLayer - TileMap.firstLayer);
    EmulatorHost.press(Canvas.KEY_STAR);
    assertEquals(3, TileMap.lastLayer - TileMap.firstLayer);
    for (int mode = 1; mode <= 4; mode++)
    {
      EmulatorHost.press(Canvas.KEY_NUM0);
      assertEquals(mode % 4, MapEditorCanvas.hudMode);
    }
  }
}
