package garvilia;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;

/**
 * <p>The <code>Control</code> class contains the methods that are called
 * in response to incoming events.  It is part of the "C" in "MVC."  It
 * updates the model object in response to events.</p>
 * 
 * 
 */
public interface Control<M> {
    /**
     * In every handler, eventAge is the number of milliseconds between queuing and dispatch.
     */
    public void handleMouseClick (M model, int eventAge, MouseEvent me);
 
    public void handleMouseDrag (M model, int eventAge, MouseEvent me);
    
    public void handleMouseEvent (M model, int eventAge, MouseEvent me);  
    // mouse moves, presses, releases, enters, or exits canvas

    public void handleMouseWheel (M model, int eventAge, MouseWheelEvent mwe);

    /**
     * dt is the number of milliseconds since the previous time-passage event was handled.
     */
    public void handleTimePassage(M model, int eventAge, int dt);

    public void handleKeyPress(M model, int eventAge, KeyEvent ke);

    public void handleKeyRelease(M model, int eventAge, KeyEvent ke);

    public void handleWindowEvent(M model, int eventAge, WindowEvent we);

}
