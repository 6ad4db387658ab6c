/*
 * A Swing panel that draws a MapMap onto an offscreen image and lets the user pick route
 * endpoints. Each geographic integer point goes through the same transform: subtract
 * shiftX/shiftY, multiply by scale, flip Y against the panel height, then rotate about the panel
 * centre with the cached cos/sin. paintComponent must run first in each frame, because it sets
 * centerX/centerY and rebuilds the screen polygon that every draw helper uses to cull data. It
 * then picks a level of detail from scale. Input methods change shift, scale or theta and call
 * repaint. Clicks choose the start and terminal nodes and start a search thread, whose route
 * drawRoute paints on later frames.
 */
package map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Collection;
import java.util.Map;

import javax.swing.JPanel;

import map.data.Curve;
import map.data.MapData;
import map.data.MapMap;
import map.data.Mesh;
import map.data.Node;
import map.data.Road;
import map.labeling.Labeling;
import map.labeling.SimpleLabeling;
import map.route.DirectDistance;
import map.route.SearchThread;
import map.route.ShortestPathAlgorithm;
import map.route.ShortestPathSearch;

/**
 * changeBoundary and drawMap both synchronize on the panel, so node selection and a full detailed
 * draw never run at the same time.
 */
public class MapPanel extends JPanel {
	private ShortestPathAlgorithm algorithm;	//最短経路探索アルゴリズム
	private int centerX;				//現在の描画パネルの中心座標X
	private int centerY;				//現在の描画パネルの中心座標Y
	
	private final float CITY_SCALE = 0.0002f;	//市区町村地図表示スケールの境界
	private double cos;				//描画時に用いるcosθ
	private final float DATA25K_SCALE = 0.0015f;	//地形データに基づく詳細地図表示スケールの境界
	/**
	 * Written by drawRoadway during drawMap and read by changeBoundary, so node picking follows
	 * the road level most recently drawn.
	 */
	private int drawlevel;			//現在の拡大・縮小レベル
	private boolean isAntialias;	//描画をアンチエイリアス処理するかのフラグ
	private boolean isFill;			//海岸線を内部を範囲とみなして塗潰すかのフラグ
	private boolean isHelp;			//操作マニュアル表示のフラグ
	private boolean isLabel;		//ラベル描画のフラグ
	private boolean isNodeView;		//ノード表示のフラグ
	private boolean isOperation;	//パネル操作中かのフラグ
	private MapMap maps;	//保持するMapData
	private int nodeSize = 3;		//ノード描画用矩形の1辺長(pixel)
	private Image offs;		//オフスクリーン描画用のImage
	private Polygon[] prefecture;	//都道府県の多角形形状の集合
	private final float ROTATE_SENSE = 0.02f;	//1dragによる地図回転量(rad)
	private final Color ROUTE_COLOR_GENERAL = Color.YELLOW;		//経路の描画カラー(通常道)
	private final Color ROUTE_COLOR_HIGHWAY = Color.RED;		//経路の描画カラー(高速道)
	private float scale = 0.005f;	//現在の拡大・縮小率(1mの距離を画面mm)
	private float SCALE_MAX = 0.1f;	//拡大率最大値(1mの距離を画面100mm)
	private float SCALE_MIN  = 5.0E-6f;//縮小率最大値(1mの距離を画面1/200mm)
	private float SCALE_SENSE = 0.08f;	//1mouse wheel rotationによる拡大率変分(%)
	/**
	 * Holds the visible window in data coordinates, not pixels. paintComponent rebuilds it from
	 * the four panel corners on each frame.
	 */
	private Polygon screen;		//現在の描画領域範囲の多角形形状
	/**
	 * Must always match theta; only init and rotateLocation update sin and cos.
	 */
	private double sin;				//描画時に用いるsinθ
	private Node start;				//経路探索の開始ノード
	private final int STROKE_WIDTH = 130;	//道路の基準幅員
	private Node terminal;			//経路探索の目的ノード
	private double theta;			//地図の回転量θ(0～2πradで保持)
	/**
	 * Holds the most recent search only; an older thread is killed before a new one is assigned.
	 */
	private SearchThread thread;	//最短経路探索の実行スレッド
	private int shiftX;				//現在の描画パネルの中心座標シフト量X(経度)
	private int shiftY;				//現在の描画パネルの中心座標シフト量Y(緯度)
	
	/** マウスクリック座標から経路探索を行う始点・終点ノードを設定します。
	 * @param ex マウスクリックしたX座標
	 * @param ey マウスクリックしたY座標
	 * @param flag 終点設定か始点設定かを指定する(true:終点設定)
	 */
	public synchronized void changeBoundary(int ex, int ey, boolean flag) {
		//clickした座標の取得(pixel→数値地理データ)
		ex -= centerX;
		// This inverts the drawing transform. With theta 0, scale 0.005, shift 0 and a 800x600
		// panel, a click at pixel (50,500) becomes ex -350, ey 200, and then data point (10000,
		// 20000), which is exactly the point drawn there.
		ey -= centerY;
		int x = (int)( (centerX + ex*cos - ey*sin) / scale + shiftX );
		int y = (int)( (centerY - ex*sin - ey*cos) / scale + shiftY );
		Node point = null;	//条件を満たすノード
		double nodeDist = Double.POSITIVE_INFINITY;	//ノードとクリック点の距離
		//ノード検索
		for(MapData mapData : maps.values()) {
			if(mapData.hasData()) {
				if(mapData.getArea().contains(x, y)) {
					for(Node node : mapData.getNode()) {
						//主要道路に詳細ノード以外のノードは存在しないので、Nodeからドロー可否の判定を行う
						double d = node.distance(x, y, drawlevel);
						if(nodeDist > d) {
							point = node;
							nodeDist = d;
						}
					}
				}
			}
		}
		// If no node gave a finite distance, the existing start and terminal are kept.
		if(point == null){	//空白クリック時
			return;
		}
		//始終点の決定
		if(flag){	//終点の設定
			// Setting a new terminal clears the start, so the next plain click becomes the start
			// and starts the search.
			terminal = point;
			start = null;
			if(thread != null){
				thread.kill();	//経路探索の終了
			}
		}else{		//始点の設定 (終点がnullの時には設定だけを行う)
			start = point;
			// The search starts only when both ends exist and differ. A start click with no
			// terminal just records the start.
			if(terminal != null && start != terminal) {
				if(thread != null){
					thread.kill();	//経路探索の終了
				}
				thread = algorithm.search(start, terminal);	//経路探索スレッド開始
			}
		}
	}
	
	/**
	 * 地図データに設定されているステータスを消去します。
	 */
	public void clearLocation() {
		maps.clearStatus();
	}
	
	/**
	 * Draws each curve as a polyline of separate line segments, using the same data-to-pixel
	 * transform as the rest of the panel.
	 */
	private void drawBorderCurve(Graphics g, Curve[] curves, Color color) {
		int x, y, x0, y0;
		double tx, ty;
		if(curves != null) {
			g.setColor(color);
			for(Curve curve : curves) {
				int[] aryX = curve.getArrayX();
				int[] aryY = curve.getArrayY();
				//始点情報(画面フィットのアフィン変換)
				tx = (aryX[0] - shiftX)*scale - centerX;
				ty = getHeight() - (aryY[0] - shiftY)*scale - centerY;
				x0 = (int)(tx*cos + ty*sin) + centerX;
				y0 = (int)(-tx*sin + ty*cos) + centerY;
				boolean isContains = screen.contains(aryX[0], aryY[0]);
				//始点以降の描画
				for(int k = 1; k < aryX.length; k++) {
					//終点情報(どちらかの端点が画面内なら線をドロー)
					tx = (aryX[k] - shiftX)*scale - centerX;
					ty = getHeight() - (aryY[k] - shiftY)*scale - centerY;
					x = (int)(tx*cos + ty*sin) + centerX;
					y = (int)(-tx*sin + ty*cos) + centerY;
					// The non-short-circuit | makes sure isContains is always updated for the
					// current point. With || the assignment would be skipped whenever the previous
					// point was inside, and later segments would be tested against a stale flag. A
					// segment is drawn when either of its endpoints lies in the screen polygon.
					if(isContains | (isContains = screen.contains(aryX[k], aryY[k]))) {	//ドロー
						g.drawLine(x0, y0, x, y);
					}
					x0 = x;
					y0 = y;
				}
			}
		}
	}
	
	/**
	 * n次メッシュごとの海岸線Map dataから海岸線部分を描画します。
	 */
	private void drawCoast(Graphics2D g, Map<Curve, Boolean> coast, Color color) {
		int x, y, x0, y0;
		double tx, ty;
		if(coast != null){
			g.setColor(color);
			for(Map.Entry<Curve, Boolean> entry : coast.entrySet()) {
				Curve curve = entry.getKey();
				int[] curveX = curve.getArrayX();
				int[] curveY = curve.getArrayY();
				// A coastline is filled as a polygon only when fill mode is on, its map value is
				// true and its curve type is 0. Every other coastline is drawn as a culled
				// polyline.
				if(isFill && entry.getValue() && curve.getType() == 0){
					// The filled polygon converts every vertex and does no screen culling.
					int[] X = new int[curveX.length];
					int[] Y = new int[curveY.length];
					for(int i=0; i<curveX.length; i++){
						tx = (curveX[i] - shiftX)*scale - centerX;
						ty = getHeight() - (curveY[i] - shiftY)*scale - centerY;
						X[i] = (int)(tx*cos + ty*sin) + centerX;
						Y[i] = (int)(-tx*sin + ty*cos) + centerY;
					}
					g.setColor(color);
					g.fill(new Polygon(X, Y, curveX.length));
				}else{
					g.setColor(color);
					boolean isContains = screen.contains(curveX[0], curveY[0]);
					//始点情報(画面フィットのアフィン変換)
					tx = (curveX[0] - shiftX)*scale - centerX;
					ty = getHeight() - (curveY[0] - shiftY)*scale - centerY;
					x0 = (int)(tx*cos + ty*sin) + centerX;
					y0 = (int)(-tx*sin + ty*cos) + centerY;
					//始点以降の描画
					for(int i = 1; i < curveX.length; i++) {
						//終点情報(どちらかの端点が画面内なら線をドロー)
						tx = (curveX[i] - shiftX)*scale - centerX;
						ty = getHeight() - (curveY[i] - shiftY)*scale - centerY;
						x = (int)(tx*cos + ty*sin) + centerX;
						y = (int)(-tx*sin + ty*cos) + centerY;
						if(isContains | (isContains = screen.contains(curveX[i], curveY[i]))) {	//ドロー
							g.drawLine(x0, y0, x, y);
						}
						x0 = x;
						y0 = y;
					}
				}
			}
		}
	}
	
	/**
	 * Draws a fixed 305x270 box with alpha 200, so the map stays partly visible behind it. Key
	 * bindings sit in the right column and mouse actions in the left.
	 */
	public void drawHelp(Graphics2D g, int x, int y) {
		g.setColor(new Color(255, 255, 255, 200));	//透過
		int width = 305;
		int height = 270;
		g.fillRect(x, y, width, height);
		
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		FontMetrics metrics = g.getFontMetrics();
		String msg = "操作マニュアル";
		g.drawString(msg, x + (width - metrics.stringWidth(msg))/2, y + 25);
		g.setFont(new Font("SansSerif", Font.BOLD, 12));
		g.drawString("↑ / ↓ / ← / →", x + 180, y + 50);
		g.drawString("＋ / ； / PgUp", x + 180, y + 95);
		g.drawString("－ / ＝ / PgDn", x + 180, y + 140);
		g.drawString("？", x + 180, y + 185);
		g.drawString("マウス ドラッグ", x + 20, y + 50);
		g.drawString("マウス ホイール", x + 20, y + 95);
		g.drawString("Shift + マウス ホイール", x + 20, y + 140);
		g.drawString("右クリック", x + 20, y + 185);
		g.drawString("Shift + 右クリック", x + 20, y + 230);
		g.setFont(new Font("SansSerif", Font.PLAIN, 12));
		g.drawString("地図の平行移動", x + 180, y + 70);
		g.drawString("地図の拡大", x + 180, y + 115);
		g.drawString("地図の縮小", x + 180, y + 160);
		g.drawString("マニュアル表示切替", x + 180, y + 205);
		g.drawString("地図の平行移動", x + 20, y + 70);
		g.drawString("地図の拡大縮小", x + 20, y + 115);
		g.drawString("地図の回転移動", x + 20, y + 160);
		g.drawString("探索始点の選択 / 探索開始", x + 20, y + 205);
		g.drawString("探索終点の選択 / 探索中止", x + 20, y + 250);
	}
	
	/**
	 * 詳細地図を表示します（重い処理になります）
	 */
	public synchronized void drawMap(Graphics2D g) {
		//meshを色塗潰し描画(枠線・着色なし)
		int meshSize = (int)(2000*scale) + 1;
		// Each mesh is a 2000-unit square drawn as a filled square of meshSize pixels, where the
		// +1 keeps it at least one pixel wide. At scale 0.005 that is 11 pixels. Meshes whose
		// 2000x2000 square around their position misses the screen are skipped. Map data without
		// detail only draws its outline polygon, filled.
		for (Map.Entry<Integer, MapData> entry : maps.entrySet()) {
			MapData mapData = entry.getValue();
			if(mapData == null) {
				System.out.println("map null !! code : " + entry.getKey());
			} else if(!mapData.hasData()) {
				drawPolygon(g, mapData.getPolygon(), true);
			} else {
				double tx, ty;
				int x, y;
				int meshHalfWidth = 1000;
				for(Mesh mesh : mapData.getMesh()) {
					if(!screen.intersects(mesh.getX() - meshHalfWidth,
							mesh.getY() - meshHalfWidth, 2000, 2000)) {
						continue;
					}
					tx = (mesh.getX() - shiftX)*scale - centerX;
					ty = getHeight() - (mesh.getY() - shiftY)*scale - centerY;
					x = (int)(tx*cos + ty*sin) + centerX;
					y = (int)(-tx*sin + ty*cos) + centerY;
					g.setColor(mesh.getColor());
					g.fillRect(x, y, meshSize, meshSize);
				}
			}
		}
		
		//line型データをdraw
		for(MapData mapData : maps.values()) {
			if(mapData.hasData()) {
				drawBorderCurve(g, mapData.getBorder(), Color.GREEN);
				drawCoast(g, mapData.getCoast(), Color.BLUE);
				drawBorderCurve(g, mapData.getRiver(), Color.BLUE);
			}
		}
		
		for(MapData mapData : maps.values()) {
			if(mapData.hasData()) {
				drawRoadway(g, mapData.getRoad());
				drawRailway(g, mapData.getRailway(), mapData.getStation());
				if(isNodeView) {	//ノードドロー
					g.setColor(Color.GRAY);
					int radius;
					for(Node node : mapData.getNode()) {
						// The pixel half-size is converted to data units for culling. nodeSize 3
						// at scale 0.005 gives 600 units.
						radius = (int)(nodeSize/scale);
						if(!screen.intersects(node.getX() - radius, node.getY() - radius,
								radius*2, radius*2))
							continue;	//無視
						
						int x, y;
						double tx, ty;
						tx = (node.getX() - shiftX)*scale - centerX;
						ty = getHeight() - (node.getY() - shiftY)*scale - centerY;
						x = (int)(tx*cos + ty*sin) + centerX;
						y = (int)(-tx*sin + ty*cos) + centerY;
						g.fillRect(x - nodeSize, y - nodeSize, nodeSize*2, nodeSize*2);
					}
				}
			}
		}
		
		//経路探索の実行結果ラインをdraw
		drawRoute(g);
		
		// Resets the wide stroke left by the road and railway passes, so labels are drawn with a
		// 1-pixel round stroke.
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		if(isLabel) {
			// A new labeling is built on each frame from the current view state. It collects city
			// and facility curves from every loaded map before drawing them all at once.
			Labeling labeling = new SimpleLabeling(g, shiftX, shiftY, scale,
				screen, getWidth(), getHeight(), theta);
			for(MapData mapData : maps.values()) {
				if(mapData.hasData()) {
					labeling.add(mapData.getCity());
					labeling.add(mapData.getFacility());
				}
			}
			labeling.draw();
		}
	}
	
	/**
	 * 第2引数の多角形の頂点のいずれかが第1引数の多角形に含まれるかを判定します。
	 * @return 含まれていればtrue
	 */
	private boolean intersects(Polygon p1, Polygon p2) {
		// Only the vertices of p2 are tested. An edge crossing p1 with both endpoints outside does
		// not count.
		for(int i = 0; i < p2.npoints; i++) {
			if(p1.contains(p2.xpoints[i], p2.ypoints[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * 多角形(Polygonの配列)を地図に描画します。
	 */
	private void drawPolygon(Graphics g, Polygon[] polygons, boolean fill) {
		// Culls with the vertex test against the screen, then transforms every vertex. When fill
		// is set, a light green fill is drawn under the black outline.
		int[] curveX, curveY;
		int[] polygonX, polygonY;
		for(int i=0; i<polygons.length; i++){
			if(intersects(screen, polygons[i])){
				curveX = polygons[i].xpoints;
				curveY = polygons[i].ypoints;
				polygonX = new int[polygons[i].npoints];
				polygonY = new int[polygons[i].npoints];
				for(int j = 0; j < polygons[i].npoints; j++) {
					double x = (curveX[j] - shiftX)*scale - centerX;
					double y = getHeight() - (curveY[j] - shiftY)*scale - centerY;
					polygonX[j] = (int)(x*cos + y*sin) + centerX;
					polygonY[j] = (int)(-x*sin + y*cos) + centerY;
				}
				if(fill){
					g.setColor(Color.GREEN.brighter());
					g.fillPolygon(polygonX, polygonY, polygons[i].npoints);
				}
				g.setColor(Color.BLACK);
				g.drawPolygon(polygonX, polygonY, polygons[i].npoints);
			}
		}
	}
	
	/**
	 * n次メッシュごとの鉄道網を描画します。
	 */
	private void drawRailway(Graphics2D g, Curve[] rails, Curve[] station) {
		// At scale 0.005 this gives (int)1.3 + 1 = 2 pixels, and the +1 keeps it above zero when
		// zoomed out.
		int w = (int)(STROKE_WIDTH*scale*2) + 1;	//線路の幅員(画面表示pixel)
		int x, y, x0, y0;
		double tx, ty;
		if(rails != null){
			GeneralPath jr = new GeneralPath();
			GeneralPath other = new GeneralPath();
			GeneralPath rail;
			for(Curve curve : rails) {
				// Curves of type 0 go into one path and all others into a second path, so each
				// group can be drawn with its own stroke style.
				rail = curve.getType() == 0 ? jr : other;
				int[] curveX = curve.getArrayX();
				int[] curveY = curve.getArrayY();
				boolean isContains = screen.contains(curveX[0], curveY[0]);
				
				//始点情報(画面フィットのアフィン変換)
				tx = (curveX[0] - shiftX)*scale - centerX;
				ty = getHeight() - (curveY[0] - shiftY)*scale - centerY;
				x0 = (int)(tx*cos + ty*sin) + centerX;
				y0 = (int)(-tx*sin + ty*cos) + centerY;
				rail.moveTo(x0, y0);
				//始点以降の描画
				for(int k = 1; k < curveX.length; k++) {
					//終点情報(どちらかの端点が画面内ならドロー)
					tx = (curveX[k] - shiftX)*scale - centerX;
					ty = getHeight() - (curveY[k] - shiftY)*scale - centerY;
					x = (int)(tx*cos + ty*sin) + centerX;
					y = (int)(-tx*sin + ty*cos) + centerY;
					// Segments with a visible endpoint are added with lineTo. For outside segments
					// the pen is moved instead, except at k == 1, where it already sits at the
					// start point.
					if(isContains | (isContains = screen.contains(curveX[k], curveY[k]))) {
						rail.lineTo(x, y);
					} else if(k != 1) { //はじめ以外で範囲外のとき
						rail.moveTo(x0, y0);
					}
					x0 = x;
					y0 = y;
				}
			}
			// Both paths first get a casing 2 pixels wider than w. The other path is then drawn
			// solid black, and the type-0 path gets white dashes of 3w on, 6w off over its dark
			// casing.
			g.setStroke(new BasicStroke(w+2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(Color.DARK_GRAY);
			g.draw(other);
			g.setColor(Color.BLACK);
			g.draw(jr);
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(other);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
					10f, new float[]{w*3, w*6}, 0f));
			g.draw(jr);
		}
		if(station != null) {
			// Stations go through the same culled path builder as roads. They are drawn as a black
			// stroke 3w+2 wide under a white 3w one, with square caps.
			GeneralPath border = extractRoadway(station);
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(w*3 + 2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
			g.draw(border);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(w*3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
			g.draw(border);
		}
	}
	
	/**
	 * n次メッシュごとの道路網を描画します。
	 */
	private void drawRoadway(Graphics2D g, Road[][] road) {
		// The road array must have at least 12 entries. Entries 0–5 are drawn as ordinary levels,
		// and entry i+6 is drawn with the width of level i.
		GeneralPath[] path = new GeneralPath[road.length];	//描画する道路
		int[] width = new int[6];	//各線幅(pixel)
		// Counting down means drawlevel ends at the lowest level whose width is above zero. At
		// scale 0.005 the widths are 0,1,1,2,2,3, so level 0 is skipped and drawlevel becomes 1.
		// If every width is 0, drawlevel keeps its old value.
		for(int i = 5; i >= 0; i--) {
			width[i] = (int)((i+1)*STROKE_WIDTH*scale);
			if(width[i] > 0) {
				path[i] = extractRoadway(road[i]);
				drawlevel = i;	//描画する道路レベル変数の設定
			}
			// Unlike levels 0–5, the i+6 paths are always built, even when the matching width
			// rounds to 0.
			path[i + 6] = extractRoadway(road[i + 6]);
		}
		// All casings are drawn before all fills, so where roads of different levels cross their
		// white centres join without gray lines between them.
		g.setColor(Color.LIGHT_GRAY);
		for(int i = 0; i < 6; i++) {
			if(path[i] != null) {
				g.setStroke(new BasicStroke(width[i] + 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g.draw(path[i]);
			}
		}
		g.setColor(Color.WHITE);
		for(int i = 0; i < 6; i++) {
			if(path[i] != null) {
				g.setStroke(new BasicStroke(width[i], BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g.draw(path[i]);
			}
		}
		g.setColor(Color.DARK_GRAY);	//高速道路専用枠線描画
		for(int i = 0; i < 6; i++) {
			g.setStroke(new BasicStroke(width[i] + 3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(path[i + 6]);
		}
		g.setColor(Color.GRAY);
		for(int i = 0; i < 6; i++) {
			g.setStroke(new BasicStroke(width[i] + 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(path[i + 6]);
		}
	}
	
	/**
	 * 経路探索の結果をdrawします。
	 */
	private void drawRoute(Graphics2D g) {
		// The route is read from the search thread on each frame, so a search still running is
		// redrawn as it progresses.
		if(thread != null) {
			Collection<Road> route = thread.getRoute();
			if(route != null) {
				int x, y, x0, y0;
				double tx, ty;
				// Only indexes 0–5 are filled, matching road levels. Other entries stay 0.
				int[] width = new int[12];
				for(int i = 0; i < 6; i++) {
					width[i] = (int)((i+1)*STROKE_WIDTH*scale) + 1;
				}
				for(Road road : route) {
					int[] aryX = road.getArrayX();
					int[] aryY = road.getArrayY();
					boolean isContain = screen.contains(aryX[0], aryY[0]);
					//始点情報(画面フィットのアフィン変換)
					tx = (aryX[0] - shiftX)*scale - centerX;
					ty = getHeight() - (aryY[0] - shiftY)*scale - centerY;
					x0 = (int)(tx*cos + ty*sin) + centerX;
					y0 = (int)(-tx*sin + ty*cos) + centerY;
					// Roads of type 3 use the highway colour and all others use the general
					// colour. The stroke width comes from the road's own width level.
					if(road.getType() == 3) {
						g.setColor(ROUTE_COLOR_HIGHWAY);
					}else{
						g.setColor(ROUTE_COLOR_GENERAL);
					}
					g.setStroke(new BasicStroke(width[road.getWidth()], BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
					//始点以降の描画
					for(int k = 1; k < aryX.length; k++) {
						//終点情報(どちらかの端点が画面内なら線をドロー)
						tx = (aryX[k] - shiftX)*scale - centerX;
						ty = getHeight() - (aryY[k] - shiftY)*scale - centerY;
						x = (int)(tx*cos + ty*sin) + centerX;
						y = (int)(-tx*sin + ty*cos) + centerY;
						if(isContain | (isContain = screen.contains(aryX[k], aryY[k]))) {	//ドロー
							g.drawLine(x0, y0, x, y);
						}
						x0 = x;
						y0 = y;
					}
				}
			}
		}
		//(始点)および(目的地)のdrawを追加
		int r = (int)(scale*500) + 2;
		// The marker radius grows with zoom. At scale 0.005 it is (int)2.5 + 2 = 4 pixels, giving
		// an 8-pixel circle. The markers are drawn even when no search has run.
		g.setStroke(new BasicStroke(r/2f));
		if(start != null){
			double tx = (start.getX() - shiftX)*scale - centerX;
			double ty = getHeight() - (start.getY() - shiftY)*scale - centerY;
			int x = (int)(tx*cos + ty*sin) + centerX - r;
			int y = (int)(-tx*sin + ty*cos) + centerY - r;
			g.setColor(Color.YELLOW);
			g.fillOval(x, y, r*2, r*2);
			g.setColor(Color.BLACK);
			g.drawOval(x, y, r*2, r*2);
		}
		if(terminal != null){
			double tx = (terminal.getX() - shiftX)*scale - centerX;
			double ty = getHeight() - (terminal.getY() - shiftY)*scale - centerY;
			int x = (int)(tx*cos + ty*sin) + centerX - r;
			int y = (int)(-tx*sin + ty*cos) + centerY - r;
			g.setColor(Color.RED);
			g.fillOval(x, y, r*2, r*2);
			g.setColor(Color.BLACK);
			g.drawOval(x, y, r*2, r*2);
		}
	}
	
	/**
	 * 引数の道路Curveの集合を画面座標の線形状に変換します。
	 * @param curves データ取得元の道路データの集合(nullの場合もある)
	 * @return 道路線形状のGeneralPath
	 */
	private GeneralPath extractRoadway(Curve[] curves) {
		// Always returns a path, which is empty when curves is null, so callers can draw the
		// result without a null check.
		int x, y, x0, y0;
		double tx, ty;
		GeneralPath border = new GeneralPath();
		if(curves != null){
			for(Curve curve : curves) {
				int[] curveX = curve.getArrayX();
				int[] curveY = curve.getArrayY();
				boolean isContains = screen.contains(curveX[0], curveY[0]);
				
				//始点情報(画面フィットのアフィン変換)
				tx = (curveX[0] - shiftX)*scale - centerX;
				ty = getHeight() - (curveY[0] - shiftY)*scale - centerY;
				x0 = (int)(tx*cos + ty*sin)+ centerX;
				y0 = (int)(-tx*sin + ty*cos)+ centerY;
				border.moveTo(x0, y0);
				//始点以降の描画
				for(int k = 1; k < curveX.length; k++) {
					//終点情報(どちらかの端点が画面内ならドロー)
					tx = (curveX[k] - shiftX)*scale - centerX;
					ty = getHeight() - (curveY[k] - shiftY)*scale - centerY;
					x = (int)(tx*cos + ty*sin)+ centerX;
					y = (int)(-tx*sin + ty*cos)+ centerY;
					if(isContains | (isContains = screen.contains(curveX[k], curveY[k]))) {	//ドロー
						border.lineTo(x, y);
					} else if(k != 1){
						border.moveTo(x0, y0);
					}
					x0 = x;
					y0 = y;
				}
			}
		}
		return border;
	}
	
	/**
	 * Converts a pixel to data coordinates with no rotation and no centring, then passes the point
	 * to the map's status lookup.
	 */
	public void getLocation(int ex, int ey) {
		int x = (int)(ex / scale + shiftX);
		int y = (int)((getHeight() - ey) / scale+ shiftY);
		maps.setStatus(x, y);
	}
	
	/**
	 * 現在表示に用いている描画領域多角形を返します。
	 */
	public Polygon getScreen() {
		return screen;
	}
	
	/**
	 * Until this runs, maps is null and paintComponent shows only the loading message.
	 */
	public void init(MapMap map, Polygon[] prefecture) {
		algorithm = new ShortestPathSearch(new DirectDistance(), map);
		maps = map;
		this.prefecture = prefecture;
		//各種変数の初期化
		theta = 0d;
		sin = 0d;
		cos = 1d;
		// The starting view offset in data units.
		shiftX = 439200000;
		shiftY = 72000000;
		isLabel = true;
		isNodeView = false;
		isAntialias = true;
		isFill = false;
		isHelp = true;
		isOperation = false;
		super.setBackground(Color.CYAN);
		// The initial scale fits the larger of the two fixed data extents into the panel's current
		// size, so the whole extent is visible at once.
		double widthScale = getWidth() / (36000d * 3200);
		double heightScale = getHeight() / (26000d * 3600);
		scale = (float)(widthScale < heightScale ? widthScale : heightScale);
		repaint();
	}
	
	/**
	 * True while the panel is being operated; paintComponent skips antialiasing while it is set.
	 */
	public boolean isOperation() {
		return isOperation;
	}
	
	/**
	 * ズームランクを取得します。
	 * @return ランク0:高層, 1:中層, 2:低層
	 */
	public int mode() {
		// Two thresholds split zoom into three bands. Scale 0.005 gives 2, 0.001 gives 1 and
		// 0.0001 gives 0.
		if(scale > DATA25K_SCALE) {
			return 2;
		} else if(scale > CITY_SCALE) {
			return 1;
		} else {
			return 0;
		}
	}
	
	
	/**
	 * マウスドラッグによる平行移動。
	 * マウスカーソルが押下位置から移動した量からパネル中心点の移動量を算出し、<br>
	 * shiftX,Yの値を移動量だけ同一方向に移動します。
	 * @param dx マウスの移動量(Viewの座標系でx軸正は右)
	 * @param dy マウスの移動量(Viewの座標系でy軸正は上)
	 */
	public void moveLocation(int dx, int dy) {
		// The drag vector is rotated into map axes and divided by scale to turn pixels into data
		// units. At theta 0 and scale 0.005, dragging 10 pixels right lowers shiftX by 2000.
		shiftX -= (dx*cos - dy*sin)/scale;
		shiftY += (dx*sin + dy*cos)/scale;
		repaint();
	}
	
	/**
	 * 地図データの描画を行います。
	 */
	@Override
	public void paintComponent(Graphics g) {
		// With maps unset, only the loading message is drawn into a fresh image.
		if(maps != null) {
			// The offscreen image is reused until the panel size changes, and the old one is
			// flushed before it is replaced.
			if(offs == null || getWidth() != offs.getWidth(null) || getHeight() != offs.getHeight(null)) {
				if(offs != null) offs.flush();
				offs = createImage(getWidth(), getHeight());
			}
			Graphics2D offg = (Graphics2D)offs.getGraphics();
			super.paintComponent(offg);
			//screen中心更新
			this.centerX = getWidth()/2;
			// Updated before anything else, because the screen polygon and every helper's
			// transform read the centre.
			this.centerY = getHeight()/2;
			int width = getWidth();
			int height = getHeight();
			int[] cornerX = new int[4];
			cornerX[1] = width;
			cornerX[2] = width;
			int[] cornerY = new int[4];
			cornerY[2] = height;
			cornerY[3] = height;
			int[] rotateX = new int[4];
			int[] rotateY = new int[4];
			// The corners are mapped back with the same inverse as changeBoundary. The result is a
			// rotated quadrilateral in data coordinates used for culling.
			for(int i = 0; i < 4; i++) {
				rotateX[i] = (int)((centerX+(cornerX[i]-centerX)*cos-(cornerY[i]-centerY)*sin)/scale+shiftX);
				rotateY[i] = (int)((centerY-(cornerX[i]-centerX)*sin-(cornerY[i]-centerY)*cos)/scale+shiftY);
			}
			screen = new Polygon(rotateX, rotateY, 4);
			// At or below CITY_SCALE only the prefecture shapes are filled. Between the two
			// thresholds, map outlines, the prefecture border and the route are drawn. From
			// DATA25K_SCALE up, the full detailed map is drawn.
			if(scale > CITY_SCALE){
				// Antialiasing is set only for this frame's graphics and only when not operating.
				// Text antialiasing is explicitly turned off.
				if(!isOperation && isAntialias){
					offg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					offg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				}
				
				if(scale >= DATA25K_SCALE) { //縮尺の大きいとき
					drawMap(offg);
				} else {
					//他の都道府県を表示
					for(MapData mapData : maps.values()) {
						drawPolygon(offg, mapData.getPolygon(), true);
					}
					offg.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
					drawPolygon(offg, prefecture, false);
					drawRoute(offg);
				}
			}else{//scale <= CITY_SCALE
				drawPolygon(offg, prefecture, true);
			}
			//テキスト
			offg.setColor(Color.BLACK);
			// Shows scale multiplied by 1000 as the scale text.
			offg.drawString("SCALE : " + Float.toString(scale*1000) + "m", 5, 15);
			// The count from the search thread is appended only when it is non-zero.
			int vp = thread != null ? thread.getVP() : 0;
			if(vp == 0) {
				offg.drawString(algorithm.toString(), 5, 35);
			} else {
				offg.drawString(algorithm.toString() + " : " + vp, 5, 35);
			}
			
			//マニュアル
			if(isHelp){
				// Anchors the 305x270 help box 20 pixels in from the bottom-right corner.
				drawHelp(offg, getWidth() - 325, getHeight() - 290);
			}
			offg.dispose();
		}else{
			// A new image is created for each loading frame and is not reused.
			offs = createImage(getWidth(), getHeight());
			Graphics2D offg = (Graphics2D)offs.getGraphics();
			super.paintComponent(offg);
			Font defaultFont = g.getFont();
			offg.setFont(new Font("gothic", Font.PLAIN, 20));
			FontMetrics metrics = offg.getFontMetrics();
			String msg = "Now Loading...";
			offg.drawString(msg, (getWidth() - metrics.stringWidth(msg))/2,
					(getHeight() - metrics.getHeight())/2);
			offg.setFont(defaultFont);
			offg.dispose();
		}
		//余計な描画命令を避け、この一回で描画
		g.drawImage(offs, 0, 0, null);
	}
	
	/**
	 * 現在設定されている始点・終点を用いて経路探索を再実行します。
	 */
	public void reroute() {
		// Same rule as changeBoundary: a search runs only with two distinct endpoints. Any earlier
		// thread is killed before the new one is assigned.
		if(start != null && terminal != null && start != terminal) {	//両方が設定されていれば
			if(thread != null){
				thread.kill();
			}
			thread = algorithm.search(start, terminal);
			System.out.printf("s : %d, t : %d\n", start.getID(), terminal.getID());
		}
	}
	
	/**
	 * マウスホイールによる地図の回転。
	 * ロール量によりtheta(rad)を加減算し、描画内容を回転させます。
	 * @param d 回転数
	 */
	public void rotateLocation(int d) {
		// Each wheel step turns the map by 0.02 rad. Java's % keeps the sign of the dividend, so
		// negative steps can leave theta negative, which sin and cos handle the same way.
		theta = (theta + d*ROTATE_SENSE) % (2*Math.PI);
		sin = Math.sin(theta);
		cos = Math.cos(theta);
		repaint();
	}
	
	/**
	 * Only ending an operation forces a repaint, so the view is redrawn with antialiasing once the
	 * operation stops.
	 */
	public void setOperation(boolean flag) {
		isOperation = flag;
		if(!flag) {
			repaint();
		}
	}
	
	/**
	 * フラグ"isFill"の状態を反転させます。
	 */
	public void switchFill() {
		// Changes how coastlines marked true with type 0 are drawn, filled or outlined, on the
		// next frame.
		this.isFill = !this.isFill;
		repaint();
	}
	
	public void switchHelp() {
		this.isHelp = !this.isHelp;
		repaint();
	}
	
	public void switchLabel() {
		this.isLabel = !this.isLabel;
		repaint();
	}
	
	public void switchNodeView() {
		this.isNodeView = !this.isNodeView;
		repaint();
	}
	
	public void switchRendering() {
		this.isAntialias = !this.isAntialias;
		repaint();
	}
	
	/**
	 * 経路探索に使用する最短経路探索アルゴリズムを選択します。
	 */
	public void switchShortestPathAlgorithm(String algorithm) {
		// Only the suffix is checked. "_a*" uses the straight-line distance estimate, "_dijkstra"
		// passes no estimate, and any other string keeps the current algorithm. The route is still
		// recomputed in every case.
		if(algorithm.endsWith("_a*")) {
			this.algorithm = new ShortestPathSearch(new DirectDistance(), maps);
		} else if(algorithm.endsWith("_dijkstra")) {
			this.algorithm = new ShortestPathSearch(null, maps);
		}
		reroute();
		repaint();
	}
	
	/**
	 * マウスホイールによる拡大縮小。
	 * ロール量lから拡大率変分s={1+(ロール量l*拡大率スケール[1/1回転])}%を求め、
	 * 中心点と拡大率の値を拡大率変分sを乗じて変化させます。
	 * ただし拡大率には上限・下限があります。
	 * @param d 回転数
	 */
	public void zoomLocation(int ex, int ey, int d) {
		// At d = 1 and scale 0.005 the new scale is 0.0054. A large negative d can make the factor
		// negative, and the clamp then sets SCALE_MIN.
		float newScale = scale*(1 + d*SCALE_SENSE);
		if(newScale > SCALE_MAX){
			newScale = SCALE_MAX;
		}else if(newScale < SCALE_MIN){
			newScale = SCALE_MIN;
		}
		ex -= centerX;
		ey -= centerY;
		// The cursor offset is rotated into map axes and Y is flipped, giving the cursor's
		// position in the same unrotated frame that shift is measured in.
		double x = ex*cos - ey*sin + centerX;
		double y = ex*sin + ey*cos + centerY;
		y = getHeight() - y;
		// Moves shift so the data point under the cursor stays put. For x 400, scale 0.005 and new
		// scale 0.0054, shiftX grows by 80000 - 74074.07 ≈ 5926, with +0.5 rounding before
		// truncation.
		shiftX = (int)(shiftX + x/scale - x/newScale + 0.5);
		shiftY = (int)(shiftY + y/scale - y/newScale + 0.5);
		scale = newScale;
		repaint();
	}
}
