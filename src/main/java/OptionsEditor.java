/**
 * Changes the value on the selected row of the current category with the left and right keys.
 * Category 1 sets a move offset, 2 a new map size, 3 the grid spacing and 4 the map index.
 * moveSelection wraps the row within optionCount, and handleKeys passes -1 or +1 to changeValue,
 * which limits the result and flags a repaint. category and selection decide which value changes,
 * so they must be set before keys arrive.
 */
public final class OptionsEditor {
    static int menuWidth;
    static int rowHeight;
    static int category;
    static int selection;
    static int optionCount;
    static int moveX;
    static int moveY;
    static int newCols;
    static int newRows;

    static void moveSelection(int direction) {
        OptionsEditor.selection += direction;
        // With optionCount 3, moving down from row 2 gives 0 and moving up from row 0 gives 2.
        OptionsEditor.selection = OptionsEditor.selection >= OptionsEditor.optionCount ? 0 : (OptionsEditor.selection < 0 ? OptionsEditor.optionCount - 1 : OptionsEditor.selection);
    }

    static void handleKeys() {
        if (MapEditorCanvas.leftHeld) {
            OptionsEditor.changeValue(-1);
        } else if (MapEditorCanvas.rightHeld) {
            OptionsEditor.changeValue(1);
        }
    }

    private static void changeValue(int delta) {
        MapEditorCanvas.repaintPending = true;
        if (category == 1) {
            if (selection == 0) {
                moveX += delta;
                // The move offset stays one short of the map size either way: with mapCols 10,
                // moveX runs from -9 to 9.
                moveX = moveX <= -TileMap.mapCols ? 1 - TileMap.mapCols : (moveX >= TileMap.mapCols ? TileMap.mapCols - 1 : moveX);
            } else if (selection == 1) {
                moveY += delta;
                moveY = moveY <= -TileMap.mapRows ? 1 - TileMap.mapRows : (moveY >= TileMap.mapRows ? TileMap.mapRows - 1 : moveY);
            }
        } else if (category == 2) {
            if (selection == 0) {
                newCols += delta;
                // The new sizes stop at 1 and 1000 and do not wrap, unlike OptionsMenu.
                newCols = newCols <= 0 ? 1 : (newCols > 1000 ? 1000 : newCols);
            } else if (selection == 1) {
                newRows += delta;
                newRows = newRows <= 0 ? 1 : (newRows > 1000 ? 1000 : newRows);
            }
        } else if (category == 3) {
            if (selection == 0) {
                TileMap.gridWidth += delta;
                // The spacing runs from 2 to one pixel less than the map width: with 10 columns of
                // 16 px, that is 2 to 159.
                TileMap.gridWidth = TileMap.gridWidth < 2 ? 2 : (TileMap.gridWidth >= TileMap.mapCols * TileMap.tileWidth ? TileMap.mapCols * TileMap.tileWidth - 1 : TileMap.gridWidth);
            } else if (selection == 1) {
                TileMap.gridHeight += delta;
                TileMap.gridHeight = TileMap.gridHeight < 2 ? 2 : (TileMap.gridHeight >= TileMap.mapRows * TileMap.tileHeight ? TileMap.mapRows * TileMap.tileHeight - 1 : TileMap.gridHeight);
            }
        } else if (category == 4 && selection == 0) {
            MapEditorCanvas.mapIndex += delta;
            // The map index wraps: stepping below 0 gives 1000, and stepping above 1000 gives 0.
            MapEditorCanvas.mapIndex = MapEditorCanvas.mapIndex < 0 ? 1000 : (MapEditorCanvas.mapIndex > 1000 ? 0 : MapEditorCanvas.mapIndex);
        }
    }
}
