package com.belnevo.designer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

/**
 * Drives the designer's windows as a user would: runs calls on the event thread and answers the
 * modal dialogs that they open.
 */
public class Gui {

	/**
	 * The last file chooser that answer() chose a file in.
	 */
	public static JFileChooser chooser;

	/**
	 * Gives the designer's settings a user.home of their own.
	 */
	public static TemporaryFolder home() {
		return new TemporaryFolder() {
			@Override
			protected void before() throws Throwable {
				super.before();
				System.setProperty("user.home", getRoot().getPath());
			}
		};
	}

	public static <T> T call(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	public static void run(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !call(condition::getAsBoolean); i++) {
			Thread.sleep(50);
		}
		if (!call(condition::getAsBoolean)) {
			throw new AssertionError("timed out");
		}
	}

	/**
	 * Answers the next modal dialog: a File is chosen in a file chooser, a String clicks the
	 * button of that text, null closes the dialog with its close box. Returns the dialog once
	 * answered.
	 */
	public static AtomicReference<JDialog> answer(Object with) {
		AtomicReference<JDialog> answered = new AtomicReference<JDialog>();
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 200 && answered.get() == null; i++) {
				try {
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(() -> {
						for (Window window : Window.getWindows()) {
							if (window instanceof JDialog && window.isShowing() && answered.get() == null && reply((JDialog) window, with)) {
								answered.set((JDialog) window);
							}
						}
					});
				} catch (Exception e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return answered;
	}

	/**
	 * Returns false, doing nothing, when the dialog is not the kind that the answer fits.
	 */
	private static boolean reply(JDialog dialog, Object with) {
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		AbstractButton button = find(dialog, AbstractButton.class, b -> b.getText() != null && b.getText().equals(with));
		if (with == null) {
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		} else if (with instanceof File && chooser != null) {
			Gui.chooser = chooser;
			chooser.setSelectedFile((File) with);
			chooser.approveSelection();
		} else if (button != null && chooser == null) {
			button.doClick();
		} else {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test((T) root)) {
			return (T) root;
		}
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static JMenuItem item(Component root, String text) {
		return find(root, JMenuItem.class, m -> text.equals(m.getText()));
	}
}
