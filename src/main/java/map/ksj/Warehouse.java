/*
 * Keeps per-code data files under a base directory and creates that directory if it is missing.
 * get downloads the code's zip when needed, extracts its .txt entry next to it and deletes the
 * zip, or reuses a .txt already in the code's directory. Any IOException in get is printed and
 * ends the process with status 1.
 */
package map.ksj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Warehouse {

	private final String baseDir;

	public Warehouse(String baseDir) {
		this.baseDir = baseDir;
		File dir = new File(baseDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	public File get(String code) {
		File file = null;
		File zip = new File(this.baseDir + "/" + code + "/N03-11A-" + code
				+ "-01.0a.zip");
		File dir = new File(this.baseDir + "/" + code);
		System.out.print(code);
		try {
			// Downloads when a zip is still present or the code's directory is missing or empty.
			if (zip.exists() || !dir.isDirectory() || dir.list().length == 0) {
				dir.mkdir();
				download(code, zip);
			}
			if (zip.exists()) {
				file = extract(zip);
				if (!zip.delete()) {
					System.out.print(" / zip delete failed.");
				}
			} else if (dir.isDirectory() && dir.list()[0].endsWith(".txt")) {
				file = dir.listFiles()[0];
			} else {
				throw new IOException();
			}
			System.out.println();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		return file;
	}

	private void download(String code, File file)
			throws MalformedURLException, IOException, FileNotFoundException {
		URL url = new URL("http://nlftp.mlit.go.jp/ksj/dls/data/N03-11A-"
				+ code + "-01.0a.zip");
		// Skips the download when the reported content length equals the local length; a missing
		// file has length 0, and an unknown content length (-1) always downloads.
		if (url.openConnection().getContentLength() != file.length()) {
			System.out.print(" / download");
			long start = System.currentTimeMillis();
			InputStream in = url.openStream();
			copy(in, new FileOutputStream(file));
			in.close();
			System.out.printf(": %dms", System.currentTimeMillis() - start);
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		// copy closes out but leaves in open, so extract can keep reading later entries.
		for (int size; (size = in.read(buf)) != -1;) {
			out.write(buf, 0, size);
		}
		out.close();
	}

	private File extract(File file) throws FileNotFoundException, IOException {
		long start = System.currentTimeMillis();
		boolean isExtracted = false;
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		ZipEntry entry;
		File extracted = null;
		while ((entry = in.getNextEntry()) != null) {
			// Only the first .txt entry is extracted; a second .txt entry throws IOException.
			if (extracted == null && entry.getName().endsWith(".txt")) {
				File outFile = new File(file.getParent() + "/" + entry.getName());
				String parentPath = new File(file.getParent()).getCanonicalPath() + File.separator;
				// Rejects entry names whose canonical path leaves the zip's directory, e.g.
				// "../x.txt".
				if (!outFile.getCanonicalPath().startsWith(parentPath)) {
					in.close();
					throw new IOException("Entry outside of target directory: " + entry.getName());
				}
				if (entry.getName().endsWith("/")) {
					if (!outFile.isDirectory()) {
						System.err.println("Error!!");
						System.exit(1);
					} else {
						continue;
					}
				}
				// The entry is rewritten when the file is absent or its length differs from the
				// entry's compressed size.
				if (!outFile.exists()
						|| entry.getCompressedSize() != outFile.length()) {
					copy(in, new FileOutputStream(outFile));
					isExtracted = true;
				}
				extracted = outFile;
			} else if (entry.getName().endsWith(".txt")) {
				throw new IOException();
			}
		}
		in.close();
		long end = System.currentTimeMillis();
		if (isExtracted) {
			System.out.printf(" / extract: %dms", end - start);
		}
		return extracted;
	}
}
