/*
 * Parses the name,x,y,... lines written by ShapeIO into Polygons grouped by name. readPolygon
 * flattens every group into one array. readMapPolygon treats each name as a city code and
 * registers a MapData holding all of that code's rings.
 */
package map.ksj;

import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import map.data.MapData;
import map.data.MapMap;

/**
 * {@code KsjFactory} は、kumano.ShapeIOが書き出した国土数値情報の外形を読み込む。
 */
public class KsjFactory {

	/**
	 * 外形の輪をすべて多角形として読み込みます(都道府県)。
	 * @param in 入力
	 * @return 多角形の配列
	 * @throws IOException 読み込みに失敗した場合
	 */
	public static Polygon[] readPolygon(InputStream in) throws IOException {
		List<Polygon> polygons = new ArrayList<Polygon>();
		for(List<Polygon> list : read(in).values()) {
			polygons.addAll(list);
		}
		return polygons.toArray(new Polygon[0]);
	}

	/**
	 * 名前を市区町村コードとする外形を読み込み、市区町村ごとのMapDataを設定します。
	 * @param maps	設定先
	 * @param in	入力
	 * @throws IOException 読み込みに失敗した場合
	 */
	public static void readMapPolygon(MapMap maps, InputStream in) throws IOException {
		for(Map.Entry<String, List<Polygon>> entry : read(in).entrySet()) {
			int code = Integer.parseInt(entry.getKey());
			// A code already in maps is replaced by a fresh MapData, dropping any loaded details.
			maps.put(code, new MapData(code, entry.getValue().toArray(new Polygon[0])));
		}
	}

	/**
	 * 名前ごとに多角形を読み込みます。
	 */
	private static Map<String, List<Polygon>> read(InputStream in) throws IOException {
		// LinkedHashMap keeps names in first-seen order, and each name's rings stay in file order.
		Map<String, List<Polygon>> shapes = new LinkedHashMap<String, List<Polygon>>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for(String line; (line = reader.readLine()) != null;) {
			String[] cols = line.split(",");
			Polygon polygon = new Polygon();
			// Each line needs an x,y pair for every point after the name: "7,0,0,5,0,5,5" gives a
			// triangle named 7.
			for(int i = 1; i < cols.length; i += 2) {
				polygon.addPoint(Integer.parseInt(cols[i]), Integer.parseInt(cols[i + 1]));
			}
			if(!shapes.containsKey(cols[0])) {
				shapes.put(cols[0], new ArrayList<Polygon>());
			}
			shapes.get(cols[0]).add(polygon);
		}
		reader.close();
		return shapes;
	}
}
