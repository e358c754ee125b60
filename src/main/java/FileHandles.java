/*
 * Static connection and data streams that the canvas reuses for loading and saving map files.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.file.FileConnection;

public final class FileHandles
{
  static FileConnection file;
  static DataOutputStream outStream;
  static DataInputStream inStream;
}
