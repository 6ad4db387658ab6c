/*
 * Parses fixed-width text files, one per two-digit code from 01 to 47 and obtained through
 * Warehouse, into polygons. 'L' records give a point chain for a mesh and link number, stored
 * forward under +link and reversed under -link. 'A' records list mesh/link references whose chains
 * are joined into one polygon, grouped by the record's id. A referenced 'L' record must already
 * have been read, because lookups only see links stored so far. main builds one Area per code and
 * writes them, paired with the matching names entry, through ShapeIO.
 */
package map.ksj;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import kumano.ShapeIO;

public class Preprocessing {

	public static void main(String[] args) throws NumberFormatException,
			IOException {
		String[] names = { "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県",
				"福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県",
				"新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県",
				"愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県",
				"鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県",
				"高知県", "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県",
				"沖縄県" };
		Map<Shape, String> prefectureAreas = new LinkedHashMap<Shape, String>();
		// Code i pairs with names[i - 1].
		for (int i = 1; i <= 47; i++) {
			Preprocessing ksj = new Preprocessing("../",i);
			System.out.print(" CAG : " + i);
			prefectureAreas.put(ksj.cag(), names[i - 1]);
			System.out.println();
		}

		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(new File("ksj.dat")));
			ShapeIO.writeShape(prefectureAreas, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Pads codes to two digits, e.g. 1 becomes "01".
	 */
	private static final NumberFormat codeFormat = new DecimalFormat("00");

	/**
	 * Mesh number to (signed link number to points); the reversed chain is stored under the
	 * negated link.
	 */
	private final Map<Integer, Map<Integer, Point[]>> links;
	/**
	 * Polygon id to its polygons; this constructor keeps insertion order, and the single-code
	 * constructor sorts by id.
	 */
	private final Map<Integer, List<Polygon>> area;

	/**
	 * Unions every polygon into one Area, merging overlaps.
	 */
	private Area cag() {
		Area area = new Area();
		for (Collection<Polygon> polys : this.area.values()) {
			for (Polygon poly : polys) {
				area.add(new Area(poly));
			}
		}
		return area;
	}

	public Preprocessing(String dir) throws NumberFormatException, IOException {
		Warehouse warehouse = new Warehouse(dir + "ksj/");
		links = new HashMap<Integer, Map<Integer, Point[]>>();
		area = new LinkedHashMap<Integer, List<Polygon>>();

		BufferedReader in;


		// links and area are shared across all 47 files, so polygons with the same id from
		// different files end up in one list.
		for (int i = 1; i <= 47; i++) {
			File file = warehouse.get(codeFormat.format(i));

			in = new BufferedReader(new FileReader(file));
			while (in.ready()) {
				String line = in.readLine();
				// Lines starting with other characters are ignored; an empty line throws
				// StringIndexOutOfBoundsException.
				switch (line.charAt(0)) {
				case 'A':
					// substring end is exclusive: the id is columns 40 to 44 and the reference
					// count is columns 45 to 50.
					int linkID = parseInt(line, 40, 45);
					int nodeCount = parseInt(line, 45, 51);
					// Ceiling of nodeCount / 5, since each line holds at most 5 references; 12
					// references give 11 / 5 + 1 = 3 lines.
					int rep = (nodeCount-1) / 5 + 1;
					List<Integer> aryX = new ArrayList<Integer>();
					List<Integer> aryY = new ArrayList<Integer>();
					
					for (int k = 0; k < rep; k++) {
						line = in.readLine();
						for (int j = 0; j < 5; j++) {
							// Each reference is 14 characters, 6 for the mesh and 6 for the link;
							// a shorter line ends the row early.
							int indexStr = j * 14;
							if(12+indexStr > line.length())
								break;
							int mesh = parseInt(line, indexStr, 6 + indexStr);
							int link = parseInt(line, 6 + indexStr, 12 + indexStr);
							// A negative link selects the reversed chain; an unseen mesh makes
							// links.get return null and throws NullPointerException.
							Point[] node = links.get(mesh).get(link);
							for (Point point : node) {
								aryX.add(point.x);
								aryY.add(point.y);
							}
						}
					}
					
					int[] nodeX = new int[aryX.size()];
					int[] nodeY = new int[aryY.size()];
					for(int j = 0; j < aryX.size(); j++){
						nodeX[j] = aryX.get(j);
						nodeY[j] = aryY.get(j);
					}

					if (!area.containsKey(linkID))
						area.put(linkID, new ArrayList<Polygon>());
					area.get(linkID).add(new Polygon(nodeX, nodeY, nodeX.length));
					break;
				case 'L':
					int mesh = parseInt(line, 3, 9);
					int link = parseInt(line, 27, 33);
					int totalLength = parseInt(line, 45, 51);
					Point[] ptOfFront = new Point[totalLength];
					Point[] ptOfRear = new Point[totalLength];
					int index = 0;
					// Points also come 5 per line, each as an x and y token pair.
					rep = (totalLength-1) / 5 + 1;
					for (int j = 0; j < rep; j++) {
						line = in.readLine();
						StringTokenizer st = new StringTokenizer(line);
						while (st.hasMoreTokens()) {
							// Both coordinates are multiplied by 100.
							Point pt = new Point(Integer.parseInt(st.nextToken()) * 100, Integer.parseInt(st.nextToken()) * 100);
							ptOfFront[index] = pt;
							// The reversed array holds the same Point objects as the forward one.
							ptOfRear[ptOfRear.length - 1 - index] = pt;
							index++;
						}
					}
					// A mismatch is only printed; fewer points leave trailing nulls, and more
					// points throw ArrayIndexOutOfBoundsException.
					if(totalLength != index){
						System.out.printf("length:%d, index:%d\n", totalLength, index);
					}
					
					if (!links.containsKey(mesh))
						links.put(mesh, new HashMap<Integer, Point[]>());
					links.get(mesh).put(link, ptOfFront);
					links.get(mesh).put(-link, ptOfRear);
					break;
				}
			}
			in.close();
		}
	}
	
	public Map<Integer, List<Polygon>> getPolygonMap() {
		return area;
	}
	
	public Preprocessing(String dir, int prefecture) throws NumberFormatException, IOException {
		Warehouse warehouse = new Warehouse(dir + "ksj/");
		links = new HashMap<Integer, Map<Integer, Point[]>>();
		// TreeMap makes getPolygon and cag iterate by ascending id.
		area = new TreeMap<Integer, List<Polygon>>();

		File file = warehouse.get(codeFormat.format(prefecture));
		BufferedReader in = new BufferedReader(new FileReader(file));
		while (in.ready()) {
			String line = in.readLine();
			switch (line.charAt(0)) {
			case 'A':
				int linkID = parseInt(line, 40, 45);
				int nodeCount = parseInt(line, 45, 51);
				int rep = (nodeCount-1) / 5 + 1;
				List<Integer> aryX = new ArrayList<Integer>();
				List<Integer> aryY = new ArrayList<Integer>();
				
				for (int k = 0; k < rep; k++) {
					line = in.readLine();
					for (int j = 0; j < 5; j++) {
						int indexStr = j * 14;
						if(12+indexStr > line.length())
							break;
						int mesh = parseInt(line, indexStr, 6 + indexStr);
						int link = parseInt(line, 6 + indexStr, 12 + indexStr);
						Point[] node = links.get(mesh).get(link);
						for (Point point : node) {
							aryX.add(point.x);
							aryY.add(point.y);
						}
					}
				}
				
				int[] nodeX = new int[aryX.size()];
				int[] nodeY = new int[aryY.size()];
				for(int j = 0; j < aryX.size(); j++){
					nodeX[j] = aryX.get(j);
					nodeY[j] = aryY.get(j);
				}

				if (!area.containsKey(linkID))
					area.put(linkID, new ArrayList<Polygon>());
				area.get(linkID).add(new Polygon(nodeX, nodeY, nodeX.length));
				break;
			case 'L':
				int mesh = parseInt(line, 3, 9);
				int link = parseInt(line, 27, 33);
				int totalLength = parseInt(line, 45, 51);
				Point[] ptOfFront = new Point[totalLength];
				Point[] ptOfRear = new Point[totalLength];
				int index = 0;
				rep = (totalLength-1) / 5 + 1;
				for (int j = 0; j < rep; j++) {
					line = in.readLine();
					StringTokenizer st = new StringTokenizer(line);
					while (st.hasMoreTokens()) {
						Point pt = new Point(Integer.parseInt(st.nextToken()) * 100, Integer.parseInt(st.nextToken()) * 100);
						ptOfFront[index] = pt;
						ptOfRear[ptOfRear.length - 1 - index] = pt;
						index++;
					}
				}
				if(totalLength != index){
					System.out.printf("length:%d, index:%d\n", totalLength, index);
				}
				
				if (!links.containsKey(mesh))
					links.put(mesh, new HashMap<Integer, Point[]>());
				links.get(mesh).put(link, ptOfFront);
				links.get(mesh).put(-link, ptOfRear);
				break;
			}
		}
		in.close();
	}

	/**
	 * Writes one line per polygon as x0,y0,x1,y1,...; any exception is printed, not rethrown.
	 */
	public void outputPolygon(String file) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file));
			for (List<Polygon> list : this.area.values()) {
				for (Polygon poly : list) {
					int[] x = poly.xpoints;
					int[] y = poly.ypoints;
					StringBuilder sb = new StringBuilder();
					sb.append(x[0]);
					sb.append(',');
					sb.append(y[0]);
					for (int i = 1; i < poly.npoints; ++i) {
						sb.append(',');
						sb.append(x[i]);
						sb.append(',');
						sb.append(y[i]);
					}
					out.write(sb.toString());
					out.newLine();
				}
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int parseInt(String text, int start, int end) {
		// Blanks are removed so padded fields parse, e.g. "  123" gives 123; an all-blank field
		// throws NumberFormatException.
		return Integer.parseInt(text.substring(start, end).replace(" ", ""));
	}

	public Polygon[] getPolygon() {
		List<Polygon> tmp = new ArrayList<Polygon>();
		for (List<Polygon> list : area.values()) {
			tmp.addAll(list);
		}
		// Flattens all lists in the map's iteration order.
		return tmp.toArray(new Polygon[0]);
	}

}
