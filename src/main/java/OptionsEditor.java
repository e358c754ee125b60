/**
 * category selects the page, and selection the row within it.
 */
public final class OptionsEditor {
    static int menuX;
    static int menuY;
    static int category;
    static int selection;
    static int optionCount;
    static int cols;
    static int rows;
    static int speed;
    static int delay;

    static void moveSelection(int direction) {
        OptionsEditor.selection += direction;
        // Selection wraps at both ends.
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
                cols += delta;
                // A signed value limited to within mapCols - 1 of zero. For 10 columns it runs
                // from -9 to 9 and stops at the ends. Rows follow the same rule.
                cols = cols <= -TileMap.mapCols ? 1 - TileMap.mapCols : (cols >= TileMap.mapCols ? TileMap.mapCols - 1 : cols);
            } else if (selection == 1) {
                rows += delta;
                rows = rows <= -TileMap.mapRows ? 1 - TileMap.mapRows : (rows >= TileMap.mapRows ? TileMap.mapRows - 1 : rows);
            }
        } else if (category == 2) {
            if (selection == 0) {
                speed += delta;
                // Speed and delay stop at 1 and 1000 and do not wrap, unlike OptionsMenu.
                speed = speed <= 0 ? 1 : (speed > 1000 ? 1000 : speed);
            } else if (selection == 1) {
                delay += delta;
                delay = delay <= 0 ? 1 : (delay > 1000 ? 1000 : delay);
            }
        } else if (category == 3) {
            if (selection == 0) {
                TileMap.cursorIndex += delta;
                // Kept within 2 and the map width in pixels minus 1. For 10 columns of 16 px that
                // is 2..159.
                TileMap.cursorIndex = TileMap.cursorIndex < 2 ? 2 : (TileMap.cursorIndex >= TileMap.mapCols * TileMap.tileWidth ? TileMap.mapCols * TileMap.tileWidth - 1 : TileMap.cursorIndex);
            } else if (selection == 1) {
                TileMap.selectedIndex += delta;
                TileMap.selectedIndex = TileMap.selectedIndex < 2 ? 2 : (TileMap.selectedIndex >= TileMap.mapRows * TileMap.tileHeight ? TileMap.mapRows * TileMap.tileHeight - 1 : TileMap.selectedIndex);
            }
        } else if (category == 4 && selection == 0) {
            MapEditorCanvas.mapIndex += delta;
            // mapIndex wraps: below 0 gives 1000, and above 1000 gives 0.
            MapEditorCanvas.mapIndex = MapEditorCanvas.mapIndex < 0 ? 1000 : (MapEditorCanvas.mapIndex > 1000 ? 0 : MapEditorCanvas.mapIndex);
        }
    }
}
