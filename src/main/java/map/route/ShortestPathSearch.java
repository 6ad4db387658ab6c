/*
 * Starts a new SearchThread for each request, choosing A* or Dijkstra only by whether the
 * heuristic is null.
 */
package map.route;

import map.data.MapMap;
import map.data.Node;

/**
 * {@code ShortestPathSearch} は、ヒューリスティック関数があればA*、なければDijkstraによる最短経路探索である。
 */
public class ShortestPathSearch implements ShortestPathAlgorithm {

	/** ヒューリスティック関数(nullならDijkstra) */
	private final DirectDistance heuristic;

	/** 探索する地図データ */
	private final MapMap maps;

	/**
	 * コンストラクタ
	 * @param heuristic	ヒューリスティック関数(nullならDijkstra)
	 * @param maps		探索する地図データ
	 */
	public ShortestPathSearch(DirectDistance heuristic, MapMap maps) {
		this.heuristic = heuristic;
		this.maps = maps;
	}

	@Override
	public SearchThread search(Node start, Node terminal) {
		// The thread's name comes from toString, and the thread is already started when returned.
		SearchThread thread = new SearchThread(toString(), heuristic, maps, start, terminal);
		thread.start();
		return thread;
	}

	@Override
	public String toString() {
		return heuristic == null ? "Dijkstra" : "A*";
	}
}
