/*
 * Runs a tile map editor on a full-screen canvas, with its modes kept in static flags: a settings
 * menu, a map view with an options overlay or a tool carousel, and a tile sheet picker. keyPressed
 * carries out one-shot actions for the active mode and sets repaintPending. A background thread in
 * run polls the held-key handlers, asks for repaints about thirty times a second, and does the map
 * loads and saves that keys request through loadRequested and saveRequested. A map file holds
 * three ints (columns, rows, layers) and then one short per cell, in the same layer-major order as
 * TileMap.tiles: cell (row, col, layer) sits at row * mapCols + col + layer * mapCols * mapRows.
 * paint chooses what to draw from the same flags, and the constructor finishes the font and layout
 * set-up before it starts the loop thread.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MapEditorCanvas extends Canvas
        implements Runnable
{
  static final String[] rootPaths =
  {
    "file:///e:/"
  , "file:///c:/"
  , "file:///m:/"
  };
  // State
  // -----------------------------------------------------------------------------
  private volatile Thread loopThread;
  /**
   * run keeps looping while this is true; the constructor sets it before it starts the thread.
   */
  private boolean running;
  // Input
  // -----------------------------------------------------------------------------
  private int lastKeyCode;
  // Display
  // -----------------------------------------------------------------------------
  static int screenWidth;
  /**
   * Both sizes are read after setFullScreenMode(true), so they describe the whole display.
   */
  static int screenHeight;
  /**
   * Set by UiPainter.applyBackground; paint fills the screen with it whenever it clears.
   */
  static int backgroundColor;
  // Resources
  // -----------------------------------------------------------------------------
  static int mapIndex;
  /**
   * Cycled by key 0 as 0, 1, 2, 3 and back to 0; at 3, run asks for a full redraw on every frame.
   */
  static int hudMode;
  /**
   * Picks the entry of rootPaths used for map files and for the tile sheets.
   */
  static int rootIndex;
  /**
   * Highest valid rootIndex, set in the constructor to rootPaths.length - 1, which is 2.
   */
  static int maxRootIndex;
  // Flags
  // -----------------------------------------------------------------------------
  static boolean loadRequested;
  /**
   * Load and save happen on the loop thread rather than in keyPressed; the key handler clears
   * mapActive when it sets either flag, so paint shows only a message while the work runs.
   */
  static boolean saveRequested;
  /**
   * run calls repaint() once for each time this is set, then clears it.
   */
  static boolean repaintPending;
  /**
   * paint and keyPressed test the modes in the same order: map, tile sheet, load or save, then
   * settings menu. Options and tools are sub-states inside map mode.
   */
  static boolean mapActive;
  /**
   * The settings page; it is the first mode after the constructor.
   */
  static boolean menuActive;
  /**
   * Options overlay on the map; OptionsEditor.category selects which list it shows.
   */
  static boolean optionsActive;
  /**
   * Tile sheet picker for the current layer.
   */
  static boolean tilesetActive;
  /**
   * Tool carousel drawn over the map.
   */
  static boolean toolsActive;
  /**
   * Tiles, grid, map border and cursor frame are drawn only when this is set; paint clears it at
   * the end of the map branch.
   */
  static boolean redrawNeeded;
  /**
   * The four held flags are written only by setKeyState, from the game action of each key.
   */
  static boolean leftHeld;
  static boolean rightHeld;
  static boolean upHeld;
  static boolean downHeld;
  // -----------------------------------------------------------------------------
  // Main loop
  // -----------------------------------------------------------------------------

  public final void run()
  {
    while (running)
    {
      // Start time of this pass, used to pad the frame to 33 ms.
      long startTime = System.currentTimeMillis();

      // Handle input based on the active UI state
      if (mapActive)
      {
        // Held keys move the map only when no overlay is open; with the tool carousel open,
        // nothing is polled here.
        if (!optionsActive && !toolsActive)
        {
          TileMap.handleKeys();
        }
        else if (optionsActive)
        {
          OptionsEditor.handleKeys();
        }
      }
      else if (tilesetActive)
      {
        Scroller.handleKeys();
      }
      else if (menuActive)
      {
        OptionsMenu.adjustFromKeys();
      }

      // Perform update logic
      if (hudMode == 3)
      {
        // HUD mode 3 forces a full map repaint on every pass, not only after a key press.
        repaintPending = true;
        redrawNeeded = true;
      }

      // Request a repaint if needed
      if (repaintPending)
      {
        // The flag is cleared at once, so later passes repaint only when something sets it again.
        repaint();
        repaintPending = false;
      }

      // Manage the game loop timing
      long elapsedTime = System.currentTimeMillis() - startTime;
      // For example, a pass that took 10 ms sleeps 23 ms; a pass of 33 ms or more does not sleep
      // at all.
      if (elapsedTime < 33) // Cap at ~30 FPS
      {
        try
        {
          Thread.sleep(33 - elapsedTime);
        }
        catch (InterruptedException e)
        {
          // An interrupted sleep is only logged, and the loop carries on.
          System.out.println(e.toString());
        }
      }

      // The repaint asked for earlier in this pass comes before the blocking file work, so the
      // Loading message is requested first.
      if (loadRequested)
      {
        // Build the file path.
        String fullPath = rootPaths[rootIndex] + "Levels/Map " + mapIndex;
        // When the file is missing or too short, no tile data is read, and the previous map and
        // dimensions remain.
        boolean fileExists = true;
        // Try to load the map file.
        try
        {
          FileHandles.file = (FileConnection)
          Connector.open(fullPath);
          // A missing file, or one too short for its twelve-byte header, leaves the current map
          // data as it is.
          if (!FileHandles.file.exists() || FileHandles.file.fileSize() < 12)
          {
            fileExists = false;
          }
          if (fileExists)
          {
            // File exists, so let's parse it.
            TileMap.tiles = null;
            // The stream and the connection are kept in FileHandles so the error path below can
            // close them.
            FileHandles.inStream = FileHandles.file.openDataInputStream();
            // Read map dimensions
            TileMap.mapCols = FileHandles.inStream.readInt();
            TileMap.mapRows = FileHandles.inStream.readInt();
            // These three ints are the twelve-byte header written by the save path below.
            TileMap.layerCount = FileHandles.inStream.readInt();
            // Read tile data
            int totalTiles = TileMap.mapCols * TileMap.mapRows * TileMap.layerCount;
            // For example, 20 columns, 15 rows and 2 layers give 600 shorts, 1200 bytes after the
            // header.
            TileMap.tiles = new short[totalTiles];
            for (int i = 0; i < totalTiles; i++)
            {
              // Each cell is a big-endian short read in index order, matching the save loop.
              TileMap.tiles[i] = FileHandles.inStream.readShort();
            }
            FileHandles.inStream.close();
          }
          FileHandles.file.close();
        }
        catch (Exception error)
        {
          // The stack trace is printed and the flow goes on to the reset steps below. Both closes
          // share one try, so an exception from the first skips the second.
          error.printStackTrace();
          try
          {
            FileHandles.file.close();
            FileHandles.inStream.close();
          }
          catch (Exception closeError)
          {
          }
        }
        // A map with another layer count than the sheets in memory needs a sheet for each layer.
        if (TileMap.tileImages.length != TileMap.layerCount)
        {
          // The sheets are reloaded from the same root, one for each layer in the loaded map.
          ImageLoader.loadTiles(rootPaths[rootIndex], TileMap.layerCount);
        }
        // Reset editor state for the new map.
        TileMap.currentLayer = 0;
        // Layer, tile and menu selection are reset because the old indices may not fit the new
        // map.
        TileMap.currentTile = 0;
        OptionsEditor.selection = 0;
        // Both scroll calls come after the dimensions are read, as in the resize path.
        TileMap.updateScrollRange();
        TileMap.resetScroll();
        // Without those sheets the map can't be shown: it is dropped, and the settings page
        // shows, where Enter waits for the sheets.
        if (TileMap.tileImages == null)
        {
          TileMap.tiles = null;
          menuActive = true;
        }
        else
        {
          // This branch is also taken when the file was missing, returning to the map already in
          // memory.
          mapActive = true;
        }
        // The flag is cleared last, so paint keeps showing the Loading message until the work is
        // done.
        loadRequested = false;
      }
      else
      {
        // A save runs only on a pass with no load pending, so the two never run in the same pass.
        if (saveRequested)
        {
          // Make sure the "Levels" directory exists.
          String levelsPath = rootPaths[rootIndex] + "Levels";
          try
          {
            // The Levels directory is created first so that the map file below can be created
            // inside it.
            FileHandles.file = (FileConnection)
            Connector.open(levelsPath);
            if (!FileHandles.file.exists())
            {
              FileHandles.file.mkdir();
            }
            FileHandles.file.close();
          }
          catch (IOException error)
          {
            // Ignored, once the connection is closed.
            try
            {
              FileHandles.file.close();
            }
            catch (Exception closeError)
            {
            }
          }
          // Build the full path for the map file.
          String savePath = rootPaths[rootIndex] + "Levels/Map " + mapIndex;
          // Open the file (overwrite if it exists).
          try
          {
            FileHandles.file = (FileConnection)
            Connector.open(savePath);
            // Deleting first means the new data cannot be followed by leftover bytes of a longer
            // old file.
            if (FileHandles.file.exists())
            {
              FileHandles.file.delete();
            }
            // After the delete, or for a new map, the file does not exist, so it is created here.
            if (!FileHandles.file.exists())
            {
              FileHandles.file.create();
            }
            FileHandles.outStream = FileHandles.file.openDataOutputStream();
            // Write the map header (dimensions and layer count).
            FileHandles.outStream.writeInt(TileMap.mapCols);
            FileHandles.outStream.writeInt(TileMap.mapRows);
            FileHandles.outStream.writeInt(TileMap.layerCount);
            // Write the tile data.
            for (int i = 0; i < TileMap.mapCols * TileMap.mapRows
                            * TileMap.layerCount; i++)
            {
              // The data goes in the same layout the load reads: 10 × 8 × 3 cells give 240 shorts,
              // or 12 + 480 = 492 bytes.
              FileHandles.outStream.writeShort(TileMap.tiles[i]);
            }
            // Close the stream and the connection.
            FileHandles.outStream.flush();
            FileHandles.outStream.close();
            FileHandles.file.close();
          }
          catch (Exception error)
          {
            // As with loading, a failure only prints the trace; the editor still returns to the
            // map below.
            error.printStackTrace();
            try
            {
              FileHandles.file.close();
              FileHandles.outStream.close();
            }
            catch (Exception closeError)
            {
            }
          }
          // Reset state and return to the map view.
          OptionsEditor.selection = 0;
          // The screen showed the Saving message, so the whole map must be drawn again.
          redrawNeeded = true;
          mapActive = true;
          saveRequested = false;
        }
      }
    }
  }

  // -----------------------------------------------------------------------------
  // Painting
  // -----------------------------------------------------------------------------

  protected final void paint(Graphics graphics)
  {
    // The screen is cleared only in these states; in map mode with no redraw pending, the old map
    // picture stays and only the overlays are drawn again on top.
    if (menuActive || tilesetActive || redrawNeeded || loadRequested
        || saveRequested)
    {
      graphics.setColor(backgroundColor);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    if (mapActive)
    {
      if (redrawNeeded)
      {
        int tileIndex = 0;
        // Only the visible window held in TileMap's first and last bounds is drawn; the last bound
        // is exclusive. Layers are drawn in ascending order, so higher layers cover lower ones.
        for (int layer = TileMap.firstLayer; layer < TileMap.lastLayer;
            layer++)
        {
          for (int row = TileMap.firstRow; row < TileMap.lastRow; row++)
          {
            for (int col = TileMap.firstCol; col < TileMap.lastCol; col++)
            {
              // Layer-major index: with mapCols 20 and mapRows 15, layer 1, row 2, col 3 is 2 * 20
              // + 3 + 1 * 300 = 343. Negative cells are left undrawn.
              if ((tileIndex = TileMap.tiles[row
                                             * TileMap.mapCols + col + layer
                                             * TileMap.mapCols * TileMap.mapRows]) >= 0)
              {
                // The stored value picks an image from that layer's own sheet; the screen position
                // is the cell position plus the scroll offset.
                graphics.drawImage(
                TileMap.tileImages[layer][tileIndex], col * TileMap.tileWidth
                                                      + TileMap.offsetX, row * TileMap.tileHeight + TileMap.offsetY,
                Graphics.TOP | Graphics.LEFT);
              }
            }
          }
        }

        if (TileMap.showGrid)
        {
          int mapPixelWidth = TileMap.mapCols * TileMap.tileWidth;
          int mapPixelHeight = TileMap.mapRows * TileMap.tileHeight;
          // Number of grid lines each way, e.g. a 320 px wide map with a 16 px grid gives 20.
          int cols = mapPixelWidth / TileMap.gridWidth;
          int rows = mapPixelHeight / TileMap.gridHeight;
          int startX = 0;
          int endX = 0;
          graphics.setColor(0xDFDFDF);
          for (int i = 0; i < rows; i++)
          {
            // Line i sits at the bottom edge of grid row i, (i + 1) * gridHeight, so none is drawn
            // on the top edge where the border already lies; lines off screen are skipped.
            int lineY = i * TileMap.gridHeight + TileMap.gridHeight
                        + TileMap.offsetY;
            if (lineY >= 0 && lineY < screenHeight)
            {
              graphics.drawLine(TileMap.offsetX, lineY,
                                    TileMap.offsetX + mapPixelWidth, lineY);
            }
          }
          for (int i = 0; i < cols; i++)
          {
            // Columns use the same rule: line i sits at (i + 1) * gridWidth + offsetX.
            int lineX = i * TileMap.gridWidth + TileMap.gridWidth
                        + TileMap.offsetX;
            if (lineX >= 0 && lineX < screenWidth)
            {
              graphics.drawLine(lineX, TileMap.offsetY, lineX,
                                    TileMap.offsetY + mapPixelHeight);
            }
          }
        }

        // The border is drawn one pixel outside the map on every side, so it never covers a tile;
        // the lines below are the top, bottom, left and right edges.
        graphics.setColor(0xCFCFCF);
        graphics.drawLine(TileMap.offsetX - 1, TileMap.offsetY - 1,
                          TileMap.offsetX + TileMap.tileWidth * TileMap.mapCols,
                          TileMap.offsetY - 1);
        graphics.drawLine(TileMap.offsetX - 1,
                          TileMap.offsetY + TileMap.tileHeight * TileMap.mapRows,
                          TileMap.offsetX + TileMap.tileWidth * TileMap.mapCols,
                          TileMap.offsetY + TileMap.tileHeight * TileMap.mapRows);
        graphics.drawLine(TileMap.offsetX - 1, TileMap.offsetY - 1,
                          TileMap.offsetX - 1,
                          TileMap.offsetY + TileMap.tileHeight * TileMap.mapRows);
        graphics.drawLine(TileMap.offsetX + TileMap.mapCols
                                * TileMap.tileWidth, TileMap.offsetY - 1, TileMap.offsetX
                          + TileMap.mapCols * TileMap.tileWidth, TileMap.offsetY
                          + TileMap.tileHeight * TileMap.mapRows);

        // hudMode runs 0-3. Each higher mode hides more of the HUD: title bar below 1, status
        // below 2, cursor frame and tile preview below 3.
        if (hudMode <= 2)
        {
          // The cursor frame sits at the fixed screen position maxX, maxY set on Enter, and it is
          // drawn only along with the tiles.
          UiPainter.drawFrame(graphics, TileMap.maxX, TileMap.maxY,
                              TileMap.tileWidth, TileMap.tileHeight);
        }
      }

      // The bars and panels below are drawn on every map paint, even when the tiles are not.
      if (hudMode == 0)
      {
        UiPainter.drawTitleBar(graphics, " ", "Options", "Tiles");
      }

      if (hudMode <= 1)
      {
        UiPainter.drawStatus(graphics);
      }

      if (hudMode <= 2)
      {
        // previewWidth and previewHeight are tile size + 4, set on Enter. The preview tile is
        // therefore inset (4)/2 = 2 pixels inside the box.
        UiPainter.fillBox(graphics, TileMap.viewWidthPx
                                    - TileMap.previewWidth + 1, OptionsMenu.contentBottom
                          - TileMap.previewHeight - 1, TileMap.previewWidth,
                          TileMap.previewHeight, 0);
        // A negative current tile stands for an empty cell, so no preview image is drawn.
        if (TileMap.currentTile >= 0)
        {
          // For example, 16 px tiles in a 20 px preview are placed (20 - 16) / 2 = 2 pixels in,
          // plus the one-pixel shift of the box.
          graphics.drawImage(TileMap.tileImages[TileMap.currentLayer][TileMap.currentTile],
                                    TileMap.viewWidthPx - TileMap.previewWidth
                                    + (TileMap.previewWidth - TileMap.tileWidth) / 2
                                    + 1, OptionsMenu.contentBottom - TileMap.previewHeight
                                    + (TileMap.previewHeight - TileMap.tileHeight) / 2
                                    - 1, Graphics.TOP | Graphics.LEFT);
        }
        Carousel.drawIcon(graphics);
      }

      // The tool carousel takes the place of the options menu while it is open.
      if (toolsActive)
      {
        UiPainter.drawTitleBar(graphics, " ", " ", "Cancel");
        Carousel.paint(graphics);
      }
      else
      {
        if (optionsActive)
        {
          if (hudMode == 0)
          {
            UiPainter.drawTitleBar(graphics, " ", " ", "Cancel");
          }
          // The row order here must match the selection numbers tested in keyPressed. In category
          // 0, Grid is row 1 but opens category 3, Move Map opens 1, Resize Map opens 2 and File
          // opens 4.
          String[][] optionSets =
          {
            {
              "Tools", "Grid", "Move Map", "Resize Map", "File", "Main Menu"
            },
            {
              "Move X " + OptionsEditor.moveX, "Move Y " + OptionsEditor.moveY,
              "Ok", "Back"
            },
            {
              "Map width " + OptionsEditor.newCols, "Map height " + OptionsEditor.newRows,
              "Ok", "Back"
            },
            {
              "Grid width " + TileMap.gridWidth, "Grid height " + TileMap.gridHeight,
              "Grid " + TileMap.showGrid, "Ok", "Back"
            },
            {
              "Map " + mapIndex, "Load Map", "Save Map", "Back"
            }
          };
          // The count is refreshed on every paint from the shown list, e.g. 6 rows for category 0
          // and 4 for the move list.
          OptionsEditor.optionCount = optionSets[OptionsEditor.category].length;
          // The menu is anchored so its last row ends three pixels above contentBottom, just
          // over the bottom bar.
          int menuTop = OptionsMenu.contentBottom
                        - OptionsEditor.rowHeight * OptionsEditor.optionCount - 3;
          UiPainter.fillBox(graphics, 0, menuTop, OptionsEditor.menuWidth,
                            OptionsEditor.rowHeight * OptionsEditor.optionCount, 0);
          // The highlighted row uses box style 2, and its text is drawn in white below.
          UiPainter.fillBox(graphics, 0, menuTop + OptionsEditor.selection
                            * OptionsEditor.rowHeight, OptionsEditor.menuWidth,
                            OptionsEditor.rowHeight, 2);
          graphics.setFont(OptionsMenu.font);
          for (int i = 0; i < OptionsEditor.optionCount; ++i)
          {
            graphics.setColor(OptionsEditor.selection == i ? 0xFFFFFF
                                                           : 0x000000);
            graphics.drawString(optionSets[OptionsEditor.category][i], 1,
                                menuTop + i * OptionsEditor.rowHeight, Graphics.TOP | Graphics.LEFT);
          }
        }
      }

      // Until the next change, later paints draw only the overlays over the old map picture.
      redrawNeeded = false;
      return;
    }
    else
    {
      if (tilesetActive)
      {
        int tileIndex = 0;
        for (int row = Scroller.firstRow; row < Scroller.lastRow; row++)
        {
          for (int col = Scroller.firstCol; col < Scroller.lastCol; col++)
          {
            // Sheet index in row-major order: with 8 columns, row 2, col 3 is 19. This matches how
            // the picker splits currentTile into a column and a row.
            tileIndex = row * Scroller.cols + col;
            graphics.drawImage(
            TileMap.tileImages[TileMap.currentLayer][tileIndex], col
                                                                 * Scroller.tileW + Scroller.offsetX, row
                                                                 * Scroller.tileH + Scroller.offsetY, Graphics.TOP | Graphics.LEFT);
          }
        }

        graphics.setColor(0x323232);
        // A border one pixel outside the whole sheet.
        graphics.drawRect(Scroller.offsetX - 1, Scroller.offsetY - 1,
                          Scroller.sheetWidth + 1, Scroller.sheetHeight + 1);
        // The picker frame stays at the centre position computed when the picker opened.
        UiPainter.drawFrame(graphics, Scroller.maxOffsetX,
                            Scroller.maxOffsetY, Scroller.tileW, Scroller.tileH);
        UiPainter.drawTitleBar(graphics, "Tileset " + TileMap.currentLayer,
                               " ", "Cancel");
        return;
      }
      else
      {
        if (loadRequested)
        {
          UiPainter.drawMessage(graphics, "Loading");
          return;
        }
        else
        {
          if (saveRequested)
          {
            UiPainter.drawMessage(graphics, "Saving...");
            return;
          }
          else
          {
            if (menuActive)
            {
              // The row order matches OptionsMenu.selected in keyPressed: row 6 is Enter and row 7
              // is Exit.
              String[] menuOptions =
              {
                "Path " + rootPaths[rootIndex],
                "Tile Width " + TileMap.tileWidth,
                "Tile Height " + TileMap.tileHeight,
                "Map Width " + TileMap.mapCols,
                "Map Height " + TileMap.mapRows,
                "Layers " + TileMap.layerCount, "Enter", "Exit"
              };
              OptionsMenu.optionCount = menuOptions.length;
              int centreX = OptionsMenu.screenWidth / 2;
              // The menu is centred on the screen.
              int menuTop = OptionsMenu.screenHeight / 2
                          - OptionsMenu.spacing * OptionsMenu.optionCount / 2;
              UiPainter.fillBox(graphics, centreX
                                              - OptionsMenu.menuWidth / 2, menuTop, OptionsMenu.menuWidth,
              OptionsMenu.spacing * OptionsMenu.optionCount, 0);
              UiPainter.fillBox(graphics, centreX
                                              - OptionsMenu.menuWidth / 2, menuTop
                                                                       + OptionsMenu.selected * OptionsMenu.spacing,
              OptionsMenu.menuWidth, OptionsMenu.spacing, 2);
              graphics.setFont(OptionsMenu.font);
              for (int i = 0; i < OptionsMenu.optionCount; ++i)
              {
                graphics.setColor(OptionsMenu.selected == i ? 0xFFFFFF
                                                            : 0x000000);
                graphics.drawString(menuOptions[i], centreX, menuTop
                                                           + i * OptionsMenu.spacing, Graphics.HCENTER | Graphics.TOP);
              }
              // The top bar is drawn one pixel past each side so that its border falls off screen.
              UiPainter.fillBox(graphics, -1, -1, OptionsMenu.screenWidth + 2,
                                Carousel.itemHeight, 2);
              graphics.setColor(0xFFFFFF);
              graphics.drawString("Path " + rootPaths[rootIndex]
                                      + "tiles0.png", OptionsMenu.screenWidth / 2, 0,
                                      Graphics.HCENTER | Graphics.TOP);
                    return;
                    }
                }
            }
        }
    }
  }

    /**
     * The canvas has become visible again, so a repaint is requested; in map mode it is a full
     * redraw, since the tiles are drawn only when redrawNeeded is set.
     */
    protected final void showNotify()
    {
        repaintPending = true;
        if (mapActive)
        {
            redrawNeeded = true;
        }
    }

  // -----------------------------------------------------------------------------
  // Input handling
  // -----------------------------------------------------------------------------

  protected final void keyPressed(int keyCode)
  {
    lastKeyCode = keyCode;
    // Each press counts as held only while this handler runs, so the handleKeys calls below see
    // the direction once; the matching clear is at the end. Between presses, only keyRepeated
    // keeps a direction held for run.
    setKeyState(keyCode, true);
    if (mapActive)
    {
      if (toolsActive)
      {
        Carousel.handleKey(lastKeyCode);
      }
      else
      {
        if (optionsActive)
        {
          // Held keys are applied before the switch; KEY_NUM2 or -1 and KEY_NUM8 or -2 move the
          // highlight by one row.
          OptionsEditor.handleKeys();
          repaintPending = true;
          switch (lastKeyCode)
          {
          case KEY_NUM2:
          case -1:
            OptionsEditor.moveSelection(-1);
            break;
          case KEY_NUM8:
          case -2:
            OptionsEditor.moveSelection(1);
            break;
          case KEY_NUM5:
          case -5:
            // Each row of category 0 either opens the tools or switches to a sub-list with its
            // selection reset to 0; the numbers here follow the row order in paint.
            if (OptionsEditor.category == 0)
            {
              if (OptionsEditor.selection == 0)
              {
                // Leaving options for the tools needs a full redraw, so the menu box is drawn
                // over.
                toolsActive = true;
                optionsActive = false;
                redrawNeeded = true;
                Carousel.highlightTool();
              }
              else if (OptionsEditor.selection == 1)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 3;
                repaintPending = true;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 2)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 1;
                repaintPending = true;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 3)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 2;
                repaintPending = true;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 4)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 4;
                repaintPending = true;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 5)
              {
                // Release the map and its images, then return to the main menu.
                OptionsEditor.selection = 0;
                OptionsMenu.selected = 0;
                mapIndex = 0;
                // Each sheet image is dropped, and the tile array too, before System.gc(), so
                // their memory can be reclaimed before the menu is shown.
                for (int layer = 0; layer < TileMap.layerCount; layer++)
                {
                  for (int tile = 0; tile < TileMap.tileImages[layer].length; tile++)
                  {
                    TileMap.tileImages[layer][tile] = null;
                  }
                }
                TileMap.tiles = null;
                System.gc();
                optionsActive = false;
                mapActive = false;
                menuActive = true;
                UiPainter.applyBackground();
              }
            }
            else if (OptionsEditor.category == 1)
            {
              if (OptionsEditor.selection == 2)
              {
                // Shift the current layer by the entered offsets; other layers are copied unchanged.
                int mapCols = TileMap.mapCols;
                // Local copies of the dimensions keep the index arithmetic below short.
                int mapRows = TileMap.mapRows;
                int layers = TileMap.layerCount;
                // The negated values stay in OptionsEditor.moveX and moveY after the move. Key -6
                // resets both to 0 before the menu is used again.
                OptionsEditor.moveX = -OptionsEditor.moveX;
                OptionsEditor.moveY = -OptionsEditor.moveY;
                // The new array has the same size as the old one, since moving never changes the
                // dimensions.
                short[] moved = new short[TileMap.tiles.length];
                for (int layer = 0; layer < layers; layer++)
                {
                  for (int row = 0; row < mapRows; row++)
                  {
                    for (int col = 0; col < mapCols; col++)
                    {
                      int dst = row * mapCols + col + layer * mapCols * mapRows;
                      // Each target cell reads the cell moveX and moveY away after the negation,
                      // so the content moves by the values entered. With moveX entered as 2 (now
                      // -2), target col 5 reads col 3, and cols 0 and 1 stay empty.
                      int src = (row + OptionsEditor.moveY) * mapCols + col + OptionsEditor.moveX;
                      // A cell is empty unless the step below fills it.
                      moved[dst] = -1;
                      // Only the current layer is moved; the other layers keep their cells at the
                      // same index.
                      if (layer == TileMap.currentLayer)
                      {
                        // The source cell is read only when it lies inside the map, so no index
                        // from outside the layer is used.
                        if (col + OptionsEditor.moveX >= 0 && row + OptionsEditor.moveY >= 0
                            && col + OptionsEditor.moveX < mapCols && row + OptionsEditor.moveY < mapRows)
                        {
                          // src covers only row and column, so the layer offset is added here.
                          moved[dst] = TileMap.tiles[src + layer * mapCols * mapRows];
                        }
                      }
                      else
                      {
                        moved[dst] = TileMap.tiles[dst];
                      }
                    }
                  }
                }
                // The moved cells are copied into a fresh array that replaces the old one.
                TileMap.tiles = null;
                TileMap.tiles = new short[mapCols * mapRows * layers];
                for (int i = 0; i < mapCols * mapRows * layers; i++)
                {
                  TileMap.tiles[i] = moved[i];
                }
                // The options close; the scroll range is left alone because the size has not
                // changed.
                OptionsEditor.selection = 0;
                optionsActive = false;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 3)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 0;
              }
            }
            else if (OptionsEditor.category == 2)
            {
              if (OptionsEditor.selection == 2)
              {
                // Copy the overlapping part into a map of the new size; new cells are empty.
                int oldCols = TileMap.mapCols;
                int oldRows = TileMap.mapRows;
                int layers = TileMap.layerCount;
                // Target and source indices each use their own column and row counts, so rows
                // don't shear when the width changes.
                short[] resized = new short[OptionsEditor.newCols * OptionsEditor.newRows * layers];
                for (int layer = 0; layer < layers; layer++)
                {
                  for (int row = 0; row < OptionsEditor.newRows; row++)
                  {
                    for (int col = 0; col < OptionsEditor.newCols; col++)
                    {
                      // Example: old 10 × 8, new 12 × 6. Cell (row 5, col 3) of layer 0 goes to 5
                      // * 12 + 3 = 63 from 5 * 10 + 3 = 53. Cols 10 and 11 come out empty, and old
                      // rows 6 and 7 are dropped.
                      int dst = row * OptionsEditor.newCols + col
                                + layer * OptionsEditor.newCols * OptionsEditor.newRows;
                      int src = row * oldCols + col + layer * oldCols * oldRows;
                      resized[dst] = -1;
                      // The source index is used only for cells inside the old size, so it never
                      // reads past the old layer.
                      if (col < oldCols && row < oldRows)
                      {
                        resized[dst] = TileMap.tiles[src];
                      }
                    }
                  }
                }
                TileMap.tiles = null;
                TileMap.tiles = new short[OptionsEditor.newCols * OptionsEditor.newRows * layers];
                for (int i = 0; i < OptionsEditor.newCols * OptionsEditor.newRows * layers; i++)
                {
                  TileMap.tiles[i] = resized[i];
                }
                // The new size is stored before the scroll range is worked out, since those calls
                // read it.
                TileMap.mapCols = OptionsEditor.newCols;
                TileMap.mapRows = OptionsEditor.newRows;
                TileMap.updateScrollRange();
                TileMap.resetScroll();
                OptionsEditor.selection = 0;
                optionsActive = false;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 3)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 0;
              }
            }
            else if (OptionsEditor.category == 3)
            {
              if (OptionsEditor.selection == 2)
              {
                // The toggle keeps the grid list open, and the new value shows on the next paint.
                TileMap.showGrid = !TileMap.showGrid;
              }
              else if (OptionsEditor.selection == 3)
              {
                // Ok closes the options and redraws, so the grid settings take effect on the map.
                OptionsEditor.selection = 0;
                optionsActive = false;
                redrawNeeded = true;
              }
              else if (OptionsEditor.selection == 4)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 0;
              }
            }
            else if (OptionsEditor.category == 4)
            {
              // Clearing mapActive sends paint to the Loading message, and the loop thread then
              // performs the load.
              if (OptionsEditor.selection == 1)
              {
                optionsActive = false;
                mapActive = false;
                loadRequested = true;
              }
              else if (OptionsEditor.selection == 2)
              {
                // Saving works the same way, with the Saving message.
                optionsActive = false;
                mapActive = false;
                saveRequested = true;
              }
              else if (OptionsEditor.selection == 3)
              {
                OptionsEditor.selection = 0;
                OptionsEditor.category = 0;
              }
            }
            break;
          // Key -7 closes the options from any category.
          case -7:
            OptionsEditor.selection = 0;
            optionsActive = false;
            redrawNeeded = true;
            break;
          }
        }
        else
        {
          // Map movement is applied first, then the single-press actions below.
          TileMap.handleKeys();
          repaintPending = true;
          switch (lastKeyCode)
          {
          case KEY_NUM1:
            redrawNeeded = true;
            // Wraps downward: with 3 layers, 0 goes to 2.
            if (--TileMap.currentLayer < 0)
            {
              TileMap.currentLayer = TileMap.layerCount - 1;
            }
            // Each layer remembers the last tile picked for it in Scroller.layerTiles, and that
            // tile becomes current.
            TileMap.currentTile = Scroller.layerTiles[TileMap.currentLayer];
            TileMap.updateBounds();
            break;
          case KEY_NUM3:
            redrawNeeded = true;
            // Wraps upward: with 3 layers, 2 goes to 0.
            if (++TileMap.currentLayer >= TileMap.layerCount)
            {
              TileMap.currentLayer = 0;
            }
            TileMap.currentTile = Scroller.layerTiles[TileMap.currentLayer];
            TileMap.updateBounds();
            break;
          case KEY_NUM5:
          case -5:
            Carousel.applyAction();
            break;
          case KEY_STAR:
            redrawNeeded = true;
            // After the toggle, updateBounds recomputes the drawn range for the new setting.
            TileMap.showAllLayers = !TileMap.showAllLayers;
            TileMap.updateBounds();
            break;
          case KEY_NUM0:
            // After 3 the HUD mode goes back to 0.
            if (++hudMode >= 4)
            {
              hudMode = 0;
            }
            redrawNeeded = true;
            break;
          case -6:
            redrawNeeded = true;
            // Options open at the main list with the move offsets at zero, and the resize fields
            // preset to the current size, so pressing Ok without edits keeps the size.
            optionsActive = true;
            OptionsEditor.category = 0;
            OptionsEditor.moveX = 0;
            OptionsEditor.moveY = 0;
            OptionsEditor.newCols = TileMap.mapCols;
            OptionsEditor.newRows = TileMap.mapRows;
            break;
          case -7:
            tilesetActive = true;
            mapActive = false;
            Scroller.viewWidth = screenWidth;
            Scroller.viewHeight = screenHeight;
            Scroller.tileW = TileMap.tileWidth;
            Scroller.tileH = TileMap.tileHeight;
            // The picker gets the column and row counts of the current layer's sheet.
            Scroller.cols = Scroller.sheetCols[TileMap.currentLayer];
            Scroller.rows = Scroller.sheetRows[TileMap.currentLayer];
            Scroller.sheetWidth =
            Scroller.cols * Scroller.tileW;
            Scroller.sheetHeight =
            Scroller.rows * Scroller.tileH;
            Scroller.offsetX = 0;
            Scroller.offsetY = 0;
            // Centre position for the frame, e.g. a 240 px view with 16 px tiles gives 120 - 8 =
            // 112.
            Scroller.maxOffsetX =
            Scroller.viewWidth / 2 - Scroller.tileW / 2;
            Scroller.maxOffsetY =
            Scroller.viewHeight / 2 - Scroller.tileH / 2;
            // The current tile is split into sheet column and row: tile 19 with 8 columns is col
            // 3, row 2.
            Scroller.cursorCol =
            TileMap.currentTile % Scroller.cols;
            Scroller.cursorRow =
            TileMap.currentTile / Scroller.cols;
            // Asks for the scroll that puts the cursor tile at the centre frame: with maxOffsetX
            // 112, cursor col 3 and 16 px tiles, that is 112 - 48 = 64.
            Scroller.scrollBy(
            Scroller.maxOffsetX - Scroller.cursorCol * Scroller.tileW,
            Scroller.maxOffsetY - Scroller.cursorRow * Scroller.tileH);
            break;
          case KEY_POUND:
            redrawNeeded = true;
            // The tool carousel opens with a redraw, highlighting the current tool.
            toolsActive = true;
            Carousel.highlightTool();
            break;
          }
        }
      }
    }
    else
    {
      if (tilesetActive)
      {
        // Picker movement is applied before the select and cancel keys below.
        Scroller.handleKeys();
        repaintPending = true;
        switch (lastKeyCode)
        {
        case KEY_NUM5:
        case -5:
          Scroller.updateCursor();
          // The chosen index is stored for the current layer, so switching layers later restores
          // it. Row 2, col 3 with 8 columns gives 19.
          Scroller.layerTiles[TileMap.currentLayer] = (short)
          (Scroller.cursorRow * Scroller.cols + Scroller.cursorCol);
          TileMap.currentTile = Scroller.layerTiles[TileMap.currentLayer];
          tilesetActive = false;
          mapActive = true;
          redrawNeeded = true;
          break;
        // Cancel leaves the current tile unchanged.
        case -7:
          tilesetActive = false;
          mapActive = true;
          redrawNeeded = true;
          break;
        }
      }
      else
      {
        if (menuActive)
        {
          // Menu values are adjusted from the keys before Enter and Exit are handled.
          OptionsMenu.adjustFromKeys();
          repaintPending = true;
          switch (lastKeyCode)
          {
          case KEY_NUM5:
          case -5:
            if (OptionsMenu.selected == 6)
            {
              // The settings are saved before the sheets load, and even if the loading fails.
              SaveData.save();
              ImageLoader.loadTiles(rootPaths[rootIndex],
                                    TileMap.layerCount);
              // Without every sheet there is no map to show, so the settings page stays.
              if (TileMap.tileImages == null)
              {
                break;
              }
              // Each step from here prepares the map view; the tile array is kept if a map is
              // already in memory.
              TileMap.viewWidthPx = MapEditorCanvas.screenWidth;
              TileMap.viewHeightPx = MapEditorCanvas.screenHeight;
              TileMap.currentLayer = 0;
              TileMap.currentTile = Scroller.layerTiles[TileMap.currentLayer];
              // The preview box is 4 px larger than a tile, e.g. 20 × 20 for 16 px tiles.
              TileMap.previewWidth = TileMap.tileWidth + 4;
              TileMap.previewHeight = TileMap.tileHeight + 4;
              TileMap.updateScrollRange();
              // The fixed screen position of the cursor frame, centred: a 240 px wide screen with
              // 16 px tiles gives 112.
              TileMap.maxX = TileMap.viewWidthPx / 2 - TileMap.tileWidth / 2;
              TileMap.maxY = TileMap.viewHeightPx / 2 - TileMap.tileHeight / 2;
              TileMap.showAllLayers = true;
              if (TileMap.tiles == null)
              {
                TileMap.tiles = new short[TileMap.mapCols * TileMap.mapRows
                                          * TileMap.layerCount];
                for (int i = 0; i < (TileMap.mapCols * TileMap.mapRows
                                     * TileMap.layerCount); i++)
                {
                  // A new map gets tile 0 in every cell of layer 0 and empty cells above it; for
                  // 10 × 8 × 2, indices 0 to 79 get 0 and 80 to 159 get -1.
                  if (i >= TileMap.mapCols * TileMap.mapRows)
                  {
                    TileMap.tiles[i] = -1;
                  }
                  else
                  {
                    TileMap.tiles[i] = 0;
                  }
                }
              }
              // The grid starts at one line per tile.
              TileMap.gridWidth = TileMap.tileWidth;
              TileMap.gridHeight = TileMap.tileHeight;
              TileMap.resetScroll();
              menuActive = false;
              mapActive = true;
              redrawNeeded = true;
              UiPainter.applyBackground();
            }
            else
            {
              if (OptionsMenu.selected == 7)
              {
                // Exit is row 7 of the settings menu.
                First.instance.destroyApp(true);
              }
            }
            break;
          case KEY_NUM2:
          case -1:
            OptionsMenu.moveSelection(-1);
            break;
          case KEY_NUM8:
          case -2:
            OptionsMenu.moveSelection(1);
            break;
          }
        }
      }
    }
    // Clears the held flag set at the start of this handler, so a single press does not keep
    // moving the map in run.
    setKeyState(keyCode, false);
  }

  /**
   * lastKeyCode is cleared, so repeats never trigger the single-press actions; they only keep a
   * direction held.
   */
  protected final void keyRepeated(int keyCode)
  {
    lastKeyCode = 0;
    setKeyState(keyCode, true);
  }

  protected final void keyReleased(int keyCode)
  {
    lastKeyCode = 0;
    setKeyState(keyCode, false);
  }

  /**
   * Only the four directions are tracked, through the key's game action; other keys leave every
   * flag unchanged.
   */
  private void setKeyState(int keyCode, boolean pressed)
  {
    int gameAction;
    if ((gameAction = getGameAction(keyCode)) == Canvas.UP)
    {
      upHeld = pressed;
    }
    else if (gameAction == Canvas.DOWN)
    {
      downHeld = pressed;
    }
    else if (gameAction == Canvas.LEFT)
    {
      leftHeld = pressed;
    }
    else if (gameAction == Canvas.RIGHT)
    {
      rightHeld = pressed;
    }
  }

  public MapEditorCanvas()
  {
    // Full-screen mode is set before the size is read, so the width and height cover the whole
    // display.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    // The first pass of the loop paints the settings menu that menuActive selects.
    repaintPending = true;
    menuActive = true;
    maxRootIndex = rootPaths.length - 1;
    ImageLoader.loadTools();
    SaveData.load();
    OptionsMenu.screenWidth = screenWidth;
    OptionsMenu.screenHeight = screenHeight;
    OptionsMenu.selected = 0;
    OptionsMenu.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                    Font.SIZE_SMALL);
    // An example of the derived layout: a 12 px font gives spacing 14, rowHeight 17, and on a 320
    // px screen contentBottom 303.
    OptionsMenu.spacing = OptionsMenu.font.getHeight() + 2;
    // Options menu rows are 3 px taller than the settings rows, and the space above the bottom bar
    // is one such row short of the screen height.
    OptionsMenu.rowHeight = OptionsMenu.spacing + 3;
    OptionsMenu.contentBottom = screenHeight - OptionsMenu.rowHeight;
    // Both menus are sized to the width of a sample label, so shorter labels fit in the box.
    OptionsMenu.menuWidth = OptionsMenu.font.stringWidth("Map Width 000000");
    // The overlay's rows use the settings spacing, not the taller OptionsMenu.rowHeight.
    OptionsEditor.rowHeight = OptionsMenu.spacing;
    OptionsEditor.menuWidth = OptionsMenu.font.stringWidth("Map Width 000000");
    // The font metrics and Carousel.init must come before UiPainter.layout, which reads
    // OptionsMenu.font, rowHeight, contentBottom and Carousel.itemHeight.
    Carousel.init(screenWidth, screenHeight);
    UiPainter.layout(screenWidth, screenHeight);
    UiPainter.applyBackground();
    // Set before the thread starts, so the loop does not end at once.
    running = true;
    // The thread starts last, after every static size and font it reads when painting is in place.
    loopThread = new Thread(this);
    loopThread.start();
  }
}
