package map.route;

import java.awt.Point;

import map.data.Node;

/**
 * {@code DirectDistance} は、A*アルゴリズムのヒューリスティック関数で、終点までの直線距離を返す。
 * 道路の長さを超えることはないため、A*はDijkstraと同じ最短経路を求める。
 */
public class DirectDistance {

	/**
	 * @param point		点
	 * @param terminal	終点
	 * @return 点から終点までの直線距離
	 */
	public double distance(Point point, Node terminal) {
		// Same ms units as Road length, and a straight line is never longer than a road between
		// the same points.
		return Math.hypot(point.x - terminal.getX(), point.y - terminal.getY());
	}
}
