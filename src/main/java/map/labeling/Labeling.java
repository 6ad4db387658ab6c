package map.labeling;

import java.awt.Point;
import java.util.Map;

/**
 * {@code Labeling} は、地名や施設名を地図に配置して描画する。
 */
public interface Labeling {

	/**
	 * 配置するラベルを追加します。
	 * @param labels 名前とその位置
	 */
	void add(Map<Point, String> labels);

	/**
	 * 追加されたラベルを描画します。
	 */
	void draw();
}
