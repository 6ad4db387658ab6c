/*
 * Reads one city's detail file, obtained through Warehouse, line by line. The first letter of each
 * line picks the record kind, and each kind goes into its own collection. Road end points are
 * merged into shared Nodes by coordinate. After the file is read, the collections become arrays
 * and go to MapData.setData in one call, which marks the city loaded.
 */
package map.map25000;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import map.data.Curve;
import map.data.MapData;
import map.data.Mesh;
import map.data.Node;
import map.data.Road;

import util.StatusBar;

/**
 * {@code MapFactory} は、{@link Warehouse}から得た市区町村の数値地図25000を読み込み、{@link MapData}へ設定する。
 * データは1行1レコードで、座標はミリ秒単位の経緯度である(READMEに記述)。
 */
public class MapFactory {

	private final Warehouse warehouse;

	/**
	 * コンストラクタ
	 * @param warehouse データウェアハウス
	 */
	public MapFactory(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	/**
	 * 市区町村の数値地図25000を読み込みます。
	 * @param data		読み込み先の市区町村
	 * @param statusbar	読み込み中を表示するステータスバー
	 * @throws IOException 取得・読み込みに失敗した場合
	 */
	public void load(MapData data, StatusBar statusbar) throws IOException {
		List<Mesh> mesh = new ArrayList<Mesh>();
		List<Curve> border = new ArrayList<Curve>();
		Map<Curve, Boolean> coast = new LinkedHashMap<Curve, Boolean>();
		List<Curve> river = new ArrayList<Curve>();
		List<List<Road>> roads = new ArrayList<List<Road>>();
		// Twelve buckets: ordinary roads go to index width (0 to 5), and highways go to width + 6.
		for(int i = 0; i < 12; i++) {
			roads.add(new ArrayList<Road>());
		}
		List<Curve> railway = new ArrayList<Curve>();
		List<Curve> station = new ArrayList<Curve>();
		// Keyed by coordinate, so roads meeting at one point share a Node. Ids are assigned 0, 1,
		// 2 and so on in first-seen order.
		Map<Point, Node> nodes = new LinkedHashMap<Point, Node>();
		Map<Point, String> city = new HashMap<Point, String>();
		Map<Point, String> facility = new HashMap<Point, String>();

		File file = warehouse.get(data.getCode());
		statusbar.setReading(Integer.toString(data.getCode()));
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		for(String line; (line = in.readLine()) != null;) {
			// Columns are split on single spaces, so a name is only the text up to the next space.
			String[] cols = line.split(" ");
			char kind = cols[0].charAt(0);
			if(kind == 'M') {	//標高メッシュ: 東へ並ぶ区画の標高
				int x = Integer.parseInt(cols[1]);
				int y = Integer.parseInt(cols[2]);
				for(int i = 3; i < cols.length; i++) {
					// The values after x and y are heights of cells stepping 2000 east: "M 100 200
					// 5 7" gives (100,200,5) and (2100,200,7).
					mesh.add(new Mesh(x + (i - 3)*2000, y, Integer.parseInt(cols[i])));
				}
			} else if(kind == 'P' || kind == 'F') {	//地名・施設名
				Point point = new Point(Integer.parseInt(cols[1]), Integer.parseInt(cols[2]));
				(kind == 'P' ? city : facility).put(point, cols[3]);
			} else {
				int type = Integer.parseInt(cols[1]);
				// Road lines carry the width in column 2, so their points start one column later.
				int start = kind == 'R' ? 3 : 2;
				// Integer division drops a trailing odd column.
				int[] aryX = new int[(cols.length - start)/2];
				int[] aryY = new int[aryX.length];
				for(int i = 0; i < aryX.length; i++) {
					aryX[i] = Integer.parseInt(cols[start + i*2]);
					aryY[i] = Integer.parseInt(cols[start + i*2 + 1]);
				}
				int last = aryX.length - 1;
				if(kind == 'R') {	//道路: 端点で道路網へ接続
					int width = Integer.parseInt(cols[2]);
					Road road = new Road(aryX, aryY, type, width);
					// A highway of width 4 goes to bucket 10.
					roads.get(type == Road.HIGHWAY ? width + 6 : width).add(road);
					// Both end points join the network, and each Node's level rises to the widest
					// road it touches.
					for(Point point : new Point[]{new Point(aryX[0], aryY[0]), new Point(aryX[last], aryY[last])}) {
						if(!nodes.containsKey(point)) {
							nodes.put(point, new Node(nodes.size(), point.x, point.y));
						}
						nodes.get(point).connect(road);
					}
				} else {
					Curve curve = new Curve(aryX, aryY, type);
					if(kind == 'B') {
						border.add(curve);
					} else if(kind == 'C') {
						// The value is true when the first and last points match, so the coast
						// line is a closed curve.
						coast.put(curve, aryX[0] == aryX[last] && aryY[0] == aryY[last]);
					} else if(kind == 'W') {
						river.add(curve);
					} else if(kind == 'T') {
						railway.add(curve);
					} else if(kind == 'S') {
						// Lines with other letters are parsed as curves and then dropped.
						station.add(curve);
					}
				}
			}
		}
		in.close();

		Road[][] road = new Road[12][];
		for(int i = 0; i < 12; i++) {
			road[i] = roads.get(i).toArray(new Road[0]);
		}
		data.setData(mesh.toArray(new Mesh[0]), border.toArray(new Curve[0]), coast, river.toArray(new Curve[0]),
				road, railway.toArray(new Curve[0]), station.toArray(new Curve[0]), nodes.values(), city, facility);
	}
}
