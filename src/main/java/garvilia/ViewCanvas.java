package garvilia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * ViewCanvas class.  Extends the Canvas widget and adds 
 * buffering and a timer that repaints the canvas every
 * 50 milliseconds.
 *
 */

@SuppressWarnings("serial")
public class ViewCanvas <V extends View<M>, M>
    extends Canvas implements ActionListener
{
    // This class displays the M image.  Requests to paint the
    // canvas call repaint(), which calls update(), which calls
    // paint().  The painting proceeds in two steps:
    // It is drawn onto an offscreen image and then displayed
    // at once on the screen.  This prevents flickering.
    
    protected V view;
    protected M model;

    protected BufferedImage offscreenImage;
    protected Graphics2D offscreenGraphics;
    /**
     * Ensures focus is requested only once, on the first update without focus.
     */
    protected boolean bGetFocus;
    protected ArrayList<ActionListener> listeners;

    public ViewCanvas(V v, M m) {
        super();
        view = v;
        model = m;
        setBackground(Color.white);
        bGetFocus = true;
        listeners = new ArrayList<>();
        // Repaints every 50 ms and passes each tick on to the added listeners.
        Timer t = new Timer(50, this);
        t.start();
    }


    /**
     * The view is drawn off screen at the current size, then copied in one step.
     */
    public void paint(Graphics g) {
        // The offscreen image is recreated on every paint so that
        // it always matches the current size of the canvas.
        offscreenImage = new BufferedImage(getWidth(), getHeight(), 
                BufferedImage.TYPE_4BYTE_ABGR);
        if (offscreenGraphics != null)
            offscreenGraphics.dispose();
        offscreenGraphics = offscreenImage.createGraphics();
        offscreenGraphics.setBackground (getBackground());

        // Clear the image and draw on it.
        offscreenGraphics.clearRect(0, 0, getWidth(), getHeight());

        view.paint (model, offscreenGraphics, getWidth(), getHeight());
        g.drawImage(offscreenImage, 0, 0, this);
    }


    /**
     * Overridden without clearing the screen first, so the old frame stays visible until the new
     * image is copied.
     */
    public void update(Graphics g) {
        if (!hasFocus() && bGetFocus) {
            // Note: If we skipped this test, then requestFocus()
            // would be executed inside of paint(), which would
            // cause paint() to be executed again immediately.  
            // The request focus would again be issued, causing
            // another paint, ...
            bGetFocus = false;
            requestFocus(true);
        }
        paint(g);
    }


    /**
     * w and h must be positive, because BufferedImage rejects a zero size. "SetSize" is printed on
     * every call.
     */
    public void setSize(int w, int h) {
        super.setSize(w, h);
        System.out.println("SetSize");
        
        // Recreate the offscreen image.  
        // This may not be necessary here because it is also
        // done in paint.  But the paint() might not happen for a long
        // time under unusual circumstances, and having the proper
        // offscreenImage here is a good thing.
        offscreenImage = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        if (offscreenGraphics != null)
            offscreenGraphics.dispose();
        offscreenGraphics = offscreenImage.createGraphics();
        offscreenGraphics.setBackground (getBackground());
    }


    /**
     * Listeners are called on the Swing thread at each 50 ms tick.
     */
    public void addActionListener(ActionListener al) {
        listeners.add(al);
    }

    
    public void actionPerformed(ActionEvent e) {
        for (ActionListener al : listeners) {
            al.actionPerformed(e);
        }
        // Repaints after the listeners have run, so their changes show in this frame.
        repaint();
    }



}
