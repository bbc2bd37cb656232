/*
 * Shows the design object's XML text in an XmlView and keeps it current. A property change marks
 * the text stale, and updateIfNeeded then starts a worker thread that rebuilds it. This happens
 * only while the panel is inside a displayed hierarchy, which the ancestor listener tracks. A
 * change made while the panel is detached stays pending and is applied when the panel is added
 * again.
 */
package com.belnevo.designer.internal;

import com.belnevo.designer.DesignerComponent;
import com.belnevo.sfxdesigner.IDesignObject;
import com.belnevo.ui.swing.xmlpanel.XmlView;
import com.belnevo.utils.Misc;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class XmlPanel extends XmlView implements PropertyChangeListener {
    private static final long   serialVersionUID = 1L;
    
    private static final String TITLE = "Xml";
    private static final String NOT_AVAILABLE_MESSAGE = "Xml code not available";
	
	private DesignerComponent designerComponent;
	
	/**
	 * dirty means the shown text may be stale; attached is true between ancestorAdded and
	 * ancestorRemoved.
	 */
	private boolean dirty;
	private boolean attached;
	
	public XmlPanel(DesignerComponent designerComponent) {
		super();
		
		this.designerComponent = designerComponent;
		
		setDirty(true);
		attached = false;
		
		setBorder(Misc.EMPTY_BORDER);
		
		addAncestorListener(new AncestorHandler());
	}
	
	public Component getComponent() {
		return this;
	}
	
	public String getTitle() {
		return TITLE;
	}
	
	private String buildXmlText() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// If saveXml reports failure, the placeholder message is shown instead of anything written
		// to the stream.
		String result = NOT_AVAILABLE_MESSAGE;

		IDesignObject designObject = designerComponent.getDesignObject();
		
		boolean success = false;
		
		// The lock is reentrant, and when this is reached through refreshXml the panel's lock is
		// already held.
		synchronized(this) {
			success = designObject.saveXml(stream);
		}

		if (success)
			result = stream.toString();
		
		return result;
	}
	
	// Builds and hands on the text under one lock, so the texts reach the view in the order they
	// were built and the newest is shown last.
	private synchronized void refreshXml() {
		setXmlContent(buildXmlText());
	}
	
	public void updateIfNeeded() {
		if (!isDirty() || !attached)
			return;

		UpdateThread thread = new UpdateThread(this);
		
		thread.start();
		// Cleared right after the thread starts, so further calls before the next change start no
		// more threads. Each change made while attached starts its own thread.
		setDirty(false);
	}

	private void    setDirty(boolean value) {
		if (dirty != value)
			dirty = value;
	}

	public void    setDirty() {
		setDirty(true);
	}
	
	private boolean isDirty() {
		return dirty;
	}

	class UpdateThread extends Thread {
		private static final String THREAD_NAME = "Updating xml view";

		XmlPanel owner;

		UpdateThread(XmlPanel owner) {
			super();

			this.owner = owner;

			setName(THREAD_NAME);
		}
		
		public void run() {
			owner.refreshXml();
		}
	}

	class AncestorHandler implements AncestorListener {
		public void ancestorAdded(AncestorEvent event) {
			attached = true;
			updateIfNeeded();
		}

		public void ancestorMoved(AncestorEvent event) {
		}

		public void ancestorRemoved(AncestorEvent event) {
			attached = false;
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setDirty();
		updateIfNeeded();
	}
}
