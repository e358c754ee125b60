import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip of tool icons. tool is the active tool: 1 and 3 share a slot and toggle
 * continuous painting, 2 sets one tile, 4 replaces matching tiles, 5 fills the layer and 6 flood
 * fills.
 */
public final class Carousel {
    /**
     * slotIcons maps a slot to its icon, slotTools maps a slot to a tool, and toolSlots maps a
     * tool to its slot. These must agree: tool 4 uses slot toolSlots[4] = 3, and slotTools[3] =
     * 4.
     */
    private static byte[] slotIcons = new byte[]{0, 2, 3, 4, 5, 6};
    private static byte[] slotTools = new byte[]{2, 2, 1, 4, 5, 6};
    private static byte[] toolSlots = new byte[]{1, 2, 1, 2, 3, 4, 5};
    static Image[] images;
    private static int viewWidth;
    private static int offset;
    private static int scroll;
    private static int firstVisible;
    private static int lastVisible;
    private static int itemWidth;
    static int itemHeight;
    private static int itemCount;
    private static int mapWidth;
    private static int mapHeight;
    static int tool;
    private static int slot;
    private static boolean scrollable;

    static void init(int width, int height) {
        Carousel.viewWidth = width;
        Carousel.itemWidth = 28;
        Carousel.itemHeight = Math.max(OptionsMenu.rowHeight, 20);
        Carousel.itemCount = slotIcons.length;
        Carousel.scroll = 0;
        Carousel.offset = 0;
        // 6 slots of 28 px make a 168 px strip, so the strip scrolls in any view up to 168 px
        // wide.
        Carousel.scrollable = Carousel.viewWidth <= Carousel.itemCount * Carousel.itemWidth;
        Carousel.tool = 2;
        // With offset 0 this takes slot 0, so the strip opens with currentTile at -1 and tool still
        // 2.
        Carousel.pickSlot();
        Carousel.moveHighlight(0);
    }

    static void drawIcon(Graphics g) {
        // The 16 px tall icon is placed 8 px above mid-height, which centres it vertically.
        g.drawImage(images[tool], itemWidth / 2, itemHeight / 2 - 8, Graphics.TOP | Graphics.LEFT);
    }

    static void paint(Graphics g) {
        UiPainter.fillBox(g, Carousel.offset + Carousel.scroll, -1, itemWidth, itemHeight, 0);
        int i = 0;
        while (i < itemCount) {
            if (i >= firstVisible && i < lastVisible) {
                Image frame = images[slotIcons[i]];
                // Icons are 24 px wide, so each sits 2 px into its 28 px slot. Slot i starts at 2
                // + 28 * i before scrolling.
                int drawX = itemWidth / 2 - 12 + i * itemWidth;
                int drawY = itemHeight / 2 - 8;
                g.drawImage(frame, drawX + Carousel.scroll, drawY, Graphics.TOP | Graphics.LEFT);
            }
            ++i;
        }
    }

    // Moves the highlight, wrapping at the ends, and keeps it centred when the strip is wider than the view.
    private static void moveHighlight(int amount) {
        Carousel.offset += amount;
        // Wraps the highlight: going before slot 0 lands on the last slot (offset 140), and going
        // past the last slot lands on 0.
        Carousel.offset = Carousel.offset < 0 ? Carousel.itemCount * Carousel.itemWidth - Carousel.itemWidth : (Carousel.offset > Carousel.itemCount * Carousel.itemWidth - Carousel.itemWidth ? 0 : Carousel.offset);
        if (Carousel.scrollable) {
            // Puts the middle of the highlighted slot at the middle of the view, then keeps scroll
            // between viewWidth minus the strip width and 0. With view 120 and offset 84, scroll
            // is -38, inside the limit of -48.
            Carousel.scroll = -(Carousel.offset + Carousel.itemWidth / 2 - Carousel.viewWidth / 2);
            Carousel.scroll = Carousel.scroll > 0 ? 0 : (Carousel.scroll < Carousel.viewWidth - Carousel.itemCount * Carousel.itemWidth ? Carousel.viewWidth - Carousel.itemCount * Carousel.itemWidth : Carousel.scroll);
        }
        // Visible slots are firstVisible up to, but not including, lastVisible. paint draws only
        // those.
        Carousel.firstVisible = -Carousel.scroll / Carousel.itemWidth;
        Carousel.firstVisible = Carousel.firstVisible > 0 ? Carousel.firstVisible : 0;
        Carousel.lastVisible = (Carousel.itemCount * Carousel.itemWidth + Carousel.scroll - Carousel.viewWidth) / Carousel.itemWidth;
        Carousel.lastVisible = Carousel.lastVisible > 0 ? Carousel.itemCount - Carousel.lastVisible : Carousel.itemCount;
    }

    static void highlightTool() {
        Carousel.offset = slot = toolSlots[tool];
        Carousel.offset *= Carousel.itemWidth;
        Carousel.moveHighlight(0);
    }

    private static void pickSlot() {
        // Slot 0 keeps the current tool and sets the painted value to -1. Any other slot picks its
        // tool through slotTools.
        if ((Carousel.slot = Carousel.offset / Carousel.itemWidth) != 0) {
            Carousel.tool = slotTools[slot];
        } else {
            TileMap.currentTile = -1;
            if (Scroller.layerTiles != null) {
                Scroller.layerTiles[TileMap.currentLayer] = (short)TileMap.currentTile;
            }
        }
    }

    static void handleKey(int keyCode) {
        MapEditorCanvas.repaintPending = true;
        if (MapEditorCanvas.leftHeld) {
            Carousel.moveHighlight(-itemWidth);
        } else if (MapEditorCanvas.rightHeld) {
            Carousel.moveHighlight(itemWidth);
        } else if (keyCode != -5 && keyCode != Canvas.KEY_NUM5) {
            if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {
                MapEditorCanvas.toolsActive = false;
                MapEditorCanvas.redrawNeeded = true;
            }
        } else {
            MapEditorCanvas.toolsActive = false;
            MapEditorCanvas.redrawNeeded = true;
            Carousel.pickSlot();
        }
    }

    static void applyAction() {
        MapEditorCanvas.redrawNeeded = true;
        mapWidth = TileMap.mapCols;
        mapHeight = TileMap.mapRows;
        // With tool 1 the first press paints one tile and switches to 3, where each cursor move
        // paints. The next press returns to 1.
        if (tool == 1) {
            tool = 3;
            Carousel.setTileAtCursor();
        } else if (tool == 2) {
            Carousel.setTileAtCursor();
        } else if (tool == 3) {
            tool = 1;
        } else if (tool == 4) {
            // Replace every tile on the current layer that matches the one under the cursor.
            short targetTile = TileMap.tiles[TileMap.cursorIndex()];
            int row = 0;
            while (row < mapHeight) {
                int col = 0;
                while (col < mapWidth) {
                    // tiles is layer-major, then row-major. On a 10x10 map, layer 1, row 2, column
                    // 3 is 100 + 20 + 3 = 123.
                    int idx = row * mapWidth + col + TileMap.currentLayer * mapWidth * mapHeight;
                    if (TileMap.tiles[idx] == targetTile) {
                        TileMap.tiles[idx] = (short)TileMap.currentTile;
                    }
                    ++col;
                }
                ++row;
            }
        } else if (tool == 5) {
            // Fill the whole current layer.
            int row = 0;
            while (row < mapHeight) {
                int col = 0;
                while (col < mapWidth) {
                    int idx = row * mapWidth + col + TileMap.currentLayer * mapWidth * mapHeight;
                    TileMap.tiles[idx] = (short)TileMap.currentTile;
                    ++col;
                }
                ++row;
            }
        } else if (tool == 6) {
            short targetTile = TileMap.tiles[TileMap.cursorIndex()];
            Carousel.fillRegion(TileMap.cursorCol, TileMap.cursorRow, targetTile);
        }
    }

    static void setTileAtCursor() {
        TileMap.tiles[TileMap.cursorIndex()] = (short)TileMap.currentTile;
    }

    // Four-way flood fill over the connected area of targetTile. The cells still to visit wait
    // as col, row pairs on a stack of their own, as the call stack would overflow on a large area.
    // Each painted cell takes one pair off and puts four on, so 3 * mapWidth * mapHeight + 1
    // pairs always fit.
    private static void fillRegion(int col, int row, int targetTile) {
        int[] pending = new int[6 * mapWidth * mapHeight + 2];
        int count = 0;
        pending[count++] = col;
        pending[count++] = row;
        while (count > 0) {
            row = pending[--count];
            col = pending[--count];
            int index = row * mapWidth + col + TileMap.currentLayer * mapWidth * mapHeight;
            // The bounds test runs before the array reads, so edge cells never index outside. The
            // currentTile test ends the fill when the target already equals the painted value; without
            // it, painted cells would keep matching and the fill would never stop.
            if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight && TileMap.tiles[index] == targetTile && TileMap.tiles[index] != TileMap.currentTile) {
                TileMap.tiles[index] = (short)TileMap.currentTile;
                pending[count++] = col + 1;
                pending[count++] = row;
                pending[count++] = col - 1;
                pending[count++] = row;
                pending[count++] = col;
                pending[count++] = row + 1;
                pending[count++] = col;
                pending[count++] = row - 1;
            }
        }
    }
}
