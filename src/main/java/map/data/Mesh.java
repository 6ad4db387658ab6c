package map.data;

import java.awt.Color;

/**
 * {@code Mesh} は、2000×2000ミリ秒の標高メッシュの1区画である。
 */
public class Mesh {

	/** 区画中心の経度方向の座標 */
	private final int x;

	/** 区画中心の緯度方向の座標 */
	private final int y;

	/** 標高(m) */
	private final int height;

	/** 標高による塗り色 */
	private final Color color;

	/**
	 * コンストラクタ
	 * @param x			区画中心の経度方向の座標
	 * @param y			区画中心の緯度方向の座標
	 * @param height	標高(m)
	 */
	public Mesh(int x, int y, int height) {
		this.x = x;
		this.y = y;
		this.height = height;
		//低地の緑から高地の茶へ
		float rate = Math.min(Math.max(height, 0), 200) / 200f;
		// A rate of 0 gives (200,240,200) and a rate of 1 gives (240,180,120). Every channel stays
		// within 0..255.
		this.color = new Color((int)(200 + 40*rate), (int)(240 - 60*rate), (int)(200 - 80*rate));
	}

	public Color getColor() {
		return color;
	}

	public int getHeight() {
		return height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
