/*
 * Collects the labels whose map position falls inside the screen polygon. Each is converted to
 * panel coordinates with the same shift, scale, flip and rotation as the map. draw then paints
 * them in insertion order, skipping any whose text box overlaps a box already drawn during that
 * call.
 */
package map.labeling;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@code SimpleLabeling} は、画面内のラベルを追加した順にその位置へ配置し、
 * すでに配置したラベルと重なるものは描画しない。
 */
public class SimpleLabeling implements Labeling {

	private final Graphics2D g;
	private final int shiftX;
	private final int shiftY;
	private final float scale;
	private final Polygon screen;
	private final int width;
	private final int height;
	private final double sin;
	private final double cos;

	/** 画面上の位置 */
	private final List<Point> points = new ArrayList<Point>();

	/** 名前 */
	private final List<String> names = new ArrayList<String>();

	/**
	 * コンストラクタ
	 * @param g			描画先
	 * @param shiftX	描画パネルの中心座標シフト量X(経度)
	 * @param shiftY	描画パネルの中心座標シフト量Y(緯度)
	 * @param scale		拡大・縮小率
	 * @param screen	描画領域範囲の多角形形状
	 * @param width		パネルの横幅
	 * @param height	パネルの縦幅
	 * @param theta		地図の回転量(rad)
	 */
	public SimpleLabeling(Graphics2D g, int shiftX, int shiftY, float scale,
			Polygon screen, int width, int height, double theta) {
		this.g = g;
		this.shiftX = shiftX;
		this.shiftY = shiftY;
		this.scale = scale;
		this.screen = screen;
		this.width = width;
		this.height = height;
		this.sin = Math.sin(theta);
		this.cos = Math.cos(theta);
	}

	@Override
	public void add(Map<Point, String> labels) {
		int centerX = width/2;
		int centerY = height/2;
		for(Map.Entry<Point, String> entry : labels.entrySet()) {
			Point point = entry.getKey();
			// This test uses map coordinates, before any transform.
			if(screen.contains(point)) {
				//画面フィットのアフィン変換
				double tx = (point.x - shiftX)*scale - centerX;
				// Latitude grows upward but panel y grows downward, so y is flipped against
				// height. Both coordinates are then taken relative to the panel center.
				double ty = height - (point.y - shiftY)*scale - centerY;
				// The point is rotated by theta about the center. With theta 0, shiftX 1000, scale
				// 0.5 and point.x 1100, x becomes 50.
				points.add(new Point((int)(tx*cos + ty*sin) + centerX, (int)(-tx*sin + ty*cos) + centerY));
				names.add(entry.getValue());
			}
		}
	}

	@Override
	public void draw() {
		FontMetrics metrics = g.getFontMetrics();
		List<Rectangle> placed = new ArrayList<Rectangle>();
		for(int i = 0; i < points.size(); i++) {
			String name = names.get(i);
			// The box is centered on the point: text 40 wide and 12 high at (100,50) gives
			// (80,44,40,12).
			Rectangle bounds = new Rectangle(points.get(i).x - metrics.stringWidth(name)/2,
					points.get(i).y - metrics.getHeight()/2, metrics.stringWidth(name), metrics.getHeight());
			boolean isOverlap = false;
			for(Rectangle rect : placed) {
				isOverlap |= rect.intersects(bounds);
			}
			if(!isOverlap) {
				placed.add(bounds);
				g.setColor(Color.BLACK);
				// drawString takes a baseline, so the ascent is added to the top of the box.
				g.drawString(name, bounds.x, bounds.y + metrics.getAscent());
			}
		}
	}
}
