/**
 * Same scrolling scheme as TileMap, for a grid of tileW x tileH cells. sheetWidth and
 * sheetHeight bound the scroll, and tileW and tileH must be nonzero before any scroll.
 */
public final class Scroller {
    /**
     * The tile grid size of each sheet in columns and rows, set by ImageLoader.loadTiles from the
     * sheet's pixel size.
     */
    static short[] sheetCols;
    static short[] sheetRows;
    /**
     * One entry for each sheet, set to -1 on load. Carousel writes the current tile here at index
     * TileMap.currentLayer.
     */
    static short[] layerTiles;
    static int viewWidth;
    static int viewHeight;
    /**
     * maxOffsetX and maxOffsetY are the offsets at which the cursor sits on column 0 and row 0.
     */
    static int maxOffsetX;
    static int maxOffsetY;
    static int offsetX;
    static int offsetY;
    static int firstCol;
    static int lastCol;
    static int firstRow;
    static int lastRow;
    static int tileW;
    static int tileH;
    static int cols;
    static int rows;
    static int sheetWidth;
    static int sheetHeight;
    static int cursorCol;
    static int cursorRow;

    static void scrollBy(int deltaX, int deltaY) {
        Scroller.offsetX += deltaX;
        Scroller.offsetY += deltaY;
        // Keeps offsetX between maxOffsetX - sheetWidth + tileW and maxOffsetX. With maxOffsetX
        // 0, sheetWidth 64 and tileW 16, offsetX runs from -48 to 0 and cursorCol from 0 to 3.
        Scroller.offsetX = Scroller.offsetX > Scroller.maxOffsetX ? Scroller.maxOffsetX : (Scroller.offsetX < Scroller.maxOffsetX - Scroller.sheetWidth + Scroller.tileW ? Scroller.maxOffsetX - Scroller.sheetWidth + Scroller.tileW : Scroller.offsetX);
        Scroller.offsetY = Scroller.offsetY > Scroller.maxOffsetY ? Scroller.maxOffsetY : (Scroller.offsetY < Scroller.maxOffsetY - Scroller.sheetHeight + Scroller.tileH ? Scroller.maxOffsetY - Scroller.sheetHeight + Scroller.tileH : Scroller.offsetY);
        // firstCol to lastCol, end exclusive, are the columns in view. With tileW 16, cols 8,
        // viewWidth 64 and offsetX -32, firstCol is 2 and lastCol is 8 - (128 - 32 - 64) / 16 = 6,
        // so columns 2 to 5 are drawn.
        Scroller.firstCol = -Scroller.offsetX / Scroller.tileW;
        Scroller.firstCol = Scroller.firstCol > 0 ? Scroller.firstCol : 0;
        Scroller.lastCol = (Scroller.cols * Scroller.tileW + Scroller.offsetX - Scroller.viewWidth) / Scroller.tileW;
        Scroller.lastCol = Scroller.lastCol > 0 ? Scroller.cols - Scroller.lastCol : Scroller.cols;
        Scroller.firstRow = -Scroller.offsetY / Scroller.tileH;
        Scroller.firstRow = Scroller.firstRow > 0 ? Scroller.firstRow : 0;
        Scroller.lastRow = (Scroller.rows * Scroller.tileH + Scroller.offsetY - Scroller.viewHeight) / Scroller.tileH;
        Scroller.lastRow = Scroller.lastRow > 0 ? Scroller.rows - Scroller.lastRow : Scroller.rows;
        // The cursor is recomputed only after the clamp, so it stays on a cell inside the sheet.
        Scroller.updateCursor();
        MapEditorCanvas.repaintPending = true;
    }

    static void updateCursor() {
        // The offset moves against the cursor: each tileW that offsetX falls below maxOffsetX
        // moves the cursor one column right. With maxOffsetX 0, offsetX -32 and tileW 16,
        // cursorCol is 2.
        Scroller.cursorCol = (-Scroller.offsetX + Scroller.maxOffsetX) / Scroller.tileW;
        Scroller.cursorRow = (-Scroller.offsetY + Scroller.maxOffsetY) / Scroller.tileH;
    }

    static void handleKeys() {
        if (MapEditorCanvas.leftHeld) {
            // Left raises the offset, which moves the cursor one cell left. Only the first held
            // direction in the order left, right, up, down is handled on each call.
            Scroller.scrollBy(Scroller.tileW, 0);
        } else if (MapEditorCanvas.rightHeld) {
            Scroller.scrollBy(-Scroller.tileW, 0);
        } else if (MapEditorCanvas.upHeld) {
            Scroller.scrollBy(0, Scroller.tileH);
        } else if (MapEditorCanvas.downHeld) {
            Scroller.scrollBy(0, -Scroller.tileH);
        }
    }
}
