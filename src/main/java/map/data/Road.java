package map.data;

/**
 * {@code Road} は、道路区間を表す。経路探索ではその長さをコストとする。
 */
public class Road extends Curve {

	/** 経路探索で高速道路を使うかのフラグ */
	private static boolean isHighway = true;

	/** 高速道路の種別 */
	public static final int HIGHWAY = 3;

	/** 幅員クラス(0～5) */
	private final int width;

	/** 区間の長さ */
	private final double length;

	/**
	 * コンストラクタ
	 * @param aryX	経度方向の座標列
	 * @param aryY	緯度方向の座標列
	 * @param type	種別(3:高速道路)
	 * @param width	幅員クラス(0～5)
	 */
	public Road(int[] aryX, int[] aryY, int type, int width) {
		super(aryX, aryY, type);
		this.width = width;
		double length = 0;
		// The length is the sum of segment lengths in ms. A road with a single point has length 0.
		for(int i = 1; i < aryX.length; i++) {
			length += Math.hypot(aryX[i] - aryX[i - 1], aryY[i] - aryY[i - 1]);
		}
		this.length = length;
	}

	/**
	 * 経路探索で高速道路を使うかを切り替えます。
	 */
	public static void switchHighway() {
		// isHighway is static, so the switch affects every Road in every search that reads costs
		// after it.
		isHighway = !isHighway;
	}

	/**
	 * 経路探索に用いるコストを返します。
	 * @return 区間の長さ、高速道路を使わない設定での高速道路は無限大
	 */
	public double getCost() {
		// An infinite cost makes SearchThread leave the road out of its graph.
		if(!isHighway && getType() == HIGHWAY) {
			return Double.POSITIVE_INFINITY;
		}
		return length;
	}

	public int getWidth() {
		return width;
	}
}
