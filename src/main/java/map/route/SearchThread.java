/*
 * Builds a graph from the roads of every loaded city, keyed by end-point coordinates. It then runs
 * a best-first search from start to terminal with a priority queue ordered by cost, or by cost
 * plus straight-line distance when a heuristic is given. The progress fields are volatile so the
 * status bar can read them during the search, and setSearch is called at both start and finish to
 * show them.
 */
package map.route;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import map.data.MapData;
import map.data.MapMap;
import map.data.Node;
import map.data.Road;

/**
 * {@code SearchThread} は、1回の最短経路探索を行うスレッドである。
 * 読み込まれたすべての市区町村の道路を端点の座標でつないで探索するため、
 * 隣の市区町村へ続く道路もたどることができる。
 */
public class SearchThread extends Thread {

	/** アルゴリズムの名前 */
	private final String name;

	/** ヒューリスティック関数(nullならDijkstra) */
	private final DirectDistance heuristic;

	private final MapMap maps;
	private final Node start;
	private final Node terminal;

	/** 探索を中止したかのフラグ */
	private volatile boolean isKilled;

	/** 探索を終えたかのフラグ */
	private volatile boolean isFinished;

	/** 訪問した頂点の数 */
	private volatile int vp;

	/** 求めた経路 */
	private volatile Collection<Road> route;

	/**
	 * コンストラクタ
	 * @param name		アルゴリズムの名前
	 * @param heuristic	ヒューリスティック関数(nullならDijkstra)
	 * @param maps		探索する地図データ
	 * @param start		始点
	 * @param terminal	終点
	 */
	public SearchThread(String name, DirectDistance heuristic, MapMap maps, Node start, Node terminal) {
		this.name = name;
		this.heuristic = heuristic;
		this.maps = maps;
		this.start = start;
		this.terminal = terminal;
	}

	/** 探索候補の点 */
	private static class Entry implements Comparable<Entry> {
		private final Point point;
		private final double f;

		private Entry(Point point, double f) {
			this.point = point;
			this.f = f;
		}

		@Override
		public int compareTo(Entry o) {
			return Double.compare(f, o.f);
		}
	}

	@Override
	public void run() {
		maps.setSearch(this);
		//端点の座標から道路への道路網
		Map<Point, List<Road>> graph = new HashMap<Point, List<Road>>();
		for(MapData data : maps.values()) {
			if(data.hasData()) {
				for(Road[] roads : data.getRoad()) {
					for(Road road : roads) {
						// Roads with infinite cost, meaning highways while they are switched off,
						// are left out of the graph entirely.
						if(!Double.isInfinite(road.getCost())) {
							for(Point point : new Point[]{first(road), last(road)}) {
								if(!graph.containsKey(point)) {
									graph.put(point, new ArrayList<Road>());
								}
								graph.get(point).add(road);
							}
						}
					}
				}
			}
		}
		Point source = new Point(start.getX(), start.getY());
		Point goal = new Point(terminal.getX(), terminal.getY());
		Map<Point, Double> cost = new HashMap<Point, Double>();
		Map<Point, Road> via = new HashMap<Point, Road>();
		Set<Point> closed = new HashSet<Point>();
		PriorityQueue<Entry> open = new PriorityQueue<Entry>();
		cost.put(source, 0d);
		open.add(new Entry(source, 0));
		while(!isKilled && !open.isEmpty()) {
			Point point = open.poll().point;
			// Stale duplicate entries for a point that was already expanded are skipped here.
			if(!closed.add(point)) {
				continue;
			}
			vp = closed.size();
			if(point.equals(goal)) {
				List<Road> route = new ArrayList<Road>();
				// Walking via from goal back to source collects the roads in goal-to-start order.
				// If start and goal coincide, the route is empty.
				while(!point.equals(source)) {
					Road road = via.get(point);
					route.add(road);
					point = point.equals(first(road)) ? last(road) : first(road);
				}
				this.route = route;
				break;
			}
			if(graph.containsKey(point)) {
				for(Road road : graph.get(point)) {
					// The neighbor is the road's other end; a road whose ends coincide leads back
					// to the same point.
					Point next = point.equals(first(road)) ? last(road) : first(road);
					double c = cost.get(point) + road.getCost();
					if(!cost.containsKey(next) || c < cost.get(next)) {
						cost.put(next, c);
						via.put(next, road);
						// With c 300 and a straight distance of 400 to the terminal, f is 700. A
						// road's polyline length is never shorter than the chord between its ends.
						open.add(new Entry(next, heuristic == null ? c : c + heuristic.distance(next, terminal)));
					}
				}
			}
		}
		// This is set even when the search was killed, in which case route stays null.
		isFinished = true;
		maps.setSearch(this);
	}

	private static Point first(Road road) {
		return new Point(road.getArrayX()[0], road.getArrayY()[0]);
	}

	private static Point last(Road road) {
		int last = road.getArrayX().length - 1;
		return new Point(road.getArrayX()[last], road.getArrayY()[last]);
	}

	/**
	 * @return 経路の道路、求まるまではnull
	 */
	public Collection<Road> getRoute() {
		return route;
	}

	/**
	 * @return 訪問した頂点の数
	 */
	public int getVP() {
		return vp;
	}

	/**
	 * 探索を中止します。
	 */
	public void kill() {
		isKilled = true;
	}

	@Override
	public String toString() {
		// For example, " / SEARCH A* : 42" while running, and " / ROUTE A* : 42" once a route is
		// found.
		if(!isFinished) {
			return " / SEARCH " + name + " : " + vp;
		}
		return (route == null ? " / NO ROUTE " : " / ROUTE ") + name + " : " + vp;
	}
}
