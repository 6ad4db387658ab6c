package map.route;

import map.data.Node;

/**
 * {@code ShortestPathAlgorithm} は、最短経路探索アルゴリズムである。
 * {@link #toString()}はアルゴリズムの名前を返す。
 */
public interface ShortestPathAlgorithm {

	/**
	 * 始点から終点までの最短経路探索を別スレッドで開始します。
	 * @param start		始点
	 * @param terminal	終点
	 * @return 経路探索スレッド
	 */
	SearchThread search(Node start, Node terminal);
}
