/*
 * Holds one city's outline polygons and their combined bounds, both fixed at construction. The
 * detailed layers stay null until setData fills them all in one call, and hasData tells readers
 * whether those layers are present. Getters return the stored objects themselves, so callers share
 * them and can change them.
 */
package map.data;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Map;

/**
 * {@code MapData} は、1市区町村の地図データである。
 * 外形は国土数値情報から、詳細データは数値地図25000から読み込まれる。
 */
public class MapData {

	/** 市区町村コード */
	private final int code;

	/** 市区町村の外形 */
	private final Polygon[] polygon;

	/** 外形を囲む矩形 */
	private final Rectangle area;

	/** 詳細データを読み込んだかのフラグ */
	private volatile boolean hasData;

	/**
	 * Detailed layers, each null until setData runs.
	 */
	private Mesh[] mesh;
	private Curve[] border;
	private Map<Curve, Boolean> coast;
	private Curve[] river;
	private Road[][] road;
	private Curve[] railway;
	private Curve[] station;
	private Collection<Node> node;
	private Map<Point, String> city;
	private Map<Point, String> facility;

	/**
	 * コンストラクタ
	 * @param code		市区町村コード
	 * @param polygon	市区町村の外形
	 */
	public MapData(int code, Polygon[] polygon) {
		this.code = code;
		this.polygon = polygon;
		// The array needs at least one polygon. The area is the union of every polygon's bounds:
		// boxes (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
		Rectangle area = polygon[0].getBounds();
		for(Polygon p : polygon) {
			area.add(p.getBounds());
		}
		this.area = area;
	}

	/**
	 * 数値地図25000の詳細データを設定します。
	 * @param mesh		標高メッシュ
	 * @param border	行政界
	 * @param coast		海岸線(閉曲線ならtrue)
	 * @param river		河川
	 * @param road		道路(幅員クラス0～5、高速道路は+6)
	 * @param railway	鉄道(種別0:JR)
	 * @param station	駅
	 * @param node		道路網の頂点
	 * @param city		地名とその位置
	 * @param facility	施設名とその位置
	 */
	public void setData(Mesh[] mesh, Curve[] border, Map<Curve, Boolean> coast, Curve[] river, Road[][] road,
			Curve[] railway, Curve[] station, Collection<Node> node, Map<Point, String> city, Map<Point, String> facility) {
		this.mesh = mesh;
		this.border = border;
		this.coast = coast;
		this.river = river;
		this.road = road;
		this.railway = railway;
		this.station = station;
		this.node = node;
		this.city = city;
		this.facility = facility;
		// The volatile flag is written after every field. A thread that reads true from hasData,
		// such as the loading or search thread, therefore also sees all the layers set here.
		this.hasData = true;
	}

	/**
	 * Check this before using the detail getters below.
	 */
	public boolean hasData() {
		return hasData;
	}

	public int getCode() {
		return code;
	}

	public Rectangle getArea() {
		return area;
	}

	public Polygon[] getPolygon() {
		return polygon;
	}

	public Mesh[] getMesh() {
		return mesh;
	}

	public Curve[] getBorder() {
		return border;
	}

	public Map<Curve, Boolean> getCoast() {
		return coast;
	}

	public Curve[] getRiver() {
		return river;
	}

	public Road[][] getRoad() {
		return road;
	}

	public Curve[] getRailway() {
		return railway;
	}

	public Curve[] getStation() {
		return station;
	}

	public Collection<Node> getNode() {
		return node;
	}

	public Map<Point, String> getCity() {
		return city;
	}

	public Map<Point, String> getFacility() {
		return facility;
	}
}
