/*
 * Holds the edited map as one short array of layers, each mapCols x mapRows cells, together with
 * the scroll offset that places the view and the cursor cell taken from it. Each key press scrolls
 * by one tile, clamps the offset, and then recomputes the visible columns, rows and layers and the
 * cursor. In Carousel tool 3 it also paints the cell under the cursor. updateScrollRange must run
 * after the map or tile size changes, because the clamp in scrollBy reads those ranges, and
 * tileWidth and tileHeight must be nonzero.
 */
import javax.microedition.lcdui.Image;

public final class TileMap {
    static Image[][] tileImages;
    /**
     * Cell col, row of layer L is at row * mapCols + col + L * mapCols * mapRows. On a 10 x 10
     * map, layer 1, row 2, column 3 is index 123.
     */
    static short[] tiles;
    static int viewWidthPx;
    static int viewHeightPx;
    static int tileWidth;
    static int tileHeight;
    static int mapCols;
    static int mapRows;
    static int layerCount;
    static int firstCol;
    static int lastCol;
    static int firstRow;
    static int lastRow;
    static int firstLayer;
    static int lastLayer;
    static int maxX;
    static int maxY;
    static int offsetX;
    static int offsetY;
    static int previewWidth;
    static int previewHeight;
    private static int scrollRangeX;
    private static int scrollRangeY;
    static int cursorCol;
    static int cursorRow;
    static int currentTile;
    static int currentLayer;
    static int gridWidth;
    static int gridHeight;
    static boolean showAllLayers;
    static boolean showGrid;

    private static void scrollBy(int deltaX, int deltaY) {
        TileMap.offsetX += deltaX;
        TileMap.offsetY += deltaY;
        // offsetX stays between maxX - scrollRangeX + tileWidth and maxX, so the cursor can reach
        // the last column but never pass it. With maxX 0 and 10 columns of 16 px, the lower bound
        // is -144, which puts cursorCol at 9.
        TileMap.offsetX = TileMap.offsetX > TileMap.maxX ? TileMap.maxX : (TileMap.offsetX < TileMap.maxX - TileMap.scrollRangeX + TileMap.tileWidth ? TileMap.maxX - TileMap.scrollRangeX + TileMap.tileWidth : TileMap.offsetX);
        TileMap.offsetY = TileMap.offsetY > TileMap.maxY ? TileMap.maxY : (TileMap.offsetY < TileMap.maxY - TileMap.scrollRangeY + TileMap.tileHeight ? TileMap.maxY - TileMap.scrollRangeY + TileMap.tileHeight : TileMap.offsetY);
        TileMap.updateBounds();
        TileMap.updateCursor();
        // In continuous drawing mode, paint the tile the cursor moved onto.
        if (Carousel.tool == 3) {
            Carousel.setTileAtCursor();
        }
        MapEditorCanvas.repaintPending = true;
        MapEditorCanvas.redrawNeeded = true;
    }

    static void updateBounds() {
        TileMap.firstCol = -TileMap.offsetX / TileMap.tileWidth;
        TileMap.firstCol = TileMap.firstCol > 0 ? TileMap.firstCol : 0;
        TileMap.lastCol = (TileMap.mapCols * TileMap.tileWidth + TileMap.offsetX - TileMap.viewWidthPx) / TileMap.tileWidth;
        TileMap.lastCol = TileMap.lastCol > 0 ? TileMap.mapCols - TileMap.lastCol : TileMap.mapCols;
        TileMap.firstRow = -TileMap.offsetY / TileMap.tileHeight;
        TileMap.firstRow = TileMap.firstRow > 0 ? TileMap.firstRow : 0;
        TileMap.lastRow = (TileMap.mapRows * TileMap.tileHeight + TileMap.offsetY - TileMap.viewHeightPx) / TileMap.tileHeight;
        TileMap.lastRow = TileMap.lastRow > 0 ? TileMap.mapRows - TileMap.lastRow : TileMap.mapRows;
        // Only the current layer is in range unless showAllLayers is set, in which case layers 0
        // to layerCount - 1 are.
        TileMap.firstLayer = TileMap.showAllLayers ? 0 : TileMap.currentLayer;
        TileMap.lastLayer = TileMap.showAllLayers ? TileMap.layerCount : TileMap.currentLayer + 1;
    }

    static void updateScrollRange() {
        TileMap.scrollRangeX = TileMap.mapCols * TileMap.tileWidth;
        TileMap.scrollRangeY = TileMap.mapRows * TileMap.tileHeight;
    }

    private static void updateCursor() {
        // cursorCol counts the whole tiles that the offset has moved below maxX.
        TileMap.cursorCol = (-TileMap.offsetX + TileMap.maxX) / TileMap.tileWidth;
        TileMap.cursorRow = (-TileMap.offsetY + TileMap.maxY) / TileMap.tileHeight;
    }

    static int cursorIndex() {
        // The cursor is refreshed first, so the index follows the latest offset even when the
        // offset was changed outside scrollBy.
        TileMap.updateCursor();
        return TileMap.cursorRow * TileMap.mapCols + TileMap.cursorCol + TileMap.currentLayer * TileMap.mapCols * TileMap.mapRows;
    }

    static void resetScroll() {
        TileMap.offsetX = 0;
        TileMap.offsetY = 0;
        // Leaves offset at maxX, with the cursor on column 0, row 0. With tool 3 this also paints
        // that cell.
        TileMap.scrollBy(TileMap.maxX, TileMap.maxY);
    }

    static void handleKeys() {
        if (MapEditorCanvas.leftHeld) {
            // Only one direction is handled on each call, with left checked first, then right, up
            // and down.
            TileMap.scrollBy(TileMap.tileWidth, 0);
        } else if (MapEditorCanvas.rightHeld) {
            TileMap.scrollBy(-TileMap.tileWidth, 0);
        } else if (MapEditorCanvas.upHeld) {
            TileMap.scrollBy(0, TileMap.tileHeight);
        } else if (MapEditorCanvas.downHeld) {
            TileMap.scrollBy(0, -TileMap.tileHeight);
        }
    }
}
