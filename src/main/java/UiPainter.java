import javax.microedition.lcdui.Graphics;

public final class UiPainter
{
  private static int[] palette =
  {
    0xAFAFAF // style 0 fill
    ,
    0x646464 // style 0 border
    ,
    0xE1E1E1 // style 1 fill
    ,
    0x9D9D9D // style 1 border
    ,
    0x7D7D7D // style 2 fill
    ,
    0x323232 // style 2 border
  };
  private static int panelWidth;      // screen width
  private static int layerLabelWidth; // label block for the layer info box
  private static int rowHeight;       // height of one HUD row
  private static int barHeight;       // top and bottom bar height
  private static int statusY;         // y position of the bottom bar
  private static int statusGap;       // gap between top bar and first HUD row

  static void layout(int w, int h)
  {
    panelWidth = w;
    layerLabelWidth = OptionsMenu.font.stringWidth("Layer: 100");
    rowHeight = OptionsMenu.rowHeight;
    barHeight = Carousel.itemHeight;
    // The bottom bar sits three pixels below contentBottom, under the options menu.
    statusY = OptionsMenu.contentBottom + 3;
    statusGap = 3;
  }

  static void fillBox(Graphics g, int x, int y, int w, int h, int style)
  {
    // style n uses palette[2n] as fill and palette[2n+1] as border. Style 2 uses entries 4 and 5.
    g.setColor(palette[style << 1]);
    g.fillRect(x, y, w, h);
    g.setColor(palette[(style << 1) + 1]);
    // The border is drawn one pixel outside the filled area.
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
  }

  /**
   * Four nested rectangles around a w x h cell. They are brightest next to the cell and darker
   * outward.
   */
  static void drawFrame(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(0xCFCFCF);
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
    g.setColor(0xAFAFAF);
    g.drawRect(x - 2, y - 2, w + 3, h + 3);
    g.setColor(0x8F8F8F);
    g.drawRect(x - 3, y - 3, w + 5, h + 5);
    g.setColor(0x6F6F6F);
    g.drawRect(x - 4, y - 4, w + 7, h + 7);
  }

  /**
   * middle is drawn centred in the top bar; left and right are drawn at the ends of the bottom
   * bar.
   */
  static void drawTitleBar(Graphics g, String middle, String left,
                              String right)
  {
    fillBox(g, -1, -1, panelWidth + 2, barHeight, 2);
    fillBox(g, -1, statusY, panelWidth + 2, barHeight, 2);
    g.setFont(OptionsMenu.font);
    g.setColor(0xFFFFFF);
    g.drawString(middle, panelWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
    g.drawString(left, 1, statusY, Graphics.TOP | Graphics.LEFT);
    g.drawString(right, panelWidth - 1, statusY, Graphics.TOP | Graphics.RIGHT);
  }

  static void drawStatus(Graphics g)
  {
    // The three rows start just under the top bar: X, Y and current layer.
    int top = barHeight + statusGap + 1;
    fillBox(g, 0, top, layerLabelWidth, rowHeight * 3, 0);
    g.setFont(OptionsMenu.font);
    g.setColor(0x000000);
    g.drawString("X: " + TileMap.cursorCol, 1, top, Graphics.TOP | Graphics.LEFT);
    g.drawString("Y: " + TileMap.cursorRow, 1, top + rowHeight, Graphics.TOP | Graphics.LEFT);
    g.drawString("Layer: " + TileMap.currentLayer, 1, top + (rowHeight << 1),
                 Graphics.TOP | Graphics.LEFT);
  }

  static void drawMessage(Graphics g, String text)
  {
    g.setFont(OptionsMenu.font);
    g.setColor(0xFFFFFF);
    g.drawString(text, panelWidth / 2, OptionsMenu.contentBottom,
                    Graphics.HCENTER | Graphics.TOP);
  }

  static void applyBackground()
  {
    MapEditorCanvas.backgroundColor = 0x919191;
  }
}
