/*
 * Turns mouse and key events into calls on one Graph: a click prints the clicked position, a
 * middle-button drag pans, the wheel zooms around the pointer, page up and page down zoom around
 * the canvas centre, and arrow keys pan by a quarter of the canvas. The pressed button and the
 * last pointer position are kept between events, so each drag step pans only by the motion since
 * the previous event.
 */
package map.ksj;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class OperationMouse implements MouseListener,MouseMotionListener,MouseWheelListener,KeyListener{

	private final Graph graph;
	private int button;
	private int x,y;
	private int dx,dy;
	public OperationMouse(Graph graph){
		this.graph = graph;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		graph.printLocation(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The button stays recorded until mouseReleased sets it to 0, which matches no button.
		this.button = e.getButton();
		x = e.getX();
		y = e.getY();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		this.button = 0;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Delta since the previous press or drag event; x and y are then updated so the next delta
		// is incremental.
		dx = e.getX() - x;
		dy = e.getY()- y;
		x = e.getX();
		y = e.getY();
		if (button == MouseEvent.BUTTON2) {
			graph.moveLocation(dx, dy);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The rotation count goes straight into zoom as d, so positive rotation enlarges the scale
		// and negative rotation shrinks it.
		int d = e.getWheelRotation();
		graph.zoom(e.getX(), e.getY(), d);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_PAGE_UP:
			graph.zoom(graph.getWidth() / 2, graph.getHeight() / 2, 1);
			break;
		case KeyEvent.VK_PAGE_DOWN:
			graph.zoom(graph.getWidth() / 2, graph.getHeight() / 2, -1);
			break;
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_KP_LEFT:
			// Moving by a positive dx shifts the content right, so the view moves toward smaller
			// longitudes.
			graph.moveLocation(graph.getWidth() / 4, 0);
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_KP_RIGHT:
			graph.moveLocation(-graph.getWidth() / 4, 0);
			break;
		case KeyEvent.VK_UP:
		case KeyEvent.VK_KP_UP:
			graph.moveLocation(0, graph.getHeight() / 4);
			break;
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_KP_DOWN:
			graph.moveLocation(0, -graph.getHeight() / 4);
			break;
		}
		// Runs for every key, including keys with no case.
		graph.repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

}
