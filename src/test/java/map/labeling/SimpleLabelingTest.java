/*
 * Draws three labels through SimpleLabeling onto a blank 200×100 image. Pixel sampling then shows
 * that two labels were drawn and that the one overlapping an earlier label was not.
 */
package map.labeling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SimpleLabelingTest {

	/** 画面(200×100、縮尺1、回転なし)の中の点へ描き、先に置いたラベルと重なるものは描かない */
	@Test
	public void drawsAtPointsAndSkipsOverlaps() {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Polygon screen = new Polygon(new int[]{0, 200, 200, 0}, new int[]{0, 0, 100, 100}, 4);
		// The test's mappings flip y against the height 100 and keep x, e.g. (40, 70) becomes (40,
		// 30).
		Labeling labeling = new SimpleLabeling(g, 0, 0, 1f, screen, 200, 100, 0);
		// Insertion order matters, since the label placed first wins an overlap.
		Map<Point, String> labels = new LinkedHashMap<Point, String>();
		labels.put(new Point(40, 70), "MMMM");		//画面上(40, 30)
		labels.put(new Point(60, 75), "MMMMMMMMMMMM");	//画面上(60, 25): 上と重なる
		labels.put(new Point(150, 30), "MM");		//画面上(150, 70)
		labeling.add(labels);
		labeling.draw();
		assertTrue(inked(image, 40, 30));
		assertTrue(inked(image, 150, 70));
		// This point lies on the long label's row, to the right of the short first label, so a
		// blank here shows the long one was skipped.
		assertFalse(inked(image, 95, 25));
	}

	/** 点のまわり6ピクセルに描画があるか */
	private static boolean inked(BufferedImage image, int x, int y) {
		// Samples a 13×13 square; the point must be at least 6 pixels inside the image, or getRGB
		// throws.
		for(int i = x - 6; i <= x + 6; i++) {
			for(int j = y - 6; j <= y + 6; j++) {
				// A new TYPE_INT_ARGB image is all zero, so any nonzero pixel means something was
				// drawn.
				if(image.getRGB(i, j) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
