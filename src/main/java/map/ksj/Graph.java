/*
 * Draws an array of polygons whose vertices are in milliseconds of arc onto an AWT canvas, mapping
 * each vertex as (value - shift) * scale, with y flipped so larger latitudes are higher on screen.
 * paint reads the canvas size into frameWidth/frameHeight, then paintComponents renders into a
 * fresh off-screen image and copies it over. zoom, moveLocation and printLocation all use that
 * same mapping and those fields. main loads the polygons through Preprocessing, attaches one
 * OperationMouse for every input kind, and shows the frame before calling init.
 */
package map.ksj;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFrame;

public class Graph extends Canvas {

	private float scale = 0.001f;
	private float SCALE_SENSE = 0.05f;
	private float SCALE_MAX = 0.1f;
	private float SCALE_MIN = 5e-06f;

	private int frameHeight;
	private int frameWidth;

	// origin in milliseconds of arc (longitude 122, latitude 20)
	private int shiftX = 122 * 3600 * 1000;
	private int shiftY = 20 * 3600 * 1000;

	private Image offs;

	private final Polygon[] data;

	public Graph(Polygon[] polygon) {
		data = polygon;
	}

	public void init() {
		// Pixels per millisecond of arc needed to fit longitudes 122 to 154 and latitudes 20 to
		// 46; for a 620 by 550 canvas, 620 / 115,200,000 ≈ 5.4e-6 and 550 / 93,600,000 ≈ 5.9e-6,
		// and the smaller is kept so both spans fit.
		double scaleWidth = getWidth() / ((154 - 122) * 3600.0 * 1000);
		double scaleHeight = getHeight() / ((46 - 20) * 3600.0 * 1000);
		scale = (float) (scaleWidth < scaleHeight ? scaleWidth : scaleHeight);
	}

	public static void main(String[] args) throws FileNotFoundException, IOException {
		Graph c = new Graph(new Preprocessing("../").getPolygon());
		OperationMouse listener = new OperationMouse(c);
		c.addMouseListener(listener);
		c.addMouseMotionListener(listener);
		c.addMouseWheelListener(listener);
		c.addKeyListener(listener);
		JFrame f = new JFrame("国土数値情報");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container contentPane = f.getContentPane();
		contentPane.add(c);
		f.pack();
		f.setSize(620,550);
		f.setVisible(true);
		// Runs after setVisible because init reads getWidth and getHeight, which are 0 before
		// layout and would give a scale of 0.
		c.init();
	}

	private void drawPolygon(Graphics g, Polygon[] poly, Color color) {
		g.setColor(color);
		for (int i = 0; i < poly.length; i++) {
			int curveX[] = poly[i].xpoints;
			int curveY[] = poly[i].ypoints;
			int[] polygonX = new int[poly[i].npoints];
			int[] polygonY = new int[poly[i].npoints];
			for (int k = 0; k < poly[i].npoints; k++) {
				// Example at scale 0.001: a vertex at 123° is 442,800,000, minus shiftX
				// 439,200,000 leaves 3,600,000, which becomes x = 3600 pixels.
				polygonX[k] = (int) ((curveX[k] - shiftX) * scale);
				polygonY[k] = frameHeight - (int) ((curveY[k] - shiftY) * scale);
			}
			g.fillPolygon(polygonX, polygonY, poly[i].npoints);
		}
	}

	@Override
	public void update(Graphics g) {
		// Skips the default clear, since the off-screen image repaints the whole canvas anyway.
		paint(g);

	}

	public synchronized void paintComponents(Graphics g) {
		// The image is rebuilt on every paint at the size paint just stored, so it follows
		// resizes.
		offs = createImage(frameWidth, frameHeight);
		Graphics offg = offs.getGraphics();
		drawPolygon(offg, data, Color.GREEN);
		offg.drawString("scale : " + Float.toString(scale), 5, 30);
		offg.dispose();

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(offs, 0, 0, null);
	}

	@Override
	public void paint(Graphics g) {
		frameHeight = getHeight();
		frameWidth = getWidth();
		// Nothing is drawn while scale is above SCALE_MAX; zoom clamps to that value.
		if (scale <= SCALE_MAX) {
			paintComponents(g);
		}
	}

	public void zoom(int x, int y, int d) {
		// d = 1 gives scale * 1.05 and d = -1 gives scale * 0.95, clamped to [SCALE_MIN,
		// SCALE_MAX].
		float newScale = scale * (1.0f + d * SCALE_SENSE);

		if (newScale > SCALE_MAX) {
			newScale = SCALE_MAX;
		} else if (newScale < SCALE_MIN) {
			newScale = SCALE_MIN;
		}
		// Screen y is flipped first so it matches the drawing mapping.
		y = frameHeight - y;
		// Keeps the map point under (x, y) fixed: x / scale + shiftX before equals x / newScale +
		// shiftX after, so the shift absorbs the change in scale.
		shiftX = (int) (shiftX + x / scale - x / newScale);
		shiftY = (int) (shiftY + y / scale - y / newScale);
		scale = newScale;
		repaint();
	}

	public void printLocation(MouseEvent e) {
		// Inverts the drawing mapping and divides by 3,600,000 milliseconds of arc per degree.
		float longitude = (e.getX() / scale + shiftX) / (1000 * 3600);
		float latitude = ((frameHeight - e.getY()) / scale + shiftY) / (1000 * 3600);
		System.out.printf("(%f, %f)\n", longitude, latitude);
	}

	public void moveLocation(int dx, int dy) {
		// Dragging right by dx pixels lowers shiftX by dx / scale so the map follows the pointer;
		// y uses the opposite sign because screen y grows downward.
		shiftX -= dx / scale;
		shiftY += dy / scale;
		repaint();
	}
}
