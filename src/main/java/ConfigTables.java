public final class ConfigTables
{
    /**
     * pointX and pointY are parallel tables of 3 rows by 7 points, so the same row and column must
     * be used in both.
     */
    public static int[][] pointX = new int[][]{new int[]{118, 77, 149, 118, 72, 114, 168}, new int[]{131, 94, 165, 127, 82, 149, 111}, new int[]{145, 107, 185, 138, 94, 166, 129}};
    public static int[][] pointY = new int[][]{new int[]{26, 47, 58, 86, 95, 131, 94}, new int[]{35, 49, 58, 84, 102, 118, 127}, new int[]{36, 50, 63, 78, 99, 109, 126}};
    public static final byte[] steps = new byte[]{(byte) 2, (byte) 4, (byte) 6};
    /**
     * Each tiers row sums to 100.
     */
    public static final byte[][] tiers = new byte[][]{new byte[]{(byte) 5, (byte) 85, (byte) 10}, new byte[]{(byte) 5, (byte) 75, (byte) 20}, new byte[]{(byte) 10, (byte) 60, (byte) 30}, new byte[]{(byte) 20, (byte) 50, (byte) 30}};
    public static final byte[] weights = new byte[]{(byte) 7, (byte) 12, (byte) 15};
    public static final byte[][] grades = new byte[][]{new byte[]{(byte) 5, (byte) 8, (byte) 12}, new byte[]{(byte) 4, (byte) 8, (byte) 10}};
}
