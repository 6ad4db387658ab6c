/*
 * Returns a city's detail text file. If the file is not already stored, it downloads a zip from
 * the base address and unpacks the archive's first .txt entry. A file that already exists counts
 * as stored and is not fetched again. While a download runs, the status bar shows the code and its
 * progress.
 */
package map.map25000;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import util.StatusBar;

/**
 * {@code Warehouse} は、数値地図25000のデータを国土地理院の配信サイトから取得し、
 * 記憶媒体に保存して、展開したファイルを渡す。
 */
public class Warehouse {

	/** 保存先 */
	private final String dir;

	/** 配信サイトのアドレス */
	private final String gsi;

	/** 都道府県コードと配信サイトのフォルダ名 */
	private final Map<Integer, String> folders = new HashMap<Integer, String>();

	private final StatusBar statusbar;

	/**
	 * コンストラクタ
	 * @param dir		保存先
	 * @param gsi		配信サイトのアドレス
	 * @param list		1行に「都道府県コード,フォルダ名」を持つファイル
	 * @param statusbar	ステータスバー
	 * @throws IOException 一覧の読み込みに失敗した場合
	 */
	public Warehouse(String dir, String gsi, InputStream list, StatusBar statusbar) throws IOException {
		this.dir = dir;
		this.gsi = gsi;
		this.statusbar = statusbar;
		// Paths are built as dir + name, so dir must end with a separator.
		new File(dir).mkdirs();
		BufferedReader in = new BufferedReader(new InputStreamReader(list, "UTF-8"));
		for(String line; (line = in.readLine()) != null;) {
			String[] cols = line.split(",");
			folders.put(Integer.parseInt(cols[0]), cols[1]);
		}
		in.close();
	}

	/**
	 * 市区町村のデータを返します。保存されていなければダウンロードして展開します。
	 * @param code 市区町村コード
	 * @return 展開したファイル
	 * @throws IOException 取得に失敗した場合
	 */
	public File get(int code) throws IOException {
		// Codes are zero-padded to five digits: 1101 becomes "01101".
		String name = String.format("%05d", code);
		File file = new File(dir + name + ".txt");
		if(!file.exists()) {
			statusbar.setCheckCode(name);
			try {
				// The folder comes from the prefecture part, code / 1000, so 13101 looks up 13.
				URLConnection connection = new URL(gsi + folders.get(code / 1000) + "/" + name + ".zip").openConnection();
				File zip = new File(dir + name + ".zip");
				// getContentLength returns -1 when the server sends no length.
				statusbar.set(name, connection.getContentLength(), zip);
				InputStream in = connection.getInputStream();
				try {
					copy(in, new FileOutputStream(zip));
				} finally {
					in.close();
				}
				statusbar.set(null, 0, null);
				extract(zip, file);
				// The zip is deleted only after a successful unpack; an exception leaves it in
				// place.
				zip.delete();
			} finally {
				statusbar.setCheckCode();
			}
		}
		return file;
	}

	/**
	 * Closes out but not in. For a ZipInputStream, read returns -1 at the end of the current
	 * entry, so only that entry is copied.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[1024];
			for(int size; (size = in.read(buf)) != -1;) {
				out.write(buf, 0, size);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * アーカイブの最初のテキストファイルを展開します。
	 */
	private void extract(File zip, File file) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			for(ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if(entry.getName().endsWith(".txt")) {
					try {
						copy(in, new FileOutputStream(file));
					} catch(IOException e) {
						file.delete();	//途中まで展開したファイルは保存済みとみなされるため残さない
						throw e;
					}
					return;
				}
			}
			// No text file is created when the archive holds no .txt entry.
			throw new IOException("no data in " + zip);
		} finally {
			in.close();
		}
	}
}
