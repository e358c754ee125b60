/*
 * Works the options pages on an entered map (grid, Move Map, resize and the main menu), checking
 * pixels or the flat tile array, which lists every layer's cells one layer after another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest
{
  @Before
  public void settingsPage() throws Exception
  {
    EmulatorHost.settingsPage();
  }

  @Test
  public void gridDrawsLinesAtTheChosenWidthAndBackLeavesIt() throws Exception
  {
    EmulatorHost.enter(10, 10, 1);
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.DOWN, EmulatorHost.FIRE,
                       EmulatorHost.RIGHT, EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE,
                       EmulatorHost.DOWN, EmulatorHost.FIRE);
    assertFalse(MapEditorCanvas.optionsActive);
    int y = TileMap.offsetY + 40;
    // Along the pixel row at offsetY + 40, x = offsetX + 34 shows the grid colour while x =
    // offsetX + 32 still shows tile 0's colour.
    assertEquals(0xDFDFDF, EmulatorHost.pixel(TileMap.offsetX + 2 * 17, y));
    assertEquals(EmulatorHost.colour(0, 0), EmulatorHost.pixel(TileMap.offsetX + 2 * 16, y));
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.DOWN, EmulatorHost.FIRE,
                       EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE,
                       EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE);
    assertTrue(MapEditorCanvas.optionsActive);
    assertEquals(0, OptionsEditor.category);
    assertFalse(TileMap.showGrid);
  }

  @Test
  public void moveMapShiftsTheCurrentLayerAndDropsWhatLeavesIt() throws Exception
  {
    EmulatorHost.enter(3, 3, 2);
    EmulatorHost.press(EmulatorHost.DOWN);
    EmulatorHost.pickTile(2);
    EmulatorHost.press(EmulatorHost.FIRE, Canvas.KEY_NUM3);
    EmulatorHost.pickTile(3);
    // With a 2 on layer 0 at (0, 1) and a 3 on layer 1 there, Move Map shifts layer 0 one left and
    // one down: new cell (c, r) takes old (c + 1, r - 1), so row 0 and column 2 become -1 and the
    // 2 falls off the left edge, while layer 1 is untouched.
    EmulatorHost.press(EmulatorHost.FIRE, Canvas.KEY_NUM1, EmulatorHost.SOFT_LEFT,
                       EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE, EmulatorHost.LEFT,
                       EmulatorHost.DOWN, EmulatorHost.RIGHT, EmulatorHost.DOWN, EmulatorHost.FIRE);
    assertEquals("[-1, -1, -1, 0, 0, -1, 0, 0, -1, -1, -1, -1, 3, -1, -1, -1, -1, -1]",
                 Arrays.toString(TileMap.tiles));
  }

  @Test
  public void resizeKeepsTheSharedTopLeftOfEveryLayer() throws Exception
  {
    EmulatorHost.enter(3, 2, 2);
    EmulatorHost.pickTile(1);
    // Tile 1 goes to (1, 0) on layer 0; the resize then takes columns 3 to 2 and rows 2 to 3,
    // keeping each layer's old top-left 2 x 2 and filling the new bottom row with -1.
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.FIRE, EmulatorHost.SOFT_LEFT,
                       EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.FIRE,
                       EmulatorHost.LEFT, EmulatorHost.DOWN, EmulatorHost.RIGHT, EmulatorHost.DOWN,
                       EmulatorHost.FIRE);
    assertEquals(2, TileMap.mapCols);
    assertEquals(3, TileMap.mapRows);
    assertEquals("[0, 1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1]", Arrays.toString(TileMap.tiles));
  }

  @Test
  public void mainMenuReleasesTheMapAndEnterBuildsAFreshOne() throws Exception
  {
    EmulatorHost.enter(2, 1, 1);
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.SOFT_RIGHT);
    assertFalse(MapEditorCanvas.optionsActive);
    EmulatorHost.pickTile(1);
    // Main menu drops the tile array, so the later Enter gives zeros again, not the tile 1 set
    // here.
    EmulatorHost.press(EmulatorHost.FIRE, EmulatorHost.SOFT_LEFT, EmulatorHost.UP,
                       EmulatorHost.FIRE);
    assertTrue(MapEditorCanvas.menuActive);
    assertFalse(MapEditorCanvas.mapActive);
    assertNull(TileMap.tiles);
    EmulatorHost.enter(2, 1, 1);
    assertEquals("[0, 0]", Arrays.toString(TileMap.tiles));
  }
}
