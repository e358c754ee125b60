/*
 * Picks tools from the # strip and applies them to small maps, checking Carousel.tool and the flat
 * tile array, which lists layer 0's cells before layer 1's. The strip has six slots that wrap, and
 * pickSlot reaches its target by rights alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ToolTest
{
  @Before
  public void settingsPage() throws Exception
  {
    EmulatorHost.settingsPage();
  }

  /** Opens the strip, where the current tool's slot is highlighted, and picks slot. */
  private static void pickSlot(int slot) throws Exception
  {
    // Tools 1 and 3 both show on slot 2, and any other tool n on slot n - 1.
    int highlighted = Carousel.tool == 1 || Carousel.tool == 3 ? 2 : Carousel.tool - 1;
    EmulatorHost.press(Canvas.KEY_POUND);
    // Adding 6 keeps the count of rights non-negative: from slot 5 to slot 1 it is (1 - 5 + 6) % 6
    // = 2.
    EmulatorHost.step((slot - highlighted + 6) % 6);
    EmulatorHost.press(EmulatorHost.FIRE);
  }

  @Test
  public void toolStripWrapsPicksAndCloses() throws Exception
  {
    EmulatorHost.enter(10, 10, 1);
    pickSlot(1);
    EmulatorHost.press(EmulatorHost.SOFT_LEFT, EmulatorHost.FIRE);
    assertTrue(MapEditorCanvas.toolsActive);
    // With tool 2 on slot 1, two lefts wrap through slot 0 to slot 5, tool 6; the later runs close
    // the strip with soft right or # and keep tool 6.
    EmulatorHost.press(EmulatorHost.LEFT, EmulatorHost.LEFT, EmulatorHost.FIRE);
    assertFalse(MapEditorCanvas.toolsActive);
    assertEquals(6, Carousel.tool);
    EmulatorHost.press(Canvas.KEY_POUND, EmulatorHost.RIGHT, EmulatorHost.RIGHT,
                       EmulatorHost.SOFT_RIGHT);
    assertFalse(MapEditorCanvas.toolsActive);
    assertEquals(6, Carousel.tool);
    EmulatorHost.press(Canvas.KEY_POUND, EmulatorHost.RIGHT, EmulatorHost.RIGHT, Canvas.KEY_POUND);
    assertFalse(MapEditorCanvas.toolsActive);
    assertEquals(6, Carousel.tool);
  }

  @Test
  public void setOneTileAndPaintContinuously() throws Exception
  {
    EmulatorHost.enter(4, 1, 1);
    EmulatorHost.pickTile(1);
    pickSlot(1);
    EmulatorHost.press(EmulatorHost.FIRE);
    pickSlot(2);
    // After slot 2, each fire switches between tool 3 and tool 1: cells 1 and 2 take tile 1 while
    // tool 3 is on, and cell 3, reached after the switch back, keeps 0.
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.FIRE);
    assertEquals(3, Carousel.tool);
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.FIRE);
    assertEquals(1, Carousel.tool);
    EmulatorHost.press(EmulatorHost.RIGHT);
    assertEquals("[1, 1, 1, 0]", Arrays.toString(TileMap.tiles));
  }

  @Test
  public void replaceAndFillChangeTheCurrentLayerOnly() throws Exception
  {
    EmulatorHost.enter(3, 1, 2);
    EmulatorHost.pickTile(1);
    pickSlot(1);
    EmulatorHost.press(EmulatorHost.FIRE, EmulatorHost.RIGHT);
    EmulatorHost.pickTile(2);
    pickSlot(3);
    // Slot 3 turns every 0 on layer 0 (the tile under the cursor at cell 1) into 2; slot 4 then
    // sets the whole layer to 2, and layer 1 stays -1.
    EmulatorHost.press(EmulatorHost.FIRE);
    assertEquals("[1, 2, 2, -1, -1, -1]", Arrays.toString(TileMap.tiles));
    pickSlot(4);
    EmulatorHost.press(EmulatorHost.FIRE);
    assertEquals("[2, 2, 2, -1, -1, -1]", Arrays.toString(TileMap.tiles));
  }

  @Test
  public void floodFillStopsAtOtherTilesAndAtItsOwnTile() throws Exception
  {
    EmulatorHost.enter(3, 2, 2);
    EmulatorHost.pickTile(1);
    pickSlot(2);
    EmulatorHost.press(EmulatorHost.RIGHT, EmulatorHost.FIRE, EmulatorHost.DOWN,
                       EmulatorHost.FIRE, EmulatorHost.RIGHT);
    EmulatorHost.pickTile(2);
    pickSlot(5);
    // Tile 1 at cells 1 and 4 walls off column 2, so the fill from cell 5 reaches only cells 2 and
    // 5; the second fire finds tile 2 already there and changes nothing.
    EmulatorHost.press(EmulatorHost.FIRE);
    assertEquals("[0, 1, 2, 0, 1, 2, -1, -1, -1, -1, -1, -1]",
                 Arrays.toString(TileMap.tiles));
    EmulatorHost.press(EmulatorHost.FIRE);
    assertEquals("[0, 1, 2, 0, 1, 2, -1, -1, -1, -1, -1, -1]",
                 Arrays.toString(TileMap.tiles));
  }

  @Test
  public void floodFillCoversTheLargestMap() throws Exception
  {
    // Sizes step down from 10 and wrap past 1 to 1024.
    EmulatorHost.enter(0, 0, 1);
    assertEquals(1024 * 1024, TileMap.tiles.length);
    EmulatorHost.pickTile(1);
    pickSlot(5);
    EmulatorHost.press(EmulatorHost.FIRE);
    assertEquals(1, TileMap.tiles[1024 * 1024 - 1]);
    // Back to 1 x 1 by the same wrap, so the next test's steps stay short.
    EmulatorHost.settingsPage();
    EmulatorHost.press(EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.DOWN, EmulatorHost.RIGHT,
                       EmulatorHost.DOWN, EmulatorHost.RIGHT);
  }
}
