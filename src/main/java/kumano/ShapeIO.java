/*
 * Flattens each shape's outline into straight segments and writes one UTF-8 line per closed ring:
 * the shape's name, then the rounded x,y of every vertex. KsjFactory.read parses this same format
 * back into polygons.
 */
package kumano;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * {@code ShapeIO} は、図形の外形をテキストで書き出す。
 * 外形の閉じた輪ごとに1行「名前,x,y,x,y,...」を書く。
 */
public class ShapeIO {

	/**
	 * 図形の外形を名前とともに書き出します。
	 * @param shapes	図形とその名前
	 * @param out		出力先
	 * @throws IOException 書き出しに失敗した場合
	 */
	public static void writeShape(Map<Shape, String> shapes, OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		double[] coords = new double[6];
		for(Map.Entry<Shape, String> entry : shapes.entrySet()) {
			StringBuilder sb = new StringBuilder();
			// Flatness 1 makes the iterator replace curves with line segments, so only move, line
			// and close segments arrive.
			for(PathIterator iterator = entry.getKey().getPathIterator(null, 1); !iterator.isDone(); iterator.next()) {
				int segment = iterator.currentSegment(coords);
				if(segment == PathIterator.SEG_MOVETO) {
					sb = new StringBuilder(entry.getValue());
				}
				if(segment == PathIterator.SEG_CLOSE) {
					writer.write(sb.append('\n').toString());
				} else {
					// The move point is appended as well, so a ring starting at (10.4, 20.6)
					// begins "name,10,21".
					sb.append(',').append(Math.round(coords[0])).append(',').append(Math.round(coords[1]));
				}
			}
		}
		writer.flush();
	}
}
