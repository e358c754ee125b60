/*
 * Keeps the selected row of the settings menu and changes its setting with the left and right
 * keys. Row 0 is the root index, rows 1 and 2 the tile width and height, rows 3 and 4 the map
 * columns and rows, and row 5 the layer count. Every change goes through clampValue, which wraps
 * past either end, and flags a repaint.
 */
import javax.microedition.lcdui.Font;

public final class OptionsMenu {
    static Font font;
    static int screenWidth;
    static int screenHeight;
    static int selected;
    static int contentBottom;
    static int spacing;
    static int menuWidth;
    static int rowHeight;
    static int optionCount;

    static void adjustFromKeys() {
        if (MapEditorCanvas.leftHeld) {
            OptionsMenu.changeValue(-1);
        } else if (MapEditorCanvas.rightHeld) {
            OptionsMenu.changeValue(1);
        }
    }

    static void moveSelection(int direction) {
        OptionsMenu.selected += direction;
        // Wraps the same way as OptionsEditor.selection, so moving down from the last row returns
        // to row 0.
        OptionsMenu.selected = OptionsMenu.selected >= OptionsMenu.optionCount ? 0 : (OptionsMenu.selected < 0 ? OptionsMenu.optionCount - 1 : OptionsMenu.selected);
    }

    private static void changeValue(int delta) {
        MapEditorCanvas.repaintPending = true;
        if (OptionsMenu.selected == 0) {
            // With maxRootIndex 3, stepping right from 3 gives 0 and stepping left from 0 gives 3.
            MapEditorCanvas.rootIndex = OptionsMenu.clampValue(MapEditorCanvas.rootIndex + delta, 0, MapEditorCanvas.maxRootIndex);
        } else if (OptionsMenu.selected == 1) {
            TileMap.tileWidth = OptionsMenu.clampValue(TileMap.tileWidth + delta, 1, 128);
        } else if (OptionsMenu.selected == 2) {
            TileMap.tileHeight = OptionsMenu.clampValue(TileMap.tileHeight + delta, 1, 128);
        } else if (OptionsMenu.selected == 3) {
            TileMap.mapCols = OptionsMenu.clampValue(TileMap.mapCols + delta, 1, 1024);
        } else if (OptionsMenu.selected == 4) {
            TileMap.mapRows = OptionsMenu.clampValue(TileMap.mapRows + delta, 1, 1024);
        } else if (OptionsMenu.selected == 5) {
            // The layer count wraps within 1 to 9: stepping right from 9 gives 1.
            TileMap.layerCount = OptionsMenu.clampValue(TileMap.layerCount + delta, 1, 9);
        }
    }

    // Wraps around: below min gives max, above max gives min.
    private static int clampValue(int value, int min, int max) {
        if (value < min) {
            return max;
        }
        return (value > max ? min : value);
    }
}
