import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** On a screen narrower than the strip, the strip scrolls and fire still picks the highlighted slot. */
public class NarrowToolStripTest
{
  @Test
  public void firePicksTheHighlightedSlot() throws Exception
  {
    EmulatorHost.start("--resizableDevice", "128", "160");
    assertEquals(128, MapEditorCanvas.screenWidth);
    EmulatorHost.enter(10, 10, 1);
    EmulatorHost.press(Canvas.KEY_POUND, EmulatorHost.RIGHT, EmulatorHost.RIGHT, EmulatorHost.FIRE);
    assertEquals(4, Carousel.tool);
    EmulatorHost.press(EmulatorHost.SOFT_RIGHT, EmulatorHost.RIGHT, EmulatorHost.FIRE);
    assertEquals(1, TileMap.currentTile);
    EmulatorHost.press(Canvas.KEY_POUND, EmulatorHost.LEFT, EmulatorHost.LEFT, EmulatorHost.LEFT,
                       EmulatorHost.LEFT);
    // The highlight stays in view after a wrap either way: on slot 5, then on slot 0.
    assertEquals(0xAFAFAF, EmulatorHost.pixel(128 - 14, Carousel.itemHeight / 2));
    EmulatorHost.press(EmulatorHost.RIGHT);
    assertEquals(0xAFAFAF, EmulatorHost.pixel(14, Carousel.itemHeight / 2));
    EmulatorHost.press(EmulatorHost.FIRE);
    assertEquals(-1, TileMap.currentTile);
    assertEquals(-1, Scroller.layerTiles[0]);
    assertEquals(4, Carousel.tool);
  }
}
