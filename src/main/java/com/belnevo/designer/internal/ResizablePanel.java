/*
 * Shows a rendered picture of the design object held by a DesignerComponent, framed by an outline
 * and eight square handles, and lets the user drag the five handles on the right and bottom sides
 * to change the object's dimension. The mouse handlers track the active handle and feed size
 * changes through applyDimension, which writes the new dimension to the design object, recomputes
 * the outline and handles from it, repaints and reports the change. The inner ImageCache paints
 * the design object into an offscreen image. That image is reused until it is marked dirty or
 * asked for another size, and is replaced by an error picture when painting fails or the size is
 * not positive. Property changes mark the cache dirty and choose refresh or updateBackground by
 * property name.
 */
package com.belnevo.designer.internal;

import com.belnevo.designer.DesignerComponent;
import com.belnevo.designer.ResourceLocator;
import com.belnevo.utils.ImageLoader;
import com.belnevo.utils.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ResizablePanel extends JPanel implements PropertyChangeListener {
	
	private static final long   serialVersionUID = -2908972733896793694L;
	
    /**
     * Indices into handles: the first five (0 to 4) can be hit and dragged, while the last three
     * are drawn dimmer and ignored by the mouse.
     */
    private static final int HANDLE_TOP_RIGHT    = 0;
    private static final int HANDLE_RIGHT        = 1;
    private static final int HANDLE_BOTTOM_RIGHT = 2;
    private static final int HANDLE_BOTTOM       = 3;
    private static final int HANDLE_BOTTOM_LEFT  = 4;
    private static final int HANDLE_LEFT         = 5;
    private static final int HANDLE_TOP_LEFT     = 6;
    private static final int HANDLE_TOP          = 7;

    /**
     * For a 200x100 design the outline starts at (ORIGIN, ORIGIN) = (5,5) and is 210x110, because
     * ORIGIN+EDGE_INSET = 10 is added to each side length. The image itself is drawn at MARGIN+2 =
     * 10.
     */
    private static final int ORIGIN = 5;
    private static final int MARGIN = 8;
    
	private static final int LAYOUT_HGAP = MARGIN+2;
    private static final int LAYOUT_VGAP = MARGIN+2;
    
    private static final int EDGE_INSET = 5;
	
	/**
	 * With a size of 7, positionHandle shifts each handle back by 7/2 = 3, so it sits centred on
	 * its corner or edge point.
	 */
	private static final int HANDLE_SIZE = MARGIN -1;
	
	private static final Color SHADOW_COLOR           = new Color(  0,   0,   0, 32);
	private static final Color NORMAL_HANDLE_COLOR    = Color.BLACK;
	private static final Color SECONDARY_HANDLE_COLOR = new Color(  0,   0,   0, 128);
    
    private DesignerComponent designerComponent = null;
    
    private JScrollPane scrollPane;
    
    /**
     * Set only by updateBounds, so reset or refresh must run before the first paint, which reads
     * its width and height.
     */
    private Dimension contentSize;
    
    private Rectangle   outlineBounds;
    private Rectangle[] handles;
    private int[]	    cursorTypes; 
    
    /**
     * True from a press on a draggable handle until release. While it is set, the handle under the
     * mouse is not re-picked and size changes are not broadcast.
     */
    boolean dragging = false;
    
    private int   activeHandle;
    private Point dragOrigin;
    
    private ImageCache imageCache;

	/**
	 * Records that at least one drag step changed the size, so the release sends a single
	 * notification.
	 */
	private boolean resized = false;
    
    public ResizablePanel(DesignerComponent designerComponent) {
        initialize();
        // Any children are placed by OffsetLayout at the image position, but paintChildren is
        // empty, so they are never drawn.
        setLayout(new OffsetLayout(LAYOUT_HGAP, LAYOUT_VGAP));
        setBorder(Misc.EMPTY_BORDER);
        
        addMouseMotionListener(new MouseMotionHandler());
        addMouseListener(new MouseHandler());
        
        this.designerComponent = designerComponent;
        imageCache = new ImageCache();
    }
    
    public Component getScrollPane() {
    	if (scrollPane == null) {
	    	scrollPane =  new JScrollPane(this);
	        scrollPane.setBorder(Misc.EMPTY_BORDER);
    	}
    	
    	return scrollPane;
    }
    
    public String getTitle() {
    	return designerComponent.getDesignObject().getViewPaneTitle();
    }
    
	/**
	 * During a drag only the component is marked dirty; the view_size_changed event is held back
	 * until mouseReleased calls this again with dragging false. The old and new values passed are
	 * never equal, so the event is not dropped as a no-op.
	 */
	private void notifySizeChanged() {
		if (!dragging)
			firePropertyChange("view_size_changed", false, true);
		
		designerComponent.setDirty();
	}
        
    /**
     * Called for every drag step. The repaint re-renders the cached image because the requested
     * size has changed.
     */
    private void applyDimension(int width, int height) {
        designerComponent.getDesignObject().setDimension(new Dimension(width, height));
    	updateBounds();
    	repaint();
    	
    	notifySizeChanged();
    }
    
    private void updateBounds() {
    	contentSize = designerComponent.getDesignObject().getDimension();
        updateOutlineSize(contentSize);
        updateHandles(contentSize);
    }
    
    /**
     * A zero or negative design size falls back to the last image size. That is the error picture,
     * or the panel's own size before any rendering, so the outline still has a visible extent.
     */
    private void updateOutlineSize(Dimension imageSize) {
        if (imageCache != null && (imageSize.width <= 0 || imageSize.height <= 0)) {
        	outlineBounds.width  = imageCache.getImageWidth()  + (ORIGIN+EDGE_INSET);
	        outlineBounds.height = imageCache.getImageHeight() + (ORIGIN+EDGE_INSET);
        }
        else {
	        outlineBounds.width  = imageSize.width  + (ORIGIN+EDGE_INSET);
	        outlineBounds.height = imageSize.height + (ORIGIN+EDGE_INSET);
        }
    }
    
    /**
     * Handles sit at the corners and edge midpoints of the outline. For 200x100: left = top = 5,
     * right = 5+10+200 = 215, bottom = 5+10+100 = 115, centre_x = 5+210/2 = 110 and centre_y =
     * 5+110/2 = 60. The bottom-right handle rectangle then starts at (212,112).
     */
    private void updateHandles(Dimension imageSize) {
    	int left = ORIGIN;
    	int top  = ORIGIN;
    	
    	int right    = 0;
    	int centre_x = 0;
    	int bottom   = 0;
    	int centre_y = 0;
    	
        if (imageCache != null && (imageSize.width <= 0 || imageSize.height <= 0)) {
        	right    = left+(ORIGIN+EDGE_INSET)+imageCache.getImageWidth();
	        centre_x = left+((imageCache.getImageWidth()+(ORIGIN+EDGE_INSET))/2);
	        bottom   = top+(ORIGIN+EDGE_INSET)+imageCache.getImageHeight();
	        centre_y = top+((imageCache.getImageHeight()+(ORIGIN+EDGE_INSET))/2);
        }
        else {
	        right    = left+(ORIGIN+EDGE_INSET)+imageSize.width;
	        centre_x = left+((imageSize.width+(ORIGIN+EDGE_INSET))/2);
	        bottom   = top+(ORIGIN+EDGE_INSET)+imageSize.height;
	        centre_y = top+((imageSize.height+(ORIGIN+EDGE_INSET))/2);
        }
        
        positionHandle(handles[HANDLE_TOP_RIGHT],    right,    top);
        positionHandle(handles[HANDLE_RIGHT],        right,    centre_y);
        positionHandle(handles[HANDLE_BOTTOM_RIGHT], right,    bottom);
        positionHandle(handles[HANDLE_BOTTOM],       centre_x, bottom);
        positionHandle(handles[HANDLE_BOTTOM_LEFT],  left,     bottom);
        positionHandle(handles[HANDLE_LEFT],         left,     centre_y);
        positionHandle(handles[HANDLE_TOP_LEFT],     left,     top);
        positionHandle(handles[HANDLE_TOP],          centre_x, top);
    }
    
    private void positionHandle(Rectangle handle, int x, int y) {
    	handle.x = (x - (HANDLE_SIZE/2));
    	handle.y = (y - (HANDLE_SIZE/2));
    }
    
    private void initialize() {
        outlineBounds = new Rectangle(
        		ORIGIN, ORIGIN, 0, 0);
    
        handles = new Rectangle[8];
        for (int i = 0; i < handles.length; i++) {
        	handles[i] = new Rectangle(0, 0, HANDLE_SIZE, HANDLE_SIZE);
        }
        
        // Only the five draggable handles get a cursor. mouseMoved reads cursorTypes only for
        // indices that findHandleAt can return, which are 0 to 4.
        cursorTypes = new int[5];
        cursorTypes[HANDLE_TOP_RIGHT]    = Cursor.E_RESIZE_CURSOR;
        cursorTypes[HANDLE_RIGHT]        = Cursor.E_RESIZE_CURSOR;
        cursorTypes[HANDLE_BOTTOM_RIGHT] = Cursor.SE_RESIZE_CURSOR;
        cursorTypes[HANDLE_BOTTOM]       = Cursor.S_RESIZE_CURSOR;
        cursorTypes[HANDLE_BOTTOM_LEFT]  = Cursor.S_RESIZE_CURSOR;
    }
      
    public void reset() {
		updateBackground();
		refresh();
    }
    
    public void refresh() {
    	updateBounds();
    	
		imageCache.setDirty();
    	repaint();
    }
    
	public void updateBackground() {
		Color backColor = designerComponent.getDesignObject().getPreferredBackColor();
		
		// A translucent back colour makes the panel non-opaque, so Swing paints what lies behind
		// it first.
		if (backColor.getAlpha() != 255)
			setOpaque(false);
		else
			setOpaque(true);

		setBackground(backColor);
    	
		imageCache.setDirty();
    	repaint();
	}

	/**
	 * Overrides JComponent.paintComponent().
	 * <p>
	 * @param g The <code>Graphics</code> object to protect.
	 * @see #paint
	 * @see javax.swing.plaf.ComponentUI
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
    		
		paintImage(g);
        paintOverlay(g);
	}
	
	/**
	 * Overrides JComponent.paintChildren().
	 * <p>
	 * Suppress the default behavior of painting children components.
	 * <p>
	 * @param g The <code>Graphics</code> object to protect.
	 * @see #paint
	 * @see javax.swing.plaf.ComponentUI
	 */
	@Override
	protected void paintChildren(Graphics g) {
		/**
		 *  Suppress the default behavior of painting children components.
		 */	
	}
	
	public void paintImage(Graphics g) {
    	// The image is drawn at (10,10) at the size it was rendered, which may differ from
    	// contentSize when the error picture is used.
    	imageCache.drawCachedImage(
    			(Graphics2D)g, 
				MARGIN+2, MARGIN+2, contentSize.width, contentSize.height);
	}
	
    private void paintOverlay(Graphics g) {
        g.setColor(SHADOW_COLOR);
        drawOutline(g, outlineBounds);
        
        paintHandles(g);
        
        if (dragging) {
        	drawSizeLabel(g, outlineBounds);
        }
    }
    
    private void paintHandles(Graphics g) {
        int i = 0;
        
        g.setColor(NORMAL_HANDLE_COLOR);
        // The first five handles, which are the draggable ones, are drawn in solid black and the
        // remaining three in half-transparent black.
        for (; i < 5; i++) {
            fillHandle(g, handles[i]);
        }
        g.setColor(SECONDARY_HANDLE_COLOR);
        for (; i < 8; i++) {
            fillHandle(g, handles[i]);
        }
    }
    
    private void drawOutline(Graphics g, Rectangle outlineBounds) {
        g.drawRect(
        		outlineBounds.x, outlineBounds.y, 
        		outlineBounds.width, outlineBounds.height);
    }
    
    private void	fillHandle(Graphics g, Rectangle handle) {
        g.fillRect(handle.x, handle.y, handle.width, handle.height);
    }
    
    private void drawSizeLabel(Graphics g, Rectangle outline) {
		// Shows the rendered image size below and to the right of the outline; for a 210x110
		// outline it is drawn at (220,125).
		g.drawString("("+imageCache.getImageWidth()+"," +imageCache.getImageHeight()+")", 
				outline.width+(ORIGIN+EDGE_INSET), outline.height+((ORIGIN+EDGE_INSET)+EDGE_INSET));
	}
    
    @Override
    public Dimension getPreferredSize() {
        // The preferred size reaches 5 pixels past the bottom-right handle, so the scroll pane
        // grows with the design; for 200x100 it is 224x124.
        Rectangle handle = handles[HANDLE_BOTTOM_RIGHT];
        return new Dimension(handle.x + handle.width + EDGE_INSET, 
                             handle.y + handle.height + EDGE_INSET);
    }
     
    private int findHandleAt(int x, int y) {
        // Only the draggable handles are tested, in index order, so where two overlap, as on a
        // tiny design, the lower index wins.
        for (int i = 0; i < 5; i++) {
            if (handles[i].contains(x, y)) return i;
        }
        return -1;
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
    	// Every event invalidates the image, even one whose name matches neither rule in
    	// handlePropertyChange.
    	imageCache.setDirty();
    	
    	handlePropertyChange(evt);
    	
    	repaint();
    }
    
    public void handlePropertyChange(PropertyChangeEvent evt) {
    	String propName = evt.getPropertyName();
    	
    	if (propName != null) {
	    	String propNameLow = propName.toLowerCase();
	
	    	// Matching is by substring and ignores case, so a name such as chartWidth also
	    	// triggers a refresh. Width and height take precedence over color when a name contains
	    	// both.
	    	if (propNameLow.indexOf("width") != -1 || propNameLow.indexOf("height") != -1) {
	    		refresh();
	    	} else if (propNameLow.indexOf("color") != -1) {
	    		updateBackground();
	    	}
    	}
    }
    
    class MouseMotionHandler extends MouseMotionAdapter {
    	@Override
        public void mouseMoved(MouseEvent e) {
        	// Hovering picks the active handle that a later press will drag; that choice is frozen
        	// while a drag is in progress.
        	if (!dragging) {
        		activeHandle = findHandleAt(e.getX(), e.getY());
        		if (activeHandle == -1) {
        			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        		}
        		else {
                    setCursor(new Cursor(cursorTypes[activeHandle]));
                }
        	}
        }
    	
    	@Override
        public void mouseDragged(MouseEvent e) {
    		if (!dragging)
    			return;
    		
    		if (activeHandle == -1)
    			return;

    		// The dimension read from the design object is adjusted by the mouse movement since
    		// the last event and written back as a new Dimension. Dragging the right handle from
    		// x=215 to x=225 turns width 200 into 210. Handles on the right side change only the
    		// width, those along the bottom only the height, and the bottom-right handle changes
    		// both.
    		Dimension size = designerComponent.getDesignObject().getDimension();
            if (activeHandle == HANDLE_TOP_RIGHT ||
            	activeHandle == HANDLE_RIGHT     ||
            	activeHandle == HANDLE_BOTTOM_RIGHT) {
                size.width += e.getX() - dragOrigin.x;
            }
            if (activeHandle == HANDLE_BOTTOM_RIGHT ||
            	activeHandle == HANDLE_BOTTOM       ||
            	activeHandle == HANDLE_BOTTOM_LEFT) {
                size.height += e.getY() - dragOrigin.y;
            }
            
            applyDimension(size.width, size.height);
            
            // Resetting the origin makes each step apply only the movement since the previous
            // event, not the total since the press.
            dragOrigin.x = e.getX();
            dragOrigin.y = e.getY();        	

            resized = true;
        }        
    }
    
    class MouseHandler extends MouseAdapter {
    	@Override
        public void mousePressed(MouseEvent e) {
            // A press away from a draggable handle does not start a drag.
            if (activeHandle == -1 || activeHandle >= 5) return;
            
            dragging = true;
            dragOrigin = new Point(e.getX(), e.getY());
            
        }
    	
    	@Override
        public void mouseReleased(MouseEvent e) {
    		if (!dragging)
    			return;
    		
    		activeHandle = -1;
    		dragging = false;
        	
    		if (resized)
    			notifySizeChanged();
    		
    		resized = false;
        }
    }
    
    /**
     * Holds the last rendered picture of the design object along with the size it was requested
     * at. That requested size, not the picture's own size, decides whether a new render is needed.
     */
    class ImageCache {
		private BufferedImage image;
		
    	private int width;
    	private int height;
    	
    	private boolean dirty = true;
    	
    	private void drawCachedImage(Graphics2D g, int x, int y, int renderWidth, int renderHeight) {
    		g.drawImage(getImage(renderWidth, renderHeight), 
    				x, y, getImageWidth(), getImageHeight(), null);
    	}
    	
    	private Image getImage(int renderWidth, int renderHeight) {
    		// Re-renders when the cache is marked dirty or when the requested size differs from
    		// the one stored by the last render.
    		if (isDirty() || isSizeChanged(renderWidth, renderHeight)) {
    			image = renderImage(renderWidth, renderHeight);
    		}
    		
			return image;
    	}
    	
    	private BufferedImage renderImage(int renderWidth, int renderHeight) {
    		BufferedImage image = null;
    		Graphics2D g = null;

    		// Only a positive size is painted. Otherwise a picture with a fixed message is made at
    		// the last image size instead.
    		if (renderWidth > 0 && renderHeight > 0) {
	    		try {
	    			image = (BufferedImage)createImage(renderWidth, renderHeight);
	        		
					g = image.createGraphics();
					designerComponent.getDesignObject().paint(
							g, 0, 0);
				} catch (Exception e) {
					// A painting failure draws its message, or its name when it has none, over the
					// partly painted image.
					drawErrorMessage(g, renderWidth, renderHeight, e.getMessage() != null ? e.getMessage() : e.toString());
				}
				g.dispose();
    		} else {
    			image = createErrorImage();
    		}
    		
    		// The flag is cleared after drawErrorMessage has run, which marks the cache dirty
    		// through updateBackground. Clearing it here keeps an error picture from being
    		// re-rendered on every paint.
    		setDirty(false);
    		
    		// Stores the requested size even for the error picture, so it is rebuilt only when
    		// that size or the dirty flag changes.
    		width = renderWidth;
    		height = renderHeight;
    		
    		return image;
    	}
    	
    	private BufferedImage createErrorImage() {
    		BufferedImage image = (BufferedImage)createImage(getImageWidth(), getImageHeight());
    		
    		Graphics2D g = image.createGraphics();
    		
    		drawErrorMessage(g, getImageWidth(), getImageHeight(),
    				"Width or height cannot be negative");
    		g.dispose();
    		
    		return image;
		}
    	
    	private void drawErrorMessage(Graphics2D g, int renderWidth, int renderHeight,
    			String msg) {
    		// Clears to the graphics background, then re-applies the design's back colour to the
    		// panel, which also requests a repaint.
    		g.clearRect(0, 0, renderWidth, renderHeight);
    		setBackground(designerComponent.getDesignObject().getPreferredBackColor());
    		updateBackground();

			drawErrorIcon(renderWidth, renderHeight, g);
			
			drawErrorText(renderWidth, renderHeight, g, msg);
		}

		private void drawErrorIcon(int renderWidth, int renderHeight, Graphics2D g) {
			Image icon = ImageLoader.loadImage(
					"resources/error.png", 
					ResizablePanel.this, 
					ResourceLocator.class, 
					true);
			
			// Copying the icon into an ARGB image gives it four bands, matching the four scale
			// factors of the fade operation.
			BufferedImage result = new BufferedImage(
					icon.getWidth(null),
					icon.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			
			Graphics g1 = result.getGraphics();

			g1.drawImage(icon, 0, 0, null);
			g1.dispose();

			// Centres the icon: a 32x32 icon in a 400x300 image lands at (184,134).
			int x = renderWidth /2 - result.getWidth() /2;
			int y = renderHeight/2 - result.getHeight()/2;
			
			g.drawImage(result, createFadeOp(), x, y);
		}

		private RescaleOp createFadeOp() {
			// Leaves the colour bands unchanged and halves alpha, with zero offsets, so the icon
			// is drawn half transparent.
			float[] scaleFactors = new float[] {1.0f, 1.0f, 1.0f, 0.5f};
			float[] offsets      = new float[4];
			
			return new RescaleOp(scaleFactors, offsets, null);
		}

		private void drawErrorText(int renderWidth, int renderHeight, Graphics2D g,
				String msg) {
			float x = 5.0f;
			float y = 0.0f;
			
			g.setColor(Color.BLACK);
			g.setFont(new Font("Dialog", Font.BOLD, 16));

			Vector<TextLayout> layouts = wrapText(g, msg, renderWidth);
			
			if (layouts != null) {
				// Shifts the block of lines so it is vertically centred on the middle of the
				// image.
				y += computeTextTop(layouts, renderHeight);
				
				drawTextLayouts(g, layouts, x, y);
			}
		}

		private void drawTextLayouts(Graphics2D g, Vector<TextLayout> layouts, float x,
				float y) {
			TextLayout layout = null;

			for (int i = 0; i < layouts.size(); i++) {
				layout = layouts.elementAt(i);
				// Each line's baseline sits one ascent below the running y, which then moves past
				// the descent and leading to the top of the next line.
				y += layout.getAscent();
				layout.draw(g, x, y);
				y += layout.getDescent() + layout.getLeading();
			}
		}

		private float computeTextTop(
				Vector<TextLayout> layouts, int renderHeight) {
			TextLayout layout = layouts.elementAt(0);
			
			// Total height is the first line's height times the line count. Three lines of 22
			// pixels in a 300-pixel image start at 150 - 33 = 117.
			float y = layout.getAscent() + layout.getDescent() + layout.getLeading();
			y *= layouts.size();
			
			y = renderHeight/2 - (y/2);
			
			return y;
		}
		
		private Vector<TextLayout> wrapText(Graphics2D g, String text, int width) {
			AttributedCharacterIterator paragraph = new AttributedString(text).getIterator();
			int paragraphStart = paragraph.getBeginIndex();
			int paragraphEnd   = paragraph.getEndIndex();
			
			FontRenderContext frc = g.getFontRenderContext();
			LineBreakMeasurer lineMeasurer =
				new LineBreakMeasurer(paragraph, frc);
			
			Vector<TextLayout> lines = new Vector<TextLayout>();
			
			TextLayout layout = null;
			lineMeasurer.setPosition(paragraphStart);
			// Each nextLayout call takes as much text as fits in width, preferring word breaks,
			// and advances the measurer, so the loop ends once every character is placed.
			while (lineMeasurer.getPosition() < paragraphEnd) {
				layout = lineMeasurer.nextLayout(width);
				
				lines.add(layout);
			}
			
			return lines;
		}
    	
    	private boolean isSizeChanged(int renderWidth, int renderHeight) {
    		if (width == renderWidth && height == renderHeight) {
    			return false;
    		} else {
    			return true;
    		}
		}

		private boolean isDirty() {
    		return dirty;
    	}
    	
    	private void    setDirty(boolean value) {
    		if (dirty != value) {
    			dirty = value;
    		}
    	}
    	
    	private void    setDirty() {
    		setDirty(true);
    	}
    	
    	/**
    	 * Size of the last image rendered, which may differ from the requested size. Before the
    	 * first rendering, as when the first template opened has no usable size, the panel's own
    	 * size stands in.
    	 */
    	public int getImageWidth() {
    		return image != null ? image.getWidth() : getWidth();
    	}
    	
    	public int getImageHeight() {
    		return image != null ? image.getHeight() : getHeight();
    	}
    }
}
