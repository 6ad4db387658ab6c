package map.data;

/**
 * {@code Curve} は、折れ線で表される地図要素(境界、海岸線、河川、鉄道、駅など)である。
 * 座標はミリ秒単位の経緯度である。
 */
public class Curve {

	/** 経度方向の座標列 */
	private final int[] aryX;

	/** 緯度方向の座標列 */
	private final int[] aryY;

	/** 種別 */
	private final int type;

	/**
	 * コンストラクタ
	 * @param aryX	経度方向の座標列
	 * @param aryY	緯度方向の座標列
	 * @param type	種別
	 */
	public Curve(int[] aryX, int[] aryY, int type) {
		// The arrays are stored as given. aryX and aryY must be the same length, because Road
		// indexes aryY by aryX.length.
		this.aryX = aryX;
		this.aryY = aryY;
		this.type = type;
	}

	public int[] getArrayX() {
		return aryX;
	}

	public int[] getArrayY() {
		return aryY;
	}

	public int getType() {
		return type;
	}
}
