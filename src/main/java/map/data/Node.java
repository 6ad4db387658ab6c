package map.data;

/**
 * {@code Node} は、道路区間の端点(道路網の頂点)である。
 */
public class Node {

	/** 頂点番号 */
	private final int id;

	/** 経度方向の座標 */
	private final int x;

	/** 緯度方向の座標 */
	private final int y;

	/** 接続する道路が描画される最大の幅員クラス(高速道路は常に描画) */
	private int level = -1;

	/**
	 * コンストラクタ
	 * @param id	頂点番号
	 * @param x		経度方向の座標
	 * @param y		緯度方向の座標
	 */
	public Node(int id, int x, int y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

	/**
	 * この頂点に道路を接続します。
	 * @param road 接続する道路
	 */
	public void connect(Road road) {
		// A highway counts as class 5, the top class, so it passes every draw level.
		int width = road.getType() == Road.HIGHWAY ? 5 : road.getWidth();
		// level keeps the widest connected class. A node with no road stays at -1.
		if(level < width) {
			level = width;
		}
	}

	/**
	 * 点からこの頂点までの距離を返します。
	 * @param x			経度方向の座標
	 * @param y			緯度方向の座標
	 * @param drawlevel	描画されている最小の幅員クラス
	 * @return 距離、接続する道路がどれも描画されていなければ無限大
	 */
	public double distance(int x, int y, int drawlevel) {
		// A node can only be picked when a connected road is drawn. For example, level 1 with
		// drawlevel 2 gives infinity.
		if(level < drawlevel) {
			return Double.POSITIVE_INFINITY;
		}
		return Math.hypot(this.x - x, this.y - y);
	}

	public int getID() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
