package garvilia;

import java.awt.Graphics;

/**
 * <p>The <code>View</code> interface contains the methods that draw the
 * program on the screen or paper.  It is called the "V" in "MVC."</p>
 * 
 * 
 */

public interface View<M> {
    /**
     * width and height are the canvas size in pixels. g draws onto an offscreen image.
     */
    public void paint (M model, Graphics g, int width, int height);

}
