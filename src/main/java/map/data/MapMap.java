/*
 * Maps city codes to MapData and runs a background loop. Every half second, the loop finds the
 * cities under the panel's screen through CellSearch, loads each one still lacking details through
 * MapFactory, and repaints. It also forwards search progress and the pointer position to the
 * status bar, with the elevation taken from loaded meshes.
 */
package map.data;

import java.io.IOException;
import java.util.HashMap;

import map.MapPanel;
import map.cell.CellSearch;
import map.map25000.MapFactory;
import map.route.SearchThread;
import util.StatusBar;

/**
 * {@code MapMap} は、市区町村コードをキーとして{@link MapData}を保持し、
 * 詳細地図の表示範囲にある市区町村の数値地図25000を読み込むスレッドを持つ。
 */
public class MapMap extends HashMap<Integer, MapData> implements Runnable {

	/** 読み込みを確認する間隔(ms) */
	private static final int INTERVAL = 500;

	private final MapPanel panel;
	private final CellSearch cell;
	private final MapFactory factory;
	private final StatusBar statusbar;

	/**
	 * コンストラクタ
	 * @param panel		地図パネル
	 * @param cell		市区町村の位置の検索
	 * @param factory	数値地図25000の読み込み
	 * @param statusbar	ステータスバー
	 */
	public MapMap(MapPanel panel, CellSearch cell, MapFactory factory, StatusBar statusbar) {
		this.panel = panel;
		this.cell = cell;
		this.factory = factory;
		this.statusbar = statusbar;
	}

	/**
	 * 読み込みスレッドを開始します。
	 */
	public void start() {
		Thread thread = new Thread(this);
		// A daemon thread lets the JVM exit without stopping this loop.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while(true) {
			if(panel.mode() == 2 && panel.getScreen() != null) {
				for(int code : cell.search(panel.getScreen())) {
					MapData data = get(code);
					// Codes without a MapData are skipped. A city whose load threw keeps hasData
					// false and is retried on the next pass.
					if(data != null && !data.hasData()) {
						try {
							factory.load(data, statusbar);
						} catch(IOException e) {
							e.printStackTrace();
						}
						statusbar.setReading();
						panel.repaint();
					}
				}
			}
			try {
				Thread.sleep(INTERVAL);
			} catch(InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * 経路探索スレッドをステータスバーへ渡し、地図を再描画します。
	 * @param thread 経路探索スレッド
	 */
	public void setSearch(SearchThread thread) {
		statusbar.set(thread);
		panel.repaint();
	}

	/**
	 * 点の経緯度と標高をステータスバーへ設定します。
	 * @param x 経度方向の座標
	 * @param y 緯度方向の座標
	 */
	public void setStatus(int x, int y) {
		int height = Integer.MIN_VALUE;
		for(MapData data : values()) {
			if(data.hasData() && data.getArea().contains(x, y)) {
				for(Mesh mesh : data.getMesh()) {
					// A mesh is accepted when it is within 1000 of the point on both axes; with
					// 2000-wide cells, that is the cell holding the point. The last match wins,
					// and MIN_VALUE stays when none matches.
					if(Math.abs(mesh.getX() - x) <= 1000 && Math.abs(mesh.getY() - y) <= 1000) {
						height = mesh.getHeight();
					}
				}
			}
		}
		// Dividing by 3,600,000 turns milliseconds into degrees: 503064000 gives about 139.74.
		statusbar.setLocation(x / 3600000f, y / 3600000f, height);
	}

	/**
	 * ステータスバーの位置表示を消去します。
	 */
	public void clearStatus() {
		statusbar.clearLocation();
	}
}
