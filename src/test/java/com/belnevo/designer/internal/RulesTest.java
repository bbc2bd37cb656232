/*
 * Unit tests for the pieces the designer's window is built on. They check how the recent-file list
 * orders, de-duplicates and trims its entries, and that settings start from defaults and come back
 * after a save. They also check how OffsetLayout places components and sizes their container.
 */
package com.belnevo.designer.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belnevo.designer.Gui;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the designer's window rests on: the recent files, the settings and the design view's
 * layout.
 */
public class RulesTest {

	/**
	 * DesignerSettings saves under user.home, so each test writes to a folder of its own.
	 */
	@Rule
	public TemporaryFolder home = Gui.home();

	/**
	 * Pushing "a" again moves it to the front: a, c, b. Then "d" pushes out the oldest, b, giving
	 * d, a, c. Shrinking the size to 1 keeps only d.
	 */
	@Test
	public void recentListKeepsTheNewestFirstWithoutRepeatsUpToItsSize() {
		RecentList list = new RecentList(3);
		list.push("a");
		list.push("b");
		list.push("c");
		list.push("a");
		assertEquals(Arrays.asList("a", "c", "b"), list.items);

		list.push("d");
		assertEquals(Arrays.asList("d", "a", "c"), list.items);

		list.setMaxSize(1);
		assertEquals(Arrays.asList("d"), list.items);
	}

	/**
	 * The look and feel saved is the one in use at save time, so Metal is set first. Of seven
	 * recent files only five come back, newest first: 6 down to 2.
	 */
	@Test
	public void settingsStartFromDefaultsAndComeBackAsSaved() throws Exception {
		DesignerSettings settings = new DesignerSettings();
		assertEquals(new Dimension(800, 600), settings.getWindowSize());
		assertEquals(0, settings.getRecentFiles().length);

		UIManager.setLookAndFeel(new MetalLookAndFeel());
		settings.setWindowSize(new Dimension(640, 480));
		settings.setCurrentDirectory("/templates");
		for (int i = 0; i < 7; i++) {
			settings.addRecentFile("/templates/" + i + ".chart");
		}
		settings.save();

		DesignerSettings loaded = new DesignerSettings();
		assertEquals(new Dimension(640, 480), loaded.getWindowSize());
		assertEquals(MetalLookAndFeel.class.getName(), loaded.getLookAndFeel());
		assertEquals("/templates", loaded.getCurrentDirectory());
		assertArrayEquals(new String[] { "/templates/6.chart", "/templates/5.chart", "/templates/4.chart", "/templates/3.chart", "/templates/2.chart" }, loaded.getRecentFiles());
	}

	/**
	 * Plain components go at the layout's default offset (10, 20). The preferred size covers the
	 * farthest edges: width max(10 + 100, 200 + 30) = 230, height max(20 + 50, 5 + 30) = 70.
	 */
	@Test
	public void offsetLayoutPlacesEachComponentAtItsOffset() {
		JPanel panel = new JPanel(new OffsetLayout(10, 20));
		JLabel plain = new JLabel();
		plain.setPreferredSize(new Dimension(100, 50));
		JLabel placed = new JLabel();
		placed.setPreferredSize(new Dimension(30, 30));
		panel.add(plain);
		panel.add(placed, new OffsetLayout.Offset(200, 5));

		assertEquals(new Dimension(230, 70), panel.getPreferredSize());
		panel.doLayout();
		assertEquals(new Point(10, 20), plain.getLocation());
		assertEquals(new Point(200, 5), placed.getLocation());
	}

	/**
	 * Only OffsetLayout.Offset is accepted as a constraint; a String is refused.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void offsetLayoutRefusesOtherConstraints() {
		new JPanel(new OffsetLayout()).add(new JLabel(), "north");
	}
}
