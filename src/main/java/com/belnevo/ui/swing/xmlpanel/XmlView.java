package com.belnevo.ui.swing.xmlpanel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows XML text, read-only, in a monospaced font.
 */
public class XmlView extends JTextArea {
	private static final long serialVersionUID = 1L;

	private JScrollPane scrollPane;

	public XmlView() {
		setEditable(false);
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
	}

	public Component getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(this);
		}

		return scrollPane;
	}

	/**
	 * Replaces the text and scrolls to its top. May be called from any thread; the change is
	 * made on the event thread.
	 */
	public void setXmlContent(String content) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setText(content);
				setCaretPosition(0);
			}
		});
	}
}
