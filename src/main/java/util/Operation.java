/*
 * Turns mouse, wheel, keyboard and menu input into calls on one MapPanel, so the panel itself
 * holds the view and display state. The constructor builds the menu bar and registers this object
 * as the action listener of every menu item, so `actionPerformed` dispatches on each item's action
 * command. The fields x and y keep the last pointer position. Drags measure their movement from
 * that point, and keyboard zoom centres on it. Pressing, dragging or holding a key marks the panel
 * as in operation, and releasing ends it.
 */
package util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import map.MapPanel;
import map.data.Road;

/**
 * Must be registered as a mouse, motion, wheel and key listener on the panel, and its menu bar
 * must be installed through `getMenuBar`, for every handler to take effect.
 */
public class Operation implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ActionListener {

    private final MapPanel panel;

    /**
     * Last pointer position in panel coordinates, or the panel centre when the pointer is outside
     * and no drag is running.
     */
    private int x;
    private int y;
    /**
     * Offset of the latest drag step, kept only between computing it and passing it to
     * `moveLocation`.
     */
    private int dx;
    private int dy;

    /**
     * True while the pointer is inside the panel, as reported by `mouseEntered` and `mouseExited`.
     */
    private boolean isEntered;

    private final JMenuBar menu;
    private final JCheckBoxMenuItem help;

    public Operation(MapPanel panel) {
        this.panel = panel;

        // Takes the panel's size at construction time, so the starting centre depends on how far
        // the panel is laid out by then.
        this.x = panel.getWidth() / 2;
        this.y = panel.getHeight() / 2;

        this.menu = new JMenuBar();

        final JMenu exploreMenu = new JMenu("探索設定");
        final JMenu displayMenu = new JMenu("表示設定");
        final JMenu helpMenu = new JMenu("ヘルプ");

        menu.add(exploreMenu);
        menu.add(displayMenu);
        menu.add(helpMenu);

        final JCheckBoxMenuItem dijkstra = new JCheckBoxMenuItem("Dijkstra", false);
        dijkstra.setActionCommand("path_dijkstra");
        final JCheckBoxMenuItem aStar = new JCheckBoxMenuItem("A*", true);
        aStar.setActionCommand("path_a*");
        final JCheckBoxMenuItem highway = new JCheckBoxMenuItem("高速道路", true);
        highway.setActionCommand("highway");

        // The group makes the two search algorithms mutually exclusive, while the highway item
        // stays an independent toggle.
        final ButtonGroup group = new ButtonGroup();
        group.add(dijkstra);
        group.add(aStar);

        exploreMenu.add(dijkstra);
        exploreMenu.add(aStar);
        exploreMenu.addSeparator();
        exploreMenu.add(highway);

        final JCheckBoxMenuItem label = new JCheckBoxMenuItem("ラベル表示", true);
        label.setActionCommand("label");
        final JCheckBoxMenuItem node = new JCheckBoxMenuItem("頂点表示", false);
        node.setActionCommand("node");
        final JCheckBoxMenuItem rendering = new JCheckBoxMenuItem("アンチエイリアス", true);
        rendering.setActionCommand("alias");
        final JCheckBoxMenuItem fill = new JCheckBoxMenuItem("水域区間の塗りつぶしβ", false);
        fill.setActionCommand("fill");

        displayMenu.add(label);
        displayMenu.add(node);
        displayMenu.add(rendering);
        displayMenu.add(fill);

        dijkstra.addActionListener(this);
        aStar.addActionListener(this);
        highway.addActionListener(this);
        label.addActionListener(this);
        node.addActionListener(this);
        rendering.addActionListener(this);
        fill.addActionListener(this);

        // Kept as a field so `keyTyped` can toggle it from the keyboard.
        this.help = new JCheckBoxMenuItem("操作マニュアル", true);
        help.setActionCommand("help");

        helpMenu.add(help);

        help.addActionListener(this);
    }

    public JMenuBar getMenuBar() {
        return menu;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the right button (BUTTON3) reacts, and Shift is passed on as a boolean.
        if (e.getButton() == MouseEvent.BUTTON3) {
            panel.changeBoundary(e.getX(), e.getY(), (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        this.isEntered = true;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.isEntered = false;
        panel.clearLocation();
        // During a drag the anchor is kept, so a drag continues smoothly outside the panel;
        // otherwise keyboard zoom falls back to the centre.
        if (!panel.isOperation()) {
            this.x = panel.getWidth() / 2;
            this.y = panel.getHeight() / 2;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        panel.setOperation(true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The released button is no longer in the extended modifiers, so this resets only when the
        // pointer is outside and no other button is still held.
        if (!isEntered && (e.getModifiersEx() & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) == 0) {
            this.x = panel.getWidth() / 2;
            this.y = panel.getHeight() / 2;
        }
        panel.setOperation(false);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Movement is measured from the previous event, not from the press point. For example, a
        // previous point of (100,50) and an event at (110,45) give dx=10 and dy=-5.
        this.dx = e.getX() - x;
        this.dy = e.getY() - y;

        this.x = e.getX();
        this.y = e.getY();

        panel.moveLocation(dx, dy);
        panel.setOperation(true);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The anchor updates only inside the panel, but the position is always sent to the panel.
        if (isEntered) {
            this.x = e.getX();
            this.y = e.getY();
        }
        panel.getLocation(e.getX(), e.getY());
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Shift turns the wheel into rotation by the rotation count; otherwise the view zooms
        // around the pointer.
        final int d = e.getWheelRotation();

        if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0) {
            panel.rotateLocation(d);
        } else {
            panel.zoomLocation(e.getX(), e.getY(), d);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        switch (e.getKeyChar()) {
        case '?':
            // `doClick` toggles the check item and fires `actionPerformed` with "help", so the key
            // and the menu behave the same.
            help.doClick();
            break;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.setOperation(true);

        switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_KP_UP:
            // Steps are an eighth of the panel size; for a height of 800 each press moves 100
            // pixels. The signs are the opposite for down and right.
            panel.moveLocation(0, panel.getHeight() / 8);
            break;
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_KP_DOWN:
            panel.moveLocation(0, -panel.getHeight() / 8);
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_KP_RIGHT:
            panel.moveLocation(-panel.getWidth() / 8, 0);
            break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_KP_LEFT:
            panel.moveLocation(panel.getWidth() / 8, 0);
            break;
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_SEMICOLON:
        case KeyEvent.VK_PLUS:
            // Keyboard zoom uses the tracked anchor, which is the pointer position or the panel
            // centre.
            panel.zoomLocation(x, y, 1);
            break;
        case KeyEvent.VK_PAGE_DOWN:
        case KeyEvent.VK_MINUS:
        case KeyEvent.VK_EQUALS:
            panel.zoomLocation(x, y, -1);
            break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        panel.setOperation(false);
        panel.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both algorithm commands share the "path_" prefix, and the full command string is passed
        // on so the panel can tell them apart.
        if (e.getActionCommand().startsWith("path_")) {
            panel.switchShortestPathAlgorithm(e.getActionCommand());
        } else if (e.getActionCommand().equals("label")) {
            panel.switchLabel();
        } else if (e.getActionCommand().equals("node")) {
            panel.switchNodeView();
        } else if (e.getActionCommand().equals("alias")) {
            panel.switchRendering();
        } else if (e.getActionCommand().equals("fill")) {
            panel.switchFill();
        } else if (e.getActionCommand().equals("highway")) {
            // The highway setting is static state on Road, so the current route is searched again
            // to reflect it.
            Road.switchHighway();
            panel.reroute();
        } else if (e.getActionCommand().equals("help")) {
            panel.switchHelp();
        }
    }
}
