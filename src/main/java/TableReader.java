/*
 * Reads a table resource into four grids of strings, ints, bytes and booleans that share one
 * column count, and wraps them in a DataHolder. The stream holds an ignored int, the column count
 * and one row-count byte per grid, followed by each grid row by row in that order.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TableReader {
    public final DataHolder load(final String path) {
        String[][] strings = null;
        int[][] ints = null;
        byte[][] bytes = null;
        boolean[][] flags = null;
        // The leading slash makes the name start from the resource root. A missing resource gives
        // a null stream, so the first read throws and is caught below.
        final InputStream resourceStream = path.getClass().getResourceAsStream(new StringBuffer("/").append(path).toString());
        final DataInputStream dataInputStream = new DataInputStream(resourceStream);
        try {
            dataInputStream.readInt();
            final int columns = dataInputStream.readInt();
            final byte stringRows = dataInputStream.readByte();
            final byte intRows = dataInputStream.readByte();
            final byte byteRows = dataInputStream.readByte();
            final byte flagRows = dataInputStream.readByte();
            strings = new String[stringRows][columns];
            ints = new int[intRows][columns];
            bytes = new byte[byteRows][columns];
            flags = new boolean[flagRows][columns];
            for (int i = 0; i < strings.length; ++i) {
                for (int j = 0; j < strings[0].length; ++j) {
                    strings[i][j] = readString(dataInputStream);
                }
            }
            for (int i = 0; i < ints.length; ++i) {
                for (int j = 0; j < ints[0].length; ++j) {
                    ints[i][j] = dataInputStream.readInt();
                }
            }
            for (int i = 0; i < bytes.length; ++i) {
                for (int j = 0; j < bytes[0].length; ++j) {
                    bytes[i][j] = dataInputStream.readByte();
                }
            }
            for (int i = 0; i < flags.length; ++i) {
                for (int j = 0; j < flags[0].length; ++j) {
                    flags[i][j] = dataInputStream.readBoolean();
                }
            }
            dataInputStream.close();
            resourceStream.close();
        }
        catch (Exception ex) {
            // On any failure a DataHolder is still returned, with null grids if the header failed
            // and partly filled grids otherwise; the streams are not closed in that case.
            ex.printStackTrace();
        }
        return new DataHolder(strings, ints, bytes, flags);
    }

    /**
     * A string is a signed length byte, so at most 127 characters, followed by that many 2-byte
     * chars.
     */
    private static String readString(final DataInputStream dataInputStream) {
        char[] chars = null;
        try {
            chars = new char[dataInputStream.readByte()];
            for (int i = 0; i < chars.length; ++i) {
                chars[i] = dataInputStream.readChar();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return String.valueOf(chars);
    }
}
