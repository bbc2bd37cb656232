/*
 * Builds the main Swing window of a template designer around one shared DesignerComponent, with a
 * menu bar, a toolbar and an About dialog. The constructor applies the look and feel and window
 * size from DesignerSettings, then initialize builds the menus and toolbar, places the designer in
 * the centre and reopens the most recent file. Every action listener delegates to the same
 * designer: most first check isAvailable, and those that replace the current template also call
 * saveIfDirty. After a successful open or save, they rebuild the recent-file entries and put the
 * file name in the title. Closing the window asks the designer to exit, stores the window size in
 * the settings and ends the JVM.
 */
package com.belnevo.designer.internal;

import com.belnevo.designer.DesignerComponent;
import com.belnevo.designer.ResourceLocator;
import com.belnevo.sfxdesigner.IDesignObject;
import com.belnevo.utils.Misc;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Top-level window; the inner action classes reach the designer, settings and menu bar through
 * this instance.
 */
public class DesignerFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Height used only for the toolbar's initial bounds.
	 */
	private static final int toolbarHeight = 30;

	/**
	 * Field initializers run in textual order, so settings exists before the designer that
	 * receives it in its constructor.
	 */
	DesignerSettings settings = new DesignerSettings();
	DesignerComponent designer = new DesignerComponent(settings);
	
	/**
	 * Both bars are assigned in createToolBar and createMenuBar; menuBar is kept so
	 * refreshRecentFiles can find the File menu at index 0.
	 */
	JToolBar toolBar;
	JMenuBar menuBar;

	public DesignerFrame()
	{
		super();
		// Applied before initialize creates any menus or buttons, so they are built with the
		// chosen look and feel from the start.
		setLookAndFeel(settings.getLookAndFeel());
		setSize(settings.getWindowSize());
		// Lets processWindowEvent receive window events even though no WindowListener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// Any exception from initialize is only printed, so the constructor still returns with
		// whatever parts were built before the failure.
		try
		{
			initialize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the designer separately because during construction it is not yet inside the
	 * frame's component tree. If the class cannot be loaded or used, the exception is printed and
	 * UIManager keeps its previous look and feel.
	 */
	private void setLookAndFeel(String className)
	{
		try
		{
			UIManager.setLookAndFeel(className);
			SwingUtilities.updateComponentTreeUI(this);
			SwingUtilities.updateComponentTreeUI(designer);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedLookAndFeelException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
	}

	private void initialize() throws Exception
	{
		URL url;
		ImageIcon icon;
		
		// The frame icon and the menu and toolbar icons are all loaded through ResourceLocator by
		// path.
		url = ResourceLocator.getResource("resources/mainicon.png");
		icon = new ImageIcon(url);
		setIconImage(icon.getImage());
		setTitle("ChartFX for Java Designer");
		
		createMenuBar();
		createToolBar();
		
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(designer, BorderLayout.CENTER);
		// newFile is called only after the last file failed to open; neither runs without a designer.
		if (designer.isAvailable() && openLastFile() == false)
			designer.newFile();
	}

	private void createMenuBar()
	{
		menuBar = new JMenuBar();
		menuBar.add(createFileMenu());
		menuBar.add(createLookAndFeelMenu());
		menuBar.add(createHelpMenu());
		setJMenuBar(menuBar);
	}
	
	/**
	 * The order here matters: refreshRecentFiles finds the item titled Exit and treats everything
	 * after the separator that follows it as recent-file entries.
	 */
	private JMenu createFileMenu()
	{
		JMenu mnuFile = new JMenu("File");
		JMenuItem menuItem = createNewTemplateMenuItem();
		
		mnuFile.add(menuItem);
		// A separator follows a single New item, but not the New Template submenu. For example,
		// three design objects give a submenu with no separator, while one gives a New item
		// followed by a separator.
		if (menuItem instanceof JMenu == false)
			mnuFile.addSeparator();
		mnuFile.add(createIconMenuItem("Open Existing Template", "resources/openFile.png", new OpenAction()));
		mnuFile.add(createIconMenuItem("Save Current Template", "resources/saveFile.png", new SaveAction()));
		mnuFile.add(createIconMenuItem("Save As", "resources/saveFileAs.png", new SaveAsAction()));
		mnuFile.addSeparator();
		mnuFile.add(createMenuItem("Exit", new ExitAction()));
		mnuFile.addSeparator();
		// Each entry's text is the file path itself, which RecentFileAction reads back to open it.
		String[] recentFiles = settings.getRecentFiles();
		for (int index = 0; index < recentFiles.length; index++)
		{
			mnuFile.add(createMenuItem(recentFiles[index], new RecentFileAction()));
		}
		return mnuFile;
	}

	/**
	 * Builds one radio item per installed look and feel, grouped so that only one can be selected.
	 * The item whose display name matches the current look and feel starts selected.
	 */
	private JMenu createLookAndFeelMenu()
	{
		LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
		
		JMenu mnuLook = new JMenu("Look and Feel");
		ButtonGroup buttonGroup = new ButtonGroup();
		LookAndFeel laf = UIManager.getLookAndFeel();

		for (int index = 0; index < info.length; index++)
		{
			LookAndFeelInfo lfi = info[index];
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(lfi.getName());
			if (lfi.getName().equals(laf.getName()))
				menuItem.setSelected(true);
			menuItem.addActionListener(new LookAndFeelAction(lfi));
			buttonGroup.add(menuItem);
			mnuLook.add(menuItem);
		}

		return mnuLook;
	}

	private JMenu createHelpMenu()
	{
		JMenu mnuHelp = new JMenu("Help");
		mnuHelp.add(createMenuItem("About", new AboutAction()));
		return mnuHelp;
	}
	
	/**
	 * Three cases: with no design objects, a placeholder item with no listener; with one, a single
	 * New item; with several, a New Template submenu holding one item per object.
	 */
	private JMenuItem createNewTemplateMenuItem()
	{
		IDesignObject[] views = designer.getDesignObjects();
		JMenuItem menuItem;

		if (views == null || views.length <= 0)
			return createIconMenuItem("You have no designers available", "resources/nodesigner.png", null);
		
		if (views.length == 1)
			return createNewMenuItem(views[0]);
		
		JMenu newDesigner = new JMenu("New Template");
		for (int index = 0; index < views.length; index++)
		{
			menuItem = createNewMenuItem(views[index]);
			newDesigner.add(menuItem);
		}
		return newDesigner;
	}
	
	private JMenuItem createNewMenuItem(IDesignObject designerObject)
	{
		return createDesignerMenuItem(designerObject, "New " + designerObject.getViewPaneTitle());
	}

	private JMenuItem createDesignerMenuItem(IDesignObject view, String label)
	{
		return createMenuItem(label, view.getImage(), new NewDesignerAction(view));
	}
	
	/**
	 * Both the icon and the listener may be null, and in that case they are simply not set.
	 */
	private JMenuItem createMenuItem(String title, Icon icon, ActionListener actionListener)
	{
		JMenuItem menuItem = new JMenuItem(title);

		if (icon != null)
			menuItem.setIcon(icon);
		if (actionListener != null)
			menuItem.addActionListener(actionListener);
		return menuItem;
	}
	
	/**
	 * A null iconName gives an item without an icon; otherwise the image is loaded from the
	 * resource path.
	 */
	private JMenuItem createIconMenuItem(String title, String iconName, ActionListener actionListener)
	{
		ImageIcon icon = null;

		if (iconName != null)
		{
			URL url = ResourceLocator.getResource(iconName);
			icon = new ImageIcon(url);
		}
		return createMenuItem(title, icon, actionListener);
	}
	
	private JMenuItem createMenuItem(String title, ActionListener actionListener)
	{
		return createMenuItem(title, (Icon)null, actionListener);
	}

	/**
	 * Adds one New button per design object, or a placeholder button with no action when there are
	 * none, followed by the open, save and random-data buttons.
	 */
	private void createToolBar()
	{
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBounds(0, 0, 150, toolbarHeight);
		
		IDesignObject[] views = designer.getDesignObjects();		
		if (views == null || views.length <= 0)
			toolBar.add(createIconButton("resources/nodesigner.png", "You have no designers available", null));
		else
		{
			for (int index = 0; index < views.length; index++)
			{
				toolBar.add(createDesignerButton(views[index]));
			}
		}

		toolBar.addSeparator();
		toolBar.add(createIconButton("resources/openFile.png", "Open Existing Template", new OpenAction()));
		toolBar.add(createIconButton("resources/saveFile.png", "Save Current Template", new SaveAction()));
		toolBar.addSeparator();
		toolBar.add(createIconButton("resources/randomDataGen.png", "Generate Random Data", new RandomDataAction()));
	}
	
	private JButton createDesignerButton(IDesignObject designerObject)
	{
		return createButton(designerObject.getImage(), "New " + designerObject.getViewPaneTitle(), new NewDesignerAction(designerObject));
	}
	
	/**
	 * Unlike createIconMenuItem, this always resolves iconName, so a null iconName is not skipped
	 * here.
	 */
	private JButton createIconButton(String iconName, String label, ActionListener actionListener)
	{
		URL url;
		ImageIcon icon;

		url = ResourceLocator.getResource(iconName);
		icon = new ImageIcon(url);
		return createButton(icon, label, actionListener);
	}
	
	private JButton createButton(Icon icon, String tooltip, ActionListener actionListener)
	{
		JButton button = new JButton(icon);
		if (tooltip != null)
			button.setToolTipText(tooltip);
		if (actionListener != null)
			button.addActionListener(actionListener);
		return button;
	}

	// Rebuilds the recent file entries that follow the "Exit" item and its separator
	private void refreshRecentFiles()
	{
		String[] recentFiles = settings.getRecentFiles();
		// The File menu is at index 0 because createMenuBar adds it first.
		JMenu menu = menuBar.getMenu(0);

		for (int index = 0; index < menu.getItemCount(); index++)
		{
			JMenuItem menuItem = menu.getItem(index);
			// JMenu.getItem returns null for separators, so these are skipped.
			if (menuItem == null)
				continue;
			if (menuItem.getText().equals("Exit") == false)
				continue;
			
			// There is no increment because each removal shifts the next item into index2. Index+1
			// is the separator after Exit. For example, with Exit at 6, the separator at 7 and
			// paths at 8 and 9, items are removed at 8 until the count drops to 8.
			for (int index2 = index + 2; index2 < menu.getItemCount(); )
				menu.remove(index2);
			
			// The list is re-read from settings, which the designer shares, so changes the
			// designer made to it appear here.
			for (int index2 = 0; index2 < recentFiles.length; index2++)
			{
				menu.add(createMenuItem(recentFiles[index2], new RecentFileAction()));
			}
			break;
		}
	}
	
	/**
	 * Returns false only when a recent file exists and fails to open; an empty recent list counts
	 * as success. On success the title is updated to show the opened file's name.
	 */
	private boolean openLastFile()
	{
		String[] recentFiles = settings.getRecentFiles();

		if (recentFiles.length > 0)
		{
			if (designer.openFile(recentFiles[0]) == false)
				return false;
			setTitle("ChartFX for Java Designer - " + designer.getFileName());
		}
		return true;
	}

	// Only the closing event is handled; it saves the window size and ends the application
	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			if (designer.isAvailable())
			{
				// A false result cancels the close: returning here skips both super and
				// System.exit, so the window stays open.
				if (designer.exit() == false)
					return;
				// The size and settings are saved only when a designer is available.
				settings.setWindowSize(getSize());
				settings.save();
			}
			
			super.processWindowEvent(e);
			
			System.exit(0);
		}
	}

	/**
	 * Creates a new template of one design object, bound when the menu item or button is built.
	 */
	class NewDesignerAction implements ActionListener
	{
		private IDesignObject designerObject;
		
		NewDesignerAction(IDesignObject designerObject)
		{
			this.designerObject = designerObject;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			if (designer.isAvailable() == false)
				return;
			// If saving a modified template does not succeed, the action stops and the current
			// work is kept.
			if (designer.saveIfDirty() == false)
				return;
			designer.setDesignObject(designerObject);
			designer.newFile();
			// The title drops the file name because the new template has not yet been saved.
			setTitle("ChartFX for Java Designer");
		}
	}

	/**
	 * Opens a template through the designer's no-argument openFile. Only on success are the recent
	 * list and the title refreshed.
	 */
	class OpenAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (designer.isAvailable() == false)
				return;
			if (designer.saveIfDirty() == false)
				return;
			if (designer.openFile())
			{
				refreshRecentFiles();
				setTitle("ChartFX for Java Designer - " + designer.getFileName());
			}
		}
	}

	class RecentFileAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (designer.isAvailable() == false)
				return;
			if (designer.saveIfDirty() == false)
				return;

			// The source is the recent-file menu item, and its text is the path passed to
			// openFile.
			JMenuItem menuItem = (JMenuItem) e.getSource();
			if (designer.openFile(menuItem.getText()))
			{
				refreshRecentFiles();
				setTitle("ChartFX for Java Designer - " + designer.getFileName());
			}
		}
	}

	class SaveAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{

			if (designer.isAvailable() == false)
				return;
			// The first save chooses a name, so the recent list and title follow as for Save As.
			if (designer.saveFile())
			{
				refreshRecentFiles();
				setTitle("ChartFX for Java Designer - " + designer.getFileName());
			}
		}
	}

	class SaveAsAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (designer.isAvailable() == false)
				return;
			// Unlike SaveAction, this passes true to saveFile; the result is handled the same way.
			if (designer.saveFile(true))
			{
				refreshRecentFiles();
				setTitle("ChartFX for Java Designer - " + designer.getFileName());
			}
		}
	}

	class ExitAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Ends the designer the way closing the window does.
			processWindowEvent(new WindowEvent(DesignerFrame.this, WindowEvent.WINDOW_CLOSING));
		}
	}

	class RandomDataAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{

			if (designer.isAvailable() == false)
				return;
			designer.generateRandomData();
		}
	}

	class LookAndFeelAction implements ActionListener
	{
		/**
		 * The class name from this entry is what setLookAndFeel passes to UIManager.
		 */
		UIManager.LookAndFeelInfo lookAndFeelInfo;
		
		LookAndFeelAction(UIManager.LookAndFeelInfo lookAndFeelInfo)
		{
			this.lookAndFeelInfo = lookAndFeelInfo;
		}

		public void actionPerformed(ActionEvent e)
		{
			setLookAndFeel(lookAndFeelInfo.getClassName());
		}
	}

	class AboutAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// The dialog is modal, so setVisible blocks until the OK button disposes it.
			AboutDialog dialog = new AboutDialog(DesignerFrame.this);
			Misc.centerComponent(dialog, DesignerFrame.this);
			dialog.setVisible(true);
		}
	}

	class AboutDialog extends JDialog
	{
		private static final long serialVersionUID = 6371434201223359475L;
		
		private JPanel aboutPanel;

		public AboutDialog(JFrame frame)
		{
			super(frame, "About Chartfx Designer", true);
			Container cp = getContentPane();
			// With a null layout, the panel keeps the size taken from the splash image. The dialog
			// adds 8 and 34 pixels for its borders and title bar, so a 400 by 300 image gives a
			// 408 by 334 dialog.
			cp.setLayout(null);
			aboutPanel = new AboutPanel();
			setSize(aboutPanel.getWidth() + 8, aboutPanel.getHeight() + 34);
			cp.add(aboutPanel);
		}

		class AboutPanel extends JPanel
		{
			private static final long serialVersionUID = 3006664773545477879L;

			/**
			 * This field initializer runs before the constructor body, so the image is ready when
			 * setSize reads its dimensions.
			 */
			private Image image = loadSplashImage();

			public AboutPanel()
			{
				setSize(image.getWidth(null), image.getHeight(null));
				layoutPanel(this);
			}

			/**
			 * The splash image is drawn first; the child boxes, panels and labels are non-opaque,
			 * so it shows through behind them.
			 */
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				g.drawImage(image, 0, 0, null);
			}
			
			private Image loadSplashImage()
			{
				URL url = ResourceLocator.getResource("resources/splash.png");
				ImageIcon image = new ImageIcon(url);
				// If the image did not finish loading, null is returned instead of a partly loaded
				// image.
				if (image.getImageLoadStatus() != MediaTracker.COMPLETE)
					return null;
				return image.getImage();
			}
			
			private JLabel createVersionLabel()
			{
				JLabel label = new JLabel();
				// Reads the Specification-Version of this class's package. When it is not known,
				// the value is null and the label shows the text null.
				String version = getClass().getPackage().getSpecificationVersion();
				label.setText("   Chart FX Designer:" + version);
				label.setOpaque(false);
				Font font = label.getFont();
				// Or-ing in Font.BOLD keeps any existing style, such as italic, and adds bold.
				label.setFont(new Font(font.getFamily(), font.getStyle() | Font.BOLD, font.getSize()));
				return label;
			}
			private JLabel createCopyrightLabel()
			{
				JLabel label = new JLabel();
				label.setText("   Copyright 1993-2006 Example Corp.");
				label.setOpaque(false);
				return label;
			}
			private JLabel createRightsLabel()
			{
				JLabel label = new JLabel();
				label.setText("   All Rights Reserved");
				label.setOpaque(false);
				return label;
			}
			
			private Box createTextBox()
			{
				Box textBox = Box.createVerticalBox();
				textBox.add(createVersionLabel());
				// Leaves a 10-pixel gap between the version line and the notice lines.
				textBox.add(Box.createVerticalStrut(10));
				textBox.add(createCopyrightLabel());
				textBox.add(createRightsLabel());
				textBox.setOpaque(false);
				return textBox;
			}
			
			private JPanel createTextPanel()
			{
				JPanel textPanel = new JPanel();
				textPanel.setOpaque(false);
				textPanel.setLayout(new BorderLayout());
				textPanel.add(createTextBox(), BorderLayout.WEST);
				return textPanel;
			}
			
			private JButton createOkButton()
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						// Disposing the dialog ends the modal setVisible call in AboutAction.
						AboutDialog.this.dispose();
					}
				});
				return okButton;
			}
			
			private JPanel createButtonPanel()
			{
				JPanel buttonPanel = new JPanel();
				buttonPanel.setOpaque(false);
				buttonPanel.setLayout(new BorderLayout());
				buttonPanel.add(createOkButton(), BorderLayout.EAST);
				return buttonPanel;
			}

			private void layoutPanel(JPanel panel)
			{
				Box box = Box.createVerticalBox();

				box.add(createTextPanel());
				box.add(createButtonPanel());
				box.setOpaque(false);

				panel.setLayout(new BorderLayout());
				// Placing the box at SOUTH keeps the text and the OK button along the bottom edge
				// of the splash image.
				panel.add(box, BorderLayout.SOUTH);
			}
		}
	}
}
