import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader {
    /**
     * Reads tiles0.png to tiles{sheetCount-1}.png and cuts each into tileWidth x tileHeight pieces.
     * The grid size of each image in tiles goes to Scroller.sheetCols and Scroller.sheetRows.
     */
    static void loadTiles(String baseDir, int sheetCount) {
        FileConnection conn;
        Image[] originalImages;
        InputStream is = null;
        if (Scroller.sheetCols != null) {
            Scroller.sheetCols = null;
        }
        if (Scroller.sheetRows != null) {
            Scroller.sheetRows = null;
        }
        if (Scroller.layerTiles != null) {
            Scroller.layerTiles = null;
        }
        Scroller.sheetCols = new short[sheetCount];
        Scroller.sheetRows = new short[sheetCount];
        Scroller.layerTiles = new short[sheetCount];
        originalImages = new Image[sheetCount];
        TileMap.tileImages = new Image[sheetCount][1];
        conn = null;
        try {
            int i = 0;
            while (i < sheetCount) {
                // The name is baseDir + "tiles" + i + ".png" with no separator added, so baseDir
                // must end with its own separator; for i = 3 the file is tiles3.png.
                conn = (FileConnection)Connector.open(baseDir + "tiles" + i + ".png");
                is = conn.openInputStream();
                originalImages[i] = Image.createImage(is);
                is.close();
                conn.close();
                ++i;
            }
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            try {
                conn.close();
                is.close();
            }
            catch (Exception exception) {
            }
            // Without every sheet there are no tiles to cut: tileImages is left null, and the
            // callers show no map.
            TileMap.tileImages = null;
            return;
        }
        int i = 0;
        while (i < sheetCount) {
            TileMap.tileImages[i] = ImageLoader.sliceImage(originalImages[i], TileMap.tileWidth, TileMap.tileHeight);
            // Only whole tiles count. A 100 px wide image with tileWidth 16 gives 6, and the last
            // 4 px are dropped.
            Scroller.sheetCols[i] = (short)(originalImages[i].getWidth() / TileMap.tileWidth);
            Scroller.sheetRows[i] = (short)(originalImages[i].getHeight() / TileMap.tileHeight);
            // Every slot starts at -1, the same value Carousel writes as TileMap.currentTile for no
            // tile.
            Scroller.layerTiles[i] = -1;
            ++i;
        }
        i = 0;
        // Drops the references to the full-size images before the collection below.
        while (i < sheetCount) {
            originalImages[i] = null;
            ++i;
        }
        System.gc();
    }

    static void loadTools() {
        Image image = null;
        try {
            image = Image.createImage("/Graphics/tools.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The tool sheet is cut into 24x16 icons. Carousel reads indices up to 6 through tool and
        // slotIcons, so the sheet must give at least 7 icons.
        Carousel.images = ImageLoader.sliceImage(image, 24, 16);
        System.gc();
    }

    // Cuts the image into a row-major grid of sliceWidth x sliceHeight pieces.
    static Image[] sliceImage(Image originalImage, int sliceWidth, int sliceHeight) {
        int col;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        // Partial strips at the right and bottom edges are dropped. A 50x20 image cut into 24x16
        // gives 2 columns, 1 row and 2 pieces.
        int numColumns = width / sliceWidth;
        int numRows = height / sliceHeight;
        Image[] slicedImages = new Image[numColumns * numRows];
        int row = 0;
        while (row < numRows) {
            col = 0;
            while (col < numColumns) {
                slicedImages[row * numColumns + col] = Image.createImage(originalImage, col * sliceWidth, row * sliceHeight, sliceWidth, sliceHeight, Sprite.TRANS_NONE);
                ++col;
            }
            ++row;
        }
        System.gc();
        return slicedImages;
    }
}
