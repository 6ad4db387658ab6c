/*
 * A status label refreshed by its own thread, which the constructor starts. Other threads store
 * download, search, reading, checking and location data through synchronized setters, and each
 * pass of the loop builds the text from that data under the same lock. A pass shows download
 * progress while the tracked file is smaller than its expected size, and otherwise shows memory
 * use, activity and the pointer's coordinates.
 */
package util;

import java.io.File;

import javax.swing.JLabel;

import map.route.SearchThread;

public class StatusBar extends JLabel implements Runnable {

    /**
     * Expected download size in bytes, stored as a float so the percentage is computed in floating
     * point.
     */
    private float size;
    private File file;
    private String dlCode;
    private String rdCode;
    private String ckCode;
    private float memory;

    private final Thread thread;
    private SearchThread search;

    // Integer.MIN_VALUE marks an unknown location or height
    private float x;
    private float y;
    private int height;

    public StatusBar(String msg) {
        super(msg);

        this.x = Integer.MIN_VALUE;
        this.y = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;

        this.thread = new Thread(this);
        thread.start();
    }

    public void setThreadPriority(int priority) {
        thread.setPriority(priority);
    }

    public synchronized void set(String code, int length, File file) {
        this.dlCode = code;
        this.size = length;
        this.file = file;
    }

    public synchronized void set(SearchThread thread) {
        this.search = thread;
    }

    public synchronized void setLocation(float x, float y, int h) {
        this.x = x;
        this.y = y;
        this.height = h;
    }

    public synchronized void clearLocation() {
        this.x = Integer.MIN_VALUE;
        this.y = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
    }

    public synchronized void setReading(String code) {
        this.rdCode = code;
    }

    public synchronized void setReading() {
        this.rdCode = null;
    }

    public synchronized void setCheckCode(String code) {
        this.ckCode = code;
    }

    public synchronized void setCheckCode() {
        this.ckCode = null;
    }

    @Override
    public void run() {
        while (true) {
            // Dividing the long by 1000 first truncates to whole kilobytes, then dividing by 1000f
            // gives decimal megabytes; 52,345,678 bytes becomes 52.345.
            this.memory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1000 / 1000f;
            loop();
        }
    }

    private synchronized void loop() {
        // Once the file reaches its expected size, it is dropped so later passes skip the download
        // branch.
        if (file == null || file.length() >= size) {
            file = null;

            boolean flag = false;

            final StringBuilder sb = new StringBuilder("MEMORY : ").append(memory).append("MB");

            if (search != null) {
                flag = true;
                sb.append(search);
            }

            // Reading takes precedence, so a checking code appears only when no reading code is
            // set.
            if (rdCode != null) {
                flag = true;
                sb.append(" / READING ").append(rdCode);
            } else if (ckCode != null) {
                flag = true;
                sb.append(" / CHECKING ").append(ckCode);
            }

            if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE) {
                sb.append(" / 東経 : ");
                sb.append(x);
                sb.append("° 北緯 : ");
                sb.append(y);
                sb.append("°");
                if (height != Integer.MIN_VALUE) {
                    sb.append(" 標高 : ");
                    sb.append(height);
                    sb.append("m");
                }
            }

            super.setText(sb.toString());
            super.repaint();

            // `wait` releases the lock so setters can run meanwhile. No setter here notifies, so a
            // change appears after the timeout: 250 ms while a search, reading or check is shown,
            // and 2 s otherwise.
            try {
                if (!flag) {
                    wait(2000);
                } else {
                    wait(250);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Rounds to the nearest percent; 125 of 1000 bytes gives 12.5 + 0.5, shown as 13. This
            // branch does not wait, so the next pass starts at once.
            super.setText("MEMORY : " + memory + "MB / DOWNLOAD " + dlCode + " : " + (int) (file.length() * 100 / size + 0.5f) + "%");
            super.repaint();
        }
    }
}
