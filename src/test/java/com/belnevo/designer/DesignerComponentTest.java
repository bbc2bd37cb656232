/*
 * Tests the designer component inside a plain frame, doing what a user or an embedding program
 * would. The mouse is driven by dispatching events straight to the design view, and properties are
 * edited through the properties pane's table. Each test runs in a fresh frame and a fresh
 * user.home, and all Swing work goes through Gui on the event thread.
 */
package com.belnevo.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevo.sfxdesigner.IDesignObject;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The design view, the Xml tab and the properties pane, and the calls that a program embedding
 * the designer makes.
 */
public class DesignerComponentTest {

	/**
	 * Gives each test its own user.home, so saved settings do not carry from one test to the next.
	 */
	@Rule
	public TemporaryFolder home = Gui.home();

	private JFrame frame;
	private DesignerComponent designer;
	private JTable properties;

	@Before
	public void show() throws Exception {
		// Loads MouseEvent before the frame shows: loaded on the event thread by drag(), it can
		// deadlock with the X toolkit thread, which needs it for the frame's first pointer crossing.
		Class.forName(MouseEvent.class.getName());
		// Built on the event thread, as Swing components must be.
		designer = Gui.call(() -> new DesignerComponent());
		frame = Gui.call(() -> {
			JFrame f = new JFrame();
			f.add(designer);
			f.setSize(900, 600);
			f.setVisible(true);
			return f;
		});
		// The first JTable inside the properties pane; edit(), shown() and row() all work through
		// it.
		properties = Gui.find(designer.propertiesPane, JTable.class, t -> true);
	}

	@After
	public void close() throws Exception {
		Gui.run(frame::dispose);
	}

	/**
	 * Goes through the table's setValueAt, the same path a finished cell edit takes, so the
	 * model's parsing and refusal apply.
	 */
	private void edit(String name, String value) throws Exception {
		Gui.run(() -> properties.setValueAt(value, row(name), 1));
	}

	private String shown(String name) throws Exception {
		return Gui.call(() -> (String) properties.getValueAt(row(name), 1));
	}

	/**
	 * Finds the row by the name shown in column 0, and fails with that name when no row has it.
	 */
	private int row(String name) {
		for (int row = 0; row < properties.getRowCount(); row++) {
			if (name.equals(properties.getValueAt(row, 0))) {
				return row;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Coordinates are in the design view's own space; button 1 with a click count of 1.
	 */
	private void mouse(int id, int x, int y) throws Exception {
		Gui.run(() -> designer.firstTab.dispatchEvent(new MouseEvent(designer.firstTab, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Sends the events in the order a real pointer does: move over the point, press, drag by dx
	 * and dy, then release at the end point.
	 */
	private void drag(int x, int y, int dx, int dy) throws Exception {
		mouse(MouseEvent.MOUSE_MOVED, x, y);
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_DRAGGED, x + dx, y + dy);
		mouse(MouseEvent.MOUSE_RELEASED, x + dx, y + dy);
	}

	/**
	 * Paints the design view off-screen into a 450x350 image, large enough for a 400x300 template
	 * with its handles.
	 */
	private BufferedImage snapshot() throws Exception {
		return Gui.call(() -> {
			BufferedImage image = new BufferedImage(450, 350, BufferedImage.TYPE_INT_RGB);
			designer.firstTab.paint(image.getGraphics());
			return image;
		});
	}

	/**
	 * Dragging by (50, 30) takes 400x300 to 450x330; the table shows the new size and the design
	 * is marked changed.
	 */
	@Test
	public void draggingTheBottomRightHandleResizesTheTemplate() throws Exception {
		assertFalse(designer.isDirty());
		// A 400x300 chart has its bottom-right handle centred at (415, 315).
		drag(415, 315, 50, 30);

		assertEquals(450, designer.getDesignObject().getDimension().width);
		assertEquals(330, designer.getDesignObject().getDimension().height);
		assertEquals("450", shown("width"));
		assertEquals("330", shown("height"));
		assertTrue(designer.isDirty());
	}

	/**
	 * Dragging the right handle 400 to the left gives a width of 400 - 400 = 0.
	 */
	@Test
	public void aSizeOfZeroShowsTheErrorImage() throws Exception {
		// The right handle of a 400x300 chart is centred at (415, 160).
		drag(415, 160, -400, 0);

		assertEquals(0, designer.getDesignObject().getDimension().width);
		assertTrue(DesignerFrameTest.errorImageShown(snapshot()));
	}

	@Test
	public void aPaintingFailureWithoutAMessageShowsTheErrorImage() throws Exception {
		IDesignObject chart = designer.getDesignObject();
		// Forwards every call to the real chart except paint, which throws an exception with no
		// message.
		IDesignObject failing = (IDesignObject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDesignObject.class }, (proxy, method, args) -> {
			if (method.getName().equals("paint")) {
				throw new IllegalStateException();
			}
			return method.invoke(chart, args);
		});
		Gui.run(() -> {
			designer.setDesignObject(failing);
			designer.firstTab.refresh();
		});

		assertTrue(DesignerFrameTest.errorImageShown(snapshot()));
	}

	@Test
	public void xmlTabFollowsEditsAndTheKindOfTemplate() throws Exception {
		// Index 1 is the Xml tab; its text may arrive in a later event, so it is polled rather
		// than read at once.
		Gui.run(() -> designer.tabbedPane.setSelectedIndex(1));
		Gui.waitFor(() -> designer.secondTab.getText().contains("<Chart>"));

		edit("title", "Sales");
		Gui.waitFor(() -> designer.secondTab.getText().contains("<title>Sales</title>"));

		Gui.run(() -> {
			// Switches to the second design and starts a new template of that kind.
			designer.setDesignObject(designer.getDesignObjects()[1]);
			designer.newFile();
		});
		Gui.waitFor(() -> designer.secondTab.getText().contains("<RadialGauge>"));
	}

	@Test
	public void propertyEditsChangeTheDesignAndBadValuesAreRefused() throws Exception {
		// "abc" is not an int, and "#12345" has five hex digits, so both are refused and the
		// stored values show again.
		edit("width", "abc");
		edit("backColor", "#12345");
		assertEquals("400", shown("width"));
		assertEquals("#FFFFFF", shown("backColor"));
		assertFalse(designer.isDirty());

		// Good values reach the template: the width becomes 250 and the design view's background
		// becomes red.
		edit("width", "250");
		edit("backColor", "#FF0000");
		assertEquals(250, designer.getDesignObject().getDimension().width);
		assertEquals(Color.RED, designer.firstTab.getBackground());
		assertTrue(designer.isDirty());
	}

	@Test
	public void embeddingOpensSavesAndTracksChanges() throws Exception {
		File gauge = home.newFile("pressure.gauge");
		Files.writeString(gauge.toPath(), "<RadialGauge><title>Pressure</title><maximum>250</maximum></RadialGauge>");
		File text = home.newFile("notes.gauge");
		Files.writeString(text.toPath(), "not xml");

		// Two designs are found: a chart and a radial gauge.
		assertEquals(2, designer.getDesignObjects().length);
		assertTrue(Gui.call(() -> designer.openFile(gauge.getPath())));
		// The text file fails to open and leaves the gauge as the open file.
		assertFalse(Gui.call(() -> designer.openFile(text.getPath())));
		assertEquals("pressure.gauge", designer.getFileName());
		assertFalse(designer.isDirty());

		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Saving to a stream writes the loaded values, so the maximum of 250 comes back out.
		assertTrue(designer.saveFile(saved));
		assertTrue(saved.toString().contains("<maximum>250</maximum>"));
	}
}
