/**
 * Keeps only the int table given to its constructor and drops the string, byte and boolean tables;
 * getIntDataArray returns row 0 of that table whatever index is passed, or prints a message and
 * returns null when no table was given.
 */
public final class DataHolder {
	
	private int[][] intDatas;
	
	public DataHolder() {}
	
	public DataHolder(String[][] stringDatas, int[][] intDatas, byte[][] byteDatas, boolean[][] booleanDatas) {
		this.intDatas = intDatas;
	}
	
	public final int[] getIntDataArray(int index) {
		if(intDatas != null) {
			if(0 > intDatas.length) {
				System.out.println("Index out of bounds in getIntDataArray() : " + 0);
				return null;
			} else return intDatas[0];
		}
		System.out.println("Exception : intDatas = null !");
		return null;
	}
	
}
