/*
 * Saves and loads the map setup as six ints in record 1 of the "items" record store: root index,
 * tile width and height, map columns and rows, and layer count. save overwrites record 1 when the
 * store already holds records and adds one otherwise. load reads the six ints in the same order,
 * so the write order and the read order must match. Any exception ends either call early, and the
 * store is closed in finally.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
    private static String storeName = "items";

    static void save() {
        RecordStore store = null;
        boolean found = true;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // An empty store has no record 1 for setRecord to overwrite, so the record is added
            // instead, and the first record added in a store gets id 1.
            if (store.getNumRecords() == 0) {
                found = false;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(out);
            // The record is six 4-byte ints, 24 bytes in all.
            outputStream.writeInt(MapEditorCanvas.rootIndex);
            outputStream.writeInt(TileMap.tileWidth);
            outputStream.writeInt(TileMap.tileHeight);
            outputStream.writeInt(TileMap.mapCols);
            outputStream.writeInt(TileMap.mapRows);
            outputStream.writeInt(TileMap.layerCount);
            byte[] record = out.toByteArray();
            if (found) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            out.close();
            outputStream.close();
        }
        catch (Exception exception) {
            return;
        }
        finally {
            try {
                // If openRecordStore threw, store is still null, and this catch also absorbs that
                // case.
                store.closeRecordStore();
            }
            catch (Exception exception) {
            }
        }
    }

    static void load() {
        RecordStore store = null;
        boolean found = true;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                found = false;
                // An empty store gives the defaults: root index 0, 16 x 16 px tiles, a 10 x 10 map
                // and one layer.
                MapEditorCanvas.rootIndex = 0;
                TileMap.tileHeight = 16;
                TileMap.tileWidth = 16;
                TileMap.mapRows = 10;
                TileMap.mapCols = 10;
                TileMap.layerCount = 1;
            }
            // On an empty store getRecord(1) throws, so the catch returns with the defaults
            // already set, and the reads below run only for a stored record.
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream inputStream = new DataInputStream(byteArrayInputStream);
            if (found) {
                MapEditorCanvas.rootIndex = inputStream.readInt();
                TileMap.tileWidth = inputStream.readInt();
                TileMap.tileHeight = inputStream.readInt();
                TileMap.mapCols = inputStream.readInt();
                TileMap.mapRows = inputStream.readInt();
                TileMap.layerCount = inputStream.readInt();
            }
            byteArrayInputStream.close();
            inputStream.close();
        }
        catch (Exception exception) {
            return;
        }
        finally {
            try {
                store.closeRecordStore();
            }
            catch (Exception exception) {
            }
        }
    }
}
