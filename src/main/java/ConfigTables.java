/**
 * Holds static lookup data with no behavior: pointX and pointY are matching three-by-seven tables
 * of numbers, and the byte tables hold fixed rows of three values.
 */
public final class ConfigTables
{
    public static int[][] pointX = new int[][]{new int[]{118, 77, 149, 118, 72, 114, 168}, new int[]{131, 94, 165, 127, 82, 149, 111}, new int[]{145, 107, 185, 138, 94, 166, 129}};
    public static int[][] pointY = new int[][]{new int[]{26, 47, 58, 86, 95, 131, 94}, new int[]{35, 49, 58, 84, 102, 118, 127}, new int[]{36, 50, 63, 78, 99, 109, 126}};
    public static final byte[] steps = new byte[]{2, 4, 6};
    public static final byte[][] tiers = new byte[][]{new byte[]{5, 85, 10}, new byte[]{5, 75, 20}, new byte[]{10, 60, 30}, new byte[]{20, 50, 30}};
    public static final byte[] weights = new byte[]{7, 12, 15};
    public static final byte[][] grades = new byte[][]{new byte[]{5, 8, 12}, new byte[]{4, 8, 10}};
}
