/*
 * Loads one bounding rectangle per city code from a comma-separated classpath resource. It then
 * returns the codes whose rectangles intersect a screen polygon, in the order they first appear in
 * the file.
 */
package map.cell;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code CellSearch} は、市区町村を囲む矩形から、ある範囲にかかる市区町村を検索する。
 * セルデータは1行に「市区町村コード,最小経度,最小緯度,最大経度,最大緯度」(ミリ秒)を持つ。
 */
public class CellSearch {

	/** 市区町村コードと市区町村を囲む矩形 */
	private final Map<Integer, Rectangle> cells = new LinkedHashMap<Integer, Rectangle>();

	/**
	 * コンストラクタ
	 * @param resource セルデータのクラスパス上の場所
	 * @throws IOException 読み込みに失敗した場合
	 */
	public CellSearch(String resource) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(resource), "UTF-8"));
		for(String line; (line = in.readLine()) != null;) {
			String[] cols = line.split(",");
			int minX = Integer.parseInt(cols[1]);
			int minY = Integer.parseInt(cols[2]);
			// Columns 3 and 4 are maxima, so width and height are differences: min 100 and max 250
			// give width 150. A repeated code replaces the earlier rectangle.
			cells.put(Integer.parseInt(cols[0]), new Rectangle(minX, minY,
					Integer.parseInt(cols[3]) - minX, Integer.parseInt(cols[4]) - minY));
		}
		in.close();
	}

	/**
	 * 範囲にかかる市区町村を検索します。
	 * @param screen 範囲
	 * @return 市区町村コードの一覧
	 */
	public List<Integer> search(Polygon screen) {
		List<Integer> codes = new ArrayList<Integer>();
		for(Map.Entry<Integer, Rectangle> entry : cells.entrySet()) {
			// Every cell is tested on each call, with no index.
			if(screen.intersects(entry.getValue())) {
				codes.add(entry.getKey());
			}
		}
		return codes;
	}
}
