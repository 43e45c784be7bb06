/*
 * Provides a Control whose handlers do nothing, except handleWindowEvent, which ends the JVM when
 * the window is closing or closed; subclasses override only the handlers they need.
 */
package garvilia;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;

public class DefaultControl<M> implements Control<M> {

    public void handleMouseClick(M model, int eventAge, MouseEvent me) {}
    
    public void handleMouseDrag(M model, int eventAge, MouseEvent me) {}
    
    public void handleMouseEvent(M model, int eventAge, MouseEvent me) {}
    
    public void handleMouseWheel(M model, int eventAge, MouseWheelEvent mwe) {}
    
    public void handleTimePassage(M model, int eventAge, int dt) {}
    
    public void handleKeyPress(M model, int eventAge, KeyEvent ke) {}
    
    public void handleKeyRelease(M model, int eventAge, KeyEvent ke) {}
    
    public void handleWindowEvent(M model, int eventAge, WindowEvent we) {
        // Exiting here is what closes the program, since ViewWindow sets DO_NOTHING_ON_CLOSE.
        if (we.getID() == WindowEvent.WINDOW_CLOSING ||
                we.getID() == WindowEvent.WINDOW_CLOSED)
            System.exit(0);

    }

}
