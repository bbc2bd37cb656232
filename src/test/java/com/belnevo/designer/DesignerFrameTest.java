/*
 * Tests the designer's main window the way a user drives it, through menu items, toolbar buttons
 * and the two main entry points. Settings are written as an XML properties file under a temporary
 * user.home before the window starts, and the window reads them when it opens. A modal dialog
 * blocks the click that opens it, so Gui.answer() must be called before that click. Every window
 * is disposed after each test, so none carry over.
 */
package com.belnevo.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnevo.designer.internal.DesignerFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The designer's window, used through its menus and toolbar.
 */
public class DesignerFrameTest {
	/**
	 * The window title when no file is open; an open file's name follows after " - ".
	 */
	private static final String TITLE = "ChartFX for Java Designer";

	@Rule
	public TemporaryFolder home = Gui.home();

	private JFrame frame;
	private DesignerComponent designer;

	/**
	 * Disposes every window, dialogs and any splash included, so none carry into the next test.
	 */
	@After
	public void closeAll() throws Exception {
		Gui.run(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/**
	 * Builds the window directly, with no splash and no command line.
	 */
	private void start() throws Exception {
		frame = Gui.call(() -> {
			DesignerFrame f = new DesignerFrame();
			f.setVisible(true);
			return f;
		});
		designer = Gui.find(frame, DesignerComponent.class, c -> true);
	}

	/**
	 * The main entry points return no frame, so the first showing one is taken; Gui.call runs
	 * after the events that main has already queued.
	 */
	private void found() throws Exception {
		frame = Gui.call(() -> (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get());
		designer = Gui.find(frame, DesignerComponent.class, c -> true);
	}

	/**
	 * Gui.item also searches inside menus, so a menu item is found without opening its menu.
	 */
	private void click(String text) throws Exception {
		Gui.run(() -> Gui.item(frame, text).doClick());
	}

	/**
	 * Toolbar buttons carry no text, so they are found by their tool tip.
	 */
	private void button(String tip) throws Exception {
		Gui.run(() -> Gui.find(frame, AbstractButton.class, b -> tip.equals(b.getToolTipText())).doClick());
	}

	/**
	 * The view pane title of the current design tells which kind of template is open.
	 */
	private String design() {
		return designer.getDesignObject().getViewPaneTitle();
	}

	private File gauge(String name) throws Exception {
		File file = home.newFile(name);
		Files.writeString(file.toPath(), "<RadialGauge><title>Pressure</title></RadialGauge>");
		return file;
	}

	/**
	 * Writes the settings file that the window reads at start: a 700x500 size, the cross-platform
	 * look and feel, and recent files as file0, file1 and so on, where file0 is the one opened at
	 * start, as the tests below show.
	 */
	private void settings(String... recent) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("width", "700");
		properties.setProperty("height", "500");
		properties.setProperty("lookAndFeel", UIManager.getCrossPlatformLookAndFeelClassName());
		for (int i = 0; i < recent.length; i++) {
			properties.setProperty("file" + i, recent[i]);
		}
		// The settings folder has to exist before the file can be written into it.
		home.newFolder(".chartfxDesigner");
		try (FileOutputStream out = new FileOutputStream(new File(home.getRoot(), ".chartfxDesigner/designer.config.xml"))) {
			properties.storeToXML(out, null);
		}
	}

	private long showing() {
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing).count();
	}

	/**
	 * On a 1920-wide screen the 700-wide window sits at x = (1920 - 700) / 2 = 610. A single
	 * showing window means the splash is gone.
	 */
	@Test
	public void startWithSplashOpensTheMostRecentFileCentredAndSizedFromTheSettings() throws Exception {
		settings(gauge("pressure.gauge").getPath());

		DesignerWithSplash.main(new String[0]);
		found();

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(new Dimension(700, 500), frame.getSize());
		assertEquals((screen.width - 700) / 2, frame.getX());
		assertEquals(TITLE + " - pressure.gauge", frame.getTitle());
		assertEquals("Radial Gauge", design());
		assertEquals(1, showing());
	}

	/**
	 * A width of -28 leaves nothing to draw, so the design view shows the error image while the
	 * file still opens.
	 */
	@Test
	public void aRecentTemplateWithNoUsableWidthOpensAtStartWithTheErrorImage() throws Exception {
		File chart = home.newFile("narrow.chart");
		Files.writeString(chart.toPath(), "<Chart><width>-28</width></Chart>");
		settings(chart.getPath());
		start();

		assertEquals(TITLE + " - narrow.chart", frame.getTitle());
		assertTrue(errorImageShown(snapshot()));
	}

	/**
	 * With no settings file, no file opens: the title is bare and the new template is not marked
	 * changed.
	 */
	@Test
	public void startWithoutSplashGivesAnUntouchedNewTemplate() throws Exception {
		Designer.main(new String[0]);
		found();

		assertEquals(TITLE, frame.getTitle());
		assertEquals(1, showing());
		assertFalse(designer.isDirty());
	}

	/**
	 * processArguments returns false when there is no flag, so the window should start, and true
	 * when it handled a flag. "-IMPLVERSION" passes in capitals, so flags are matched without
	 * case.
	 */
	@Test
	public void flagsPrintVersionOrUsageAndOpenNoWindow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertFalse(Designer.processArguments(new String[0]));
			assertTrue(Designer.processArguments(new String[] { "-version" }));
			assertTrue(Designer.processArguments(new String[] { "-IMPLVERSION" }));
			assertTrue(Designer.processArguments(new String[] { "-help" }));
		} finally {
			System.setOut(out);
		}
		// The three flags print three lines, in call order: the version, the implementation
		// version and the usage.
		String[] lines = printed.toString().split("\\R");
		assertTrue(lines[0].startsWith("Version : "));
		assertTrue(lines[1].startsWith("Implementation Version : "));
		assertEquals("Usage: java -jar belnevo.designer.jar [-version] [-implversion]", lines[2]);
		assertEquals(0, showing());
	}

	/**
	 * The tab title follows the design, and a new template has no file name in the title.
	 */
	@Test
	public void newTemplateFromTheMenuAndTheToolbar() throws Exception {
		start();
		click("New Radial Gauge");
		assertEquals("Radial Gauge", design());
		assertEquals("Radial Gauge", designer.tabbedPane.getTitleAt(0));

		button("New Chart");
		assertEquals("Chart", design());
		assertEquals(TITLE, frame.getTitle());
	}

	@Test
	public void withoutDesignersTheWindowSaysSoAndStartsNoTemplate() throws Exception {
		settings(gauge("pressure.gauge").getPath());
		// The new loader sees only the location holding DesignerFrame, over the platform class
		// loader and not over the application class path.
		URL classes = DesignerFrame.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader());
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			frame = Gui.call(() -> (JFrame) loader.loadClass(DesignerFrame.class.getName()).getConstructor().newInstance());
		} finally {
			System.setErr(err);
		}
		// Finding no designers prints nothing to standard error, and the menu says so.
		assertEquals("", printed.toString());
		assertNotNull(Gui.item(frame, "You have no designers available"));
	}

	/**
	 * The answer is set up before the click, since the click waits until the chooser closes.
	 */
	@Test
	public void openChoosesTheDesignThatAcceptsTheFileAndRefusesNonXml() throws Exception {
		start();
		File gauge = gauge("pressure.gauge");
		Gui.answer(gauge);
		click("Open Existing Template");

		// The filter belongs to the current Chart design and still refuses the gauge file, yet the
		// gauge opens because its design accepts it.
		assertTrue(Gui.chooser.getFileFilter().accept(new File("a.chart")));
		assertFalse(Gui.chooser.getFileFilter().accept(gauge));
		assertEquals("Radial Gauge", design());
		assertEquals(TITLE + " - pressure.gauge", frame.getTitle());
		assertNotNull(Gui.item(frame, gauge.getPath()));

		File text = home.newFile("notes.chart");
		Files.writeString(text.toPath(), "not xml");
		// A file that is not XML changes neither the design nor the title.
		Gui.answer(text);
		button("Open Existing Template");
		assertEquals("Radial Gauge", design());
		assertEquals(TITLE + " - pressure.gauge", frame.getTitle());
	}

	@Test
	public void recentFileItemOpensItsFile() throws Exception {
		File chart = home.newFile("sales.chart");
		Files.writeString(chart.toPath(), "<Chart><title>Sales</title></Chart>");
		settings(gauge("pressure.gauge").getPath(), chart.getPath());
		start();
		assertEquals("Radial Gauge", design());

		// A recent file's menu item is labelled with its full path.
		click(chart.getPath());
		assertEquals("Chart", design());
		assertEquals(TITLE + " - sales.chart", frame.getTitle());
	}

	/**
	 * The folder name holds a dot, so this shows that the extension is judged from the file name
	 * alone: "sales" becomes "sales.chart".
	 */
	@Test
	public void saveAsksForAPathOnceAndAddsTheExtensionToAPlainName() throws Exception {
		start();
		File folder = home.newFolder("my.templates");
		Gui.answer(new File(folder, "sales"));
		click("Save Current Template");

		File saved = new File(folder, "sales.chart");
		assertTrue(Files.readString(saved.toPath()).contains("<Chart>"));
		assertEquals(folder.getPath(), designer.settings.getCurrentDirectory());
		assertEquals(TITLE + " - sales.chart", frame.getTitle());
		assertNotNull(Gui.item(frame, saved.getPath()));
		assertFalse(designer.isDirty());

		// No answer is set up for the second save, so it must reuse the path without asking; the
		// deleted file comes back.
		saved.delete();
		button("Save Current Template");
		assertTrue(saved.exists());
	}

	@Test
	public void saveAsWritesUnderANewName() throws Exception {
		start();
		File first = new File(home.getRoot(), "first.chart");
		File second = new File(home.getRoot(), "second.chart");
		Gui.answer(first);
		click("Save As");
		Gui.answer(second);
		click("Save As");

		assertTrue(first.exists() && second.exists());
		assertEquals(TITLE + " - second.chart", frame.getTitle());
		assertNotNull(Gui.item(frame, second.getPath()));
	}

	/**
	 * Holding the first template component shows that cancelling keeps the same template object,
	 * not a fresh one.
	 */
	@Test
	public void changesAskToBeSavedWithCancelCloseDiscardAndSave() throws Exception {
		start();
		Object template = designer.firstTab.getComponent(0);
		designer.setDirty();

		AtomicReference<JDialog> asked = Gui.answer("Cancel");
		click("New Radial Gauge");
		assertEquals("Save Changes?", asked.get().getTitle());
		// Closing the question with its close box acts like Cancel.
		Gui.answer(null);
		click("New Radial Gauge");
		assertEquals("Chart", design());
		assertTrue(designer.isDirty());
		assertEquals(template, designer.firstTab.getComponent(0));

		File saved = new File(home.getRoot(), "kept.chart");
		// Both answers are set up at once: the String only fits the question, which has no
		// chooser, and the File only fits the chooser that Save opens next.
		Gui.answer("Save");
		Gui.answer(saved);
		click("New Radial Gauge");
		assertTrue(saved.exists());
		assertEquals("Radial Gauge", design());

		designer.setDirty();
		// Discard starts the new template without saving and clears the changed mark.
		Gui.answer("Discard");
		click("New Chart");
		assertEquals("Chart", design());
		assertFalse(designer.isDirty());
	}

	@Test
	public void exitAsksToSaveAndCancelKeepsTheWindow() throws Exception {
		start();
		designer.setDirty();
		AtomicReference<JDialog> asked = Gui.answer("Cancel");
		click("Exit");

		assertEquals("Save Changes?", asked.get().getTitle());
		assertTrue(frame.isShowing());
	}

	@Test
	public void lookAndFeelRestylesTheWindowWithoutMarkingTheTemplate() throws Exception {
		start();
		// Nimbus is built on Synth, so the menu bar's UI class name shows the switch took effect.
		click("Nimbus");

		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertTrue(frame.getJMenuBar().getUI().getClass().getName().contains("Synth"));
		assertFalse(designer.isDirty());
	}

	@Test
	public void aboutShowsTheDialogUntilOk() throws Exception {
		start();
		AtomicReference<JDialog> about = Gui.answer("OK");
		click("About");

		assertEquals("About Chartfx Designer", about.get().getTitle());
		assertFalse(about.get().isShowing());
	}

	/**
	 * Random data changes the drawing but not the saved template, so it is not marked changed.
	 */
	@Test
	public void randomDataRedrawsTheDesignView() throws Exception {
		start();
		BufferedImage before = snapshot();
		button("Generate Random Data");

		assertFalse(Arrays.equals(pixels(before), pixels(snapshot())));
		assertFalse(designer.isDirty());
	}

	private BufferedImage snapshot() throws Exception {
		return Gui.call(() -> {
			BufferedImage image = new BufferedImage(450, 350, BufferedImage.TYPE_INT_RGB);
			designer.firstTab.paint(image.getGraphics());
			return image;
		});
	}

	/**
	 * Packed ARGB ints, row by row.
	 */
	static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/**
	 * A pixel counts as red when its red channel exceeds its green by more than 40: 0xCC2020 has
	 * 204 against 32, while white has 255 against 255.
	 */
	static boolean errorImageShown(BufferedImage image) {
		// Only the error icon is red.
		return Arrays.stream(pixels(image)).anyMatch(rgb -> ((rgb >> 16) & 0xFF) > ((rgb >> 8) & 0xFF) + 40);
	}
}
