/*
 * Checks that Preprocessing fetches the prefecture archives from the stub site only on first use
 * and reuses them after that. It also checks that a Tokyo outline, built by joining city polygons,
 * comes back unchanged after a ShapeIO write and a KsjFactory read, and that it matches the
 * shipped prefecture.dat. Both tests share one temporary directory, which serve() creates after
 * starting the stub.
 */
package map.ksj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kumano.ShapeIO;
import util.StubSite;

public class KsjTest {

	/**
	 * Download folder shared by every test in the class; it ends in a separator.
	 */
	private static String dir;

	@BeforeClass
	public static void serve() throws Exception {
		// Started before any Preprocessing is built, so every fetch is answered and counted by the
		// stub.
		StubSite.start();
		dir = Files.createTempDirectory("ksj").toString() + "/";
	}

	/** Graphの読み込み: 47都道府県をダウンロード・展開し、2回目はダウンロードしない */
	@Test
	public void downloadsAllPrefecturesOnce() throws Exception {
		// The counter is static and cumulative, so only differences between readings are compared.
		int before = StubSite.requests;
		Polygon[] polygons = new Preprocessing(dir).getPolygon();
		assertTrue(polygons.length >= 47);
		int after = StubSite.requests;
		assertTrue(after - before >= 47);
		// A second instance on the same directory must give the same count and send no new
		// requests, because it finds the earlier files.
		assertEquals(polygons.length, new Preprocessing(dir).getPolygon().length);
		assertEquals(after, StubSite.requests);
	}

	/** Preprocessingの和集合をShapeIOで書き、KsjFactoryで読み戻すとprefecture.datの外形と同じ */
	@Test
	public void writtenUnionReadsBackAsShippedPrefecture() throws Exception {
		Preprocessing tokyo = new Preprocessing(dir, 13);
		Map<Integer, List<Polygon>> cities = tokyo.getPolygonMap();
		assertTrue(cities.containsKey(13101));
		// Area.add merges touching or overlapping city polygons into one outline.
		Area union = new Area();
		for(List<Polygon> polygons : cities.values()) {
			for(Polygon polygon : polygons) {
				union.add(new Area(polygon));
			}
		}
		Map<Shape, String> shapes = new LinkedHashMap<Shape, String>();
		shapes.put(union, "東京都");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ShapeIO.writeShape(shapes, out);

		Polygon[] read = KsjFactory.readPolygon(new ByteArrayInputStream(out.toByteArray()));
		Polygon[] shipped = KsjFactory.readPolygon(getClass().getResourceAsStream("/data/prefecture.dat"));
		// One map entry was written, so exactly one polygon must come back.
		assertEquals(1, read.length);
		assertEquals(47, shipped.length);
		assertTrue(new Area(read[0]).equals(union));
		// Index 12 of the shipped array holds the prefecture whose cities have keys like 13101.
		assertTrue(new Area(shipped[12]).equals(union));
	}
}
