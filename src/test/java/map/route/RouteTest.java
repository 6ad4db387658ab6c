/*
 * Loads stub 1:25000 road data for chosen Tokyo wards into a MapMap and runs ShortestPathSearch
 * between nodes found by grid position. The tests compare A* with the null-heuristic search, check
 * the highway switch, and check the case where the middle city is not loaded. Road.switchHighway
 * changes static state, so its test switches it back in a finally block.
 */
package map.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import map.MapPanel;
import map.data.MapData;
import map.data.MapMap;
import map.data.Node;
import map.data.Road;
import map.ksj.KsjFactory;
import map.map25000.MapFactory;
import map.map25000.Warehouse;
import util.StatusBar;

public class RouteTest {

	/** スタブの格子の単位(ミリ秒)と原点 */
	private static final int U = 6000;
	/**
	 * Grid point (x, y) sits at (X0 + x*U, Y0 + y*U), e.g. (2, 1) gives X0 + 12000 and Y0 + 6000.
	 */
	private static final int X0 = 503064000;
	private static final int Y0 = 128376000;

	/** 保存済みのスタブ25000データから指定の市区町村を読み込んだMapMap */
	private MapMap load(int... codes) throws Exception {
		// A fresh directory for each call, so it holds only the files copied for the requested
		// codes.
		String dir = Files.createTempDirectory("route").toString() + "/";
		StatusBar statusbar = new StatusBar(" ");
		MapFactory factory = new MapFactory(new Warehouse(dir, "http://sdf.gsi.go.jp/data25k/",
				getClass().getResourceAsStream("/data/prefecture.csv"), statusbar));
		MapMap maps = new MapMap(new MapPanel(), null, factory, statusbar);
		// City polygons are read first, because maps.get(code) is used for each code afterwards.
		KsjFactory.readMapPolygon(maps, getClass().getResourceAsStream("/data/city.dat"));
		for(int code : codes) {
			// Copies each city's stub text into the directory given to the Warehouse, then loads
			// that city.
			Files.copy(new File("stubs/data25k/tokyo/" + code + "/" + code + ".txt").toPath(),
					new File(dir + code + ".txt").toPath());
			factory.load(maps.get(code), statusbar);
		}
		return maps;
	}

	private static Node node(MapMap maps, int code, int x, int y) {
		for(Node node : maps.get(code).getNode()) {
			// Exact integer match; if no node fits, an AssertionError names the missing grid
			// point.
			if(node.getX() == X0 + x*U && node.getY() == Y0 + y*U) {
				return node;
			}
		}
		throw new AssertionError("no node " + x + "," + y);
	}

	private static SearchThread run(ShortestPathAlgorithm algorithm, Node start, Node terminal) throws Exception {
		SearchThread thread = algorithm.search(start, terminal);
		// Waits at most 10 seconds and returns the thread even if it is still running.
		thread.join(10000);
		return thread;
	}

	private static double cost(SearchThread thread) {
		double cost = 0;
		// getRoute() must not be null here; cost is used only on searches that found a route.
		for(Road road : thread.getRoute()) {
			cost += road.getCost();
		}
		return cost;
	}

	/** A*とDijkstraは市区町村をまたぐ同じ長さの経路を求め、A*の訪問頂点は多くない */
	@Test
	public void aStarAndDijkstraAgreeAcrossCities() throws Exception {
		MapMap maps = load(13101, 13102, 13103);
		Node start = node(maps, 13101, 2, 1);
		Node terminal = node(maps, 13103, 23, 5);
		SearchThread astar = run(new ShortestPathSearch(new DirectDistance(), maps), start, terminal);
		// A null heuristic gives the search the tests call Dijkstra.
		SearchThread dijkstra = run(new ShortestPathSearch(null, maps), start, terminal);
		assertNotNull(astar.getRoute());
		// From (2, 1) to (23, 5) is 21 + 4 = 25 grid units, so the expected cost is 25*U, within
		// 1.
		assertEquals(25.0*U, cost(astar), 1);
		assertEquals(cost(dijkstra), cost(astar), 1e-6);
		// With the straight-line heuristic, A* must visit no more vertices than the plain search.
		assertTrue(astar.getVP() <= dijkstra.getVP());
		assertEquals("A*", new ShortestPathSearch(new DirectDistance(), maps).toString());
	}

	/** 高速道路を使わない設定では高速道路を含まない経路になる */
	@Test
	public void highwayOffAvoidsHighways() throws Exception {
		MapMap maps = load(13101, 13102, 13103);
		ShortestPathAlgorithm algorithm = new ShortestPathSearch(new DirectDistance(), maps);
		Node start = node(maps, 13101, 2, 5);
		Node terminal = node(maps, 13103, 25, 1);
		SearchThread with = run(algorithm, start, terminal);
		double withCost = cost(with);
		// Switches highways off for every Road; the second call in finally switches them back for
		// other tests.
		Road.switchHighway();
		try {
			SearchThread without = run(algorithm, start, terminal);
			boolean isHighway = false;
			for(Road road : with.getRoute()) {
				isHighway |= road.getType() == Road.HIGHWAY;
			}
			assertTrue(isHighway);
			for(Road road : without.getRoute()) {
				assertFalse(road.getType() == Road.HIGHWAY);
			}
			// Leaving out the highway must make the route strictly dearer.
			assertTrue(cost(without) > withCost);
		} finally {
			Road.switchHighway();
		}
	}

	/** 間の市区町村が読み込まれていなければ経路はない */
	@Test
	public void noRouteBetweenUnconnectedNodes() throws Exception {
		MapMap maps = load(13101, 13103);
		MapData middle = maps.get(13102);
		// 13102 was not in the loaded codes, so it has no roads to bridge the two cities.
		assertFalse(middle.hasData());
		SearchThread thread = run(new ShortestPathSearch(null, maps), node(maps, 13101, 2, 1), node(maps, 13103, 23, 5));
		// The search must end within the timeout, not hang; VP > 0 shows it explored before giving
		// up.
		assertFalse(thread.isAlive());
		assertNull(thread.getRoute());
		assertTrue(thread.getVP() > 0);
	}
}
