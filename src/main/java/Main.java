/*
 * Starts the map viewer: main supplies a default data directory and fixed resource paths, and the
 * constructor builds a window with a map panel, a status bar and a menu taken from an Operation
 * listener. After the window is shown, it loads data in a fixed order: a MapFactory over a
 * Warehouse, a CellSearch, prefecture polygons, then a MapMap filled with city polygons. It
 * reports each step on the status bar, then passes the maps and polygons to the panel and starts
 * the maps. Input listeners are attached only after loading ends or fails.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Polygon;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import map.MapPanel;
import map.cell.CellSearch;
import map.data.MapMap;
import map.ksj.KsjFactory;
import map.map25000.MapFactory;
import map.map25000.Warehouse;

import util.Operation;
import util.StatusBar;

/**
 * {@code Main} は、アプリケーションのエントリとなるクラスである。
 *
 */
public class Main {


	/** フレーム/ウィンドウの横幅 */
	private static final int	F_WIDTH		= 800;


	/** フレーム/ウィンドウの縦幅 */
	private static final int	F_HEIGHT	= 600;


	/** 地図パネル */
	private final MapPanel	panel;


	/**
	 * プログラム スタートアップ
	 *
	 * @param args	(String) 記憶媒体のデータの場所、オプションは、\u0020区切り
	 *					<br>argv[0] is デフォルトファイルの場所
	 */
	public static void main(String[] args) {
		// With no arguments the current directory is used, so args[0] below always exists.
		if(0 == args.length) {
			args = new String[]{"./"};
		}

		// dir is joined directly with "data25k/", so it needs a trailing separator, as the default
		// has.
		final String dir	= args[0];

		final String gsi	= "http://sdf.gsi.go.jp/data25k/";	// 地理院のデータへのアドレス
		// list, city and prefe are read as classpath resources; cell is passed to CellSearch as a
		// plain string.
		final String list	= "/data/prefecture.csv";
		final String city	= "/data/city.dat";
		final String prefe	= "/data/prefecture.dat";
		final String cell	= "/data/prefecture.cell";
		new Main(dir, gsi, list, city, prefe, cell);
	}


	/**
	 * コンストラクタ
	 *
	 * @param dir		記憶媒体のデータ保存先
	 * @param gsi		国土地理院配信サイトのアドレス
	 * @param list		地理院へアクセスするのに必要な"XXXXxx"が入ってあるファイルの場所
	 * @param cityData	市町村データの場所
	 * @param prefData	都道府県データの場所
	 * @param cellData	描画するのに必要な都道府県のセルデータの場所
	 */
	public Main(	final String dir, final String gsi, final String list,
					final String cityData, final String prefData, final String cellData) {
		JFrame	frame	= new JFrame("Digital Map");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// A failure here only prints a trace, and the window keeps the default look and feel.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		} catch(InstantiationException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		} catch(UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		panel				= new MapPanel();
		StatusBar				statusbar	= new StatusBar(" ");
		Container				container	= frame.getContentPane();
		container.add(statusbar, BorderLayout.SOUTH);
		container.add(panel, BorderLayout.CENTER);

		Operation				listener	= new Operation(panel);
		frame.setJMenuBar(listener.getMenuBar());


		frame.setPreferredSize(new Dimension(F_WIDTH, F_HEIGHT));
		frame.pack();

		// The frame is shown before loading, so the status bar messages appear while data loads.
		frame.setVisible(true);

		try {
			statusbar.setReading("データ構造");	// LoadingStart
			MapFactory	factory	= new MapFactory(	// データウェアハウス
									new Warehouse(dir + "data25k/", gsi, getClass().getResourceAsStream(list), statusbar));
			statusbar.setReading();	// LoadingFinish


			statusbar.setReading("都道府県位置データ");	// LoadingStart
			CellSearch				cell	= new CellSearch(cellData);
			statusbar.setReading();	// LoadingFinish

			statusbar.setReading("国土数値情報 都道府県データ");	// LoadingStart
			Polygon[]				prefe	= KsjFactory.readPolygon(getClass().getResourceAsStream(prefData));
			statusbar.setReading();	// LoadingFinish

			// MapMap must exist before the city data is read, because readMapPolygon fills it.
			MapMap				maps	= new MapMap(panel, cell, factory, statusbar);
			statusbar.setReading("国土数値情報 市町村データ");	// LoadingStart
			KsjFactory.readMapPolygon(maps, getClass().getResourceAsStream(cityData));

			panel.init(maps, prefe);
			maps.start();
		} catch(IOException e) {
			// An IOException skips every later step, including panel.init and maps.start.
			e.printStackTrace();
		}
		// This call closes the city step, which has no closing call inside the try, and it also
		// runs after a failure.
		statusbar.setReading();	// LoadingFinish


		// Listeners are added only now, so no input reaches Operation while loading.
		frame.addKeyListener(listener);		// キーイベントをOperationへ送る
		panel.addKeyListener(listener);		// キーイベントをOperationへ送る
		panel.addMouseListener(listener);		// マウスクリックイベントをOperationへ送る
		panel.addMouseMotionListener(listener);	// マウス移動イベントをOperationへ送る
		panel.addMouseWheelListener(listener);	// ホイール回転するイベントをOperationへ送る

		statusbar.setThreadPriority(Thread.MIN_PRIORITY);

	}


}
