/*
 * Exercises the loading chain end to end against StubSite: city outlines are read into MapMap, and
 * the background thread loads the cities under a fixed screen. The test then checks the loaded
 * layers, the reuse of stored files, and the removal of a file after a failed unpack. Two smaller
 * tests cover CellSearch and Node.distance.
 */
package map.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import map.MapPanel;
import map.cell.CellSearch;
import map.ksj.KsjFactory;
import map.map25000.MapFactory;
import map.map25000.Warehouse;
import util.StatusBar;
import util.StubSite;

public class DetailedMapTest {

	/** 詳細表示の画面にかかる市区町村を、MainのつなぎかたでダウンロードしてMapDataへ読み込む */
	@Test
	public void loadsCitiesInView() throws Exception {
		StubSite.start();
		// Warehouse joins dir and file name directly, so a trailing slash is needed.
		String dir = Files.createTempDirectory("data25k").toString() + "/";
		final Polygon screen = new Polygon(new int[]{503064000, 503117000, 503117000, 503064000},
				new int[]{128376000, 128376000, 128412000, 128412000}, 4);
		// Mode 2 and a fixed screen make the MapMap loop load whatever lies under that screen.
		MapPanel panel = new MapPanel() {
			@Override
			public int mode() {
				return 2;
			}

			@Override
			public Polygon getScreen() {
				return screen;
			}
		};
		StatusBar statusbar = new StatusBar(" ");
		Warehouse warehouse = new Warehouse(dir, "http://sdf.gsi.go.jp/data25k/",
				getClass().getResourceAsStream("/data/prefecture.csv"), statusbar);
		MapMap maps = new MapMap(panel, new CellSearch("/data/prefecture.cell"), new MapFactory(warehouse), statusbar);
		KsjFactory.readMapPolygon(maps, getClass().getResourceAsStream("/data/city.dat"));
		assertEquals(3, maps.size());
		maps.start();
		MapData data = maps.get(13101);
		// Waits up to 100 × 100 ms, about ten seconds, for the loading thread.
		for(int i = 0; i < 100 && !data.hasData(); i++) {
			Thread.sleep(100);
		}
		assertTrue(data.hasData());
		// The screen does not reach this city's cell, so the city stays unloaded.
		assertFalse(maps.get(13102).hasData());
		assertTrue(new File(dir + "13101.txt").exists());
		// 18*27 gives 486 mesh cells.
		assertEquals(18*27, data.getMesh().length);
		assertTrue(data.getNode().size() > 0);
		assertTrue(data.getCity().containsValue("丸の内"));
		assertTrue(data.getFacility().containsValue("東京駅"));
		assertEquals(1, data.getStation().length);
		assertFalse(data.getCoast() != null && data.getCoast().containsValue(true));

		//幅員クラスiの道路はgetRoad()[i]に、高速道路は[i + 6]に入る
		Road[][] roads = data.getRoad();
		assertEquals(12, roads.length);
		for(int i = 0; i < 12; i++) {
			for(Road road : roads[i]) {
				// Bucket i holds roads of width i % 6, and highways only from index 6 up; bucket
				// 10 is width 4.
				assertEquals(i % 6, road.getWidth());
				assertEquals(i >= 6, road.getType() == Road.HIGHWAY);
			}
		}
		assertEquals(1, roads[4 + 6].length);

		//保存済みのデータは再びダウンロードしない
		int requests = StubSite.requests;
		warehouse.get(13101);
		assertEquals(requests, StubSite.requests);

		//展開に失敗したファイルは保存済みとして残さない
		StubSite.broken = true;
		try {
			warehouse.get(13102);
			fail();
		} catch(IOException e) {
			// After the failed unpack, no text file is left that would count as stored.
			assertFalse(new File(dir + "13102.txt").exists());
		} finally {
			StubSite.broken = false;
		}
	}

	/** 矩形にかかる市区町村だけを返す */
	@Test
	public void cellSearchAnswersCitiesTouchingRectangle() throws Exception {
		CellSearch cell = new CellSearch("/data/prefecture.cell");
		Rectangle inside = new Rectangle(503120000, 128380000, 1000, 1000);
		Rectangle border = new Rectangle(503110000, 128380000, 20000, 1000);
		Rectangle outside = new Rectangle(503300000, 128380000, 1000, 1000);
		assertEquals(Arrays.asList(13102), cell.search(polygon(inside)));
		// This rectangle spans x 503110000 to 503130000, crossing into both cells.
		assertEquals(Arrays.asList(13101, 13102), cell.search(polygon(border)));
		assertTrue(cell.search(polygon(outside)).isEmpty());
	}

	/** 描画レベルより細い道路だけの頂点は選べず、高速道路の頂点は常に選べる */
	@Test
	public void nodeDistanceFollowsDrawLevel() {
		Node narrow = new Node(0, 0, 0);
		narrow.connect(new Road(new int[]{0, 100}, new int[]{0, 0}, 0, 1));
		Node highway = new Node(1, 0, 0);
		highway.connect(new Road(new int[]{0, 100}, new int[]{0, 0}, Road.HIGHWAY, 0));
		// The distance from (0,0) to (3,4) is 5. The narrow node's level 1 fails draw level 2,
		// while a highway counts as level 5.
		assertEquals(5.0, narrow.distance(3, 4, 1), 0);
		assertTrue(Double.isInfinite(narrow.distance(3, 4, 2)));
		assertEquals(5.0, highway.distance(3, 4, 5), 0);
	}

	/**
	 * Turns a rectangle into the four-corner polygon that search expects.
	 */
	private static Polygon polygon(Rectangle r) {
		return new Polygon(new int[]{r.x, r.x + r.width, r.x + r.width, r.x},
				new int[]{r.y, r.y, r.y + r.height, r.y + r.height}, 4);
	}
}
