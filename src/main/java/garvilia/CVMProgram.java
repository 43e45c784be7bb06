/*
 * Runs a model-view-control loop on its own thread. AWT listener callbacks and a 1 ms Swing timer
 * append each event to a shared queue, stamped with its arrival time. This thread removes events
 * in arrival order and routes each one to the matching Control handler, along with the model and
 * the event's age in milliseconds. The view draws the same model from the canvas's own repaint
 * timer, so painting reads the model while this thread changes it. After construction, start()
 * must be called; run() attaches the listeners to a new ViewWindow or a given ViewCanvas, then
 * dispatches forever.
 */
package garvilia;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.swing.Timer;

/**
 * The <code>CVMProgram</code> thread collects all types of input events,
 * queues them, and dispatches them to a control object that updates the
 * model, while a view draws the model asynchronously.
 */

public class CVMProgram <C extends Control<M>, V extends View<M>, M>
    extends Thread
    implements KeyListener, MouseListener, MouseMotionListener, 
               MouseWheelListener, ActionListener, WindowListener
{
    /**
     * Holds two values together; the queue uses it to keep each event's arrival time (first) with
     * the event itself (second).
     */
    protected class Pair <F, S> {
        protected F first;
        protected S second;

        protected Pair(F f, S s) {
            first = f;
            second = s;
        }
    }

    protected C control;
    protected V view;
    protected M model;

    protected Timer timer;
    /**
     * Clock time of the previous time-passage dispatch, used to measure the interval passed to
     * handleTimePassage.
     */
    protected long lastTimePassage;

    protected int width;
    protected int height;
    protected String title;
    /**
     * Stays null until run() when the first constructor is used, and that null is what makes run()
     * open a new window.
     */
    protected ViewCanvas canvas;

    /**
     * Guards eventQueue, which the AWT event thread fills and this thread drains.
     */
    protected Semaphore eventQueueLock;
    // Time stamps are in milliseconds since the beginning of 1970.
    protected ArrayList<Pair<Long,Object>> eventQueue;

    public CVMProgram(String title, int w, int h, C c, V v, M m) {
        canvas = null;
        initialize(title, w, h, c, v, m);
    }
    
    /**
     * Attaches to an existing canvas instead of opening a window; the title is empty and the size
     * is read from the canvas at construction time.
     */
    public CVMProgram(ViewCanvas vc, C c, V v, M m) {
        canvas = vc;
        initialize("", vc.getWidth(), vc.getHeight(), c, v, m);
    }
    
    protected void initialize(String t, int w, int h, C c, V v, M m) {
        title = t;
        width = w;
        height = h;
        control = c;
        view = v;
        model = m;
        eventQueueLock = new Semaphore(1);  // 1 => binary semaphore (mutex)
        eventQueue = new ArrayList<>();
    }
    
    
    public void run() {
        if (canvas == null)
            launchWindow();
        else
            setUpEventHandlers(canvas);
        // Handlers must be registered before this call, since dispatchEvents() never returns.
        dispatchEvents();
    }
    
    
    
    protected synchronized void launchWindow() {
        ViewWindow<V,M> window = new ViewWindow<>(title, width, height, view, model);
        setUpEventHandlers(window.getCanvas());
    }
    
    
    
    protected synchronized void setUpEventHandlers(ViewCanvas c) {
        canvas = c;
        c.addKeyListener(this);
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
        c.addMouseWheelListener(this);

        // Climbs to the outermost container, the window holding the canvas, so window events such
        // as closing are queued too; the canvas must already sit inside a Frame for the cast to
        // succeed.
        Container cont = c.getParent();
        while (cont.getParent() != null)
            cont = cont.getParent();
        Frame window = (Frame) cont;
        if (window != null)
            window.addWindowListener(this);

        // The following timer calls to actionPerformed after each
        // 1 millisecond delay.  The timer calls on the Swing event
        // dispatch thread, so the actionPerformed() method must not
        // perform any large calculations.  Instead it simply adds
        // the new action event to the event queue.  From there it
        // is processed on this program's own thread.
        timer = new Timer(1, this);
        timer.start();
        // Starts the clock for the first time-passage interval, so the first tick reports the time
        // since handler setup.
        lastTimePassage = System.currentTimeMillis();
    }
    
    
    
    protected void addEventToQueue (Object e) {
        // acquireUninterruptibly lets listener callbacks wait for the lock without having to
        // handle InterruptedException.
        eventQueueLock.acquireUninterruptibly();
        eventQueue.add(new Pair<>(System.currentTimeMillis(), e));
        eventQueueLock.release();
    }
    
    
    protected Pair<Long,Object> getNextEvent() {
        eventQueueLock.acquireUninterruptibly();
        // Removing index 0 gives first-in, first-out order; callers must check that the queue is
        // not empty, because remove(0) on an empty list throws.
        Pair<Long,Object> nextEvent = eventQueue.remove(0);
        eventQueueLock.release();
        return nextEvent;
    }    
    

    
    protected void dispatchEvent(int dt, Object nextEvent) {
                            
        // Wheel events are tested before plain mouse events because MouseWheelEvent is a subclass
        // of MouseEvent; in the other order they would reach handleMouseEvent.
        if (nextEvent instanceof MouseWheelEvent) {
            control.handleMouseWheel(model, dt, (MouseWheelEvent) nextEvent);
        }

        else if (nextEvent instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) nextEvent;
            // Clicks and drags have their own handlers; presses, releases, moves, enters and exits
            // all go to handleMouseEvent.
            if (me.getID() == MouseEvent.MOUSE_CLICKED)
                control.handleMouseClick(model, dt, me);
            else if (me.getID() == MouseEvent.MOUSE_DRAGGED)
                control.handleMouseDrag(model, dt, me);
            else
                control.handleMouseEvent(model, dt, me);
        }
        
        else if (nextEvent instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) nextEvent;
            // KEY_TYPED events are queued by keyTyped but match neither test, so they are dropped
            // here.
            if (ke.getID() == KeyEvent.KEY_PRESSED)
                control.handleKeyPress(model, dt, ke);
            else if (ke.getID() == KeyEvent.KEY_RELEASED)
                control.handleKeyRelease(model, dt, ke);
        }
        
        else if (nextEvent instanceof ActionEvent) {
            // ActionEvents come from the 1 ms timer; dt2 is the time since the previous tick, e.g.
            // ticks dispatched at 5000 and 5003 give dt2 = 3, which can exceed the timer delay
            // when dispatch falls behind.
            long curTime = System.currentTimeMillis();
            int dt2 = (int) (curTime - lastTimePassage);
            control.handleTimePassage(model, dt, dt2);
            lastTimePassage = curTime;
        }
        
        else if (nextEvent instanceof WindowEvent)
            control.handleWindowEvent(model, dt, (WindowEvent)nextEvent);
    }
    

    protected void dispatchEvents() {
        // An exception in a handler is reported and dispatching goes on.
        while (true) {
            // After a caught exception the outer loop enters this try again; an interrupt during
            // sleep lands in the same catch.
            try {
                while (true) {
                    if (!eventQueue.isEmpty()) {
                        Pair<Long,Object> nextEvent = getNextEvent();
                        // Event age: an event stamped 1000 and dispatched at 1004 gives dt = 4.
                        int dt = (int) (System.currentTimeMillis() - nextEvent.first);
                        dispatchEvent (dt, nextEvent.second);
                    }
                    // Sleeping only when the queue is empty lets a backlog drain without pauses.
                    if (eventQueue.isEmpty())
                        sleep(1);  // sleep for a millisecond
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    
    
    public void keyTyped (KeyEvent e) {
        addEventToQueue (e);
    }        
    public void keyPressed (KeyEvent e) {
        addEventToQueue (e);
    }
    public void keyReleased (KeyEvent e) {
        addEventToQueue (e);
    }

    public void mouseClicked (MouseEvent e) {
        // Each mouse callback records the pointer position through Mouse.setCoordinates on the AWT
        // thread before queuing, so that position is current even while the event waits in the
        // queue.
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mousePressed (MouseEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mouseReleased (MouseEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mouseEntered (MouseEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mouseExited (MouseEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mouseDragged (MouseEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mouseMoved (MouseEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }
    public void mouseWheelMoved (MouseWheelEvent e) {
        Mouse.setCoordinates(e.getX(), e.getY());
        addEventToQueue (e);
    }

    public void actionPerformed(ActionEvent e) {
        addEventToQueue(e);
    }
    
    /**
     * Every window event is queued; which ones matter is left to the control's handleWindowEvent.
     */
    public void windowOpened(WindowEvent e) {
        addEventToQueue(e);
    }

    public void windowClosing(WindowEvent e) {
        addEventToQueue(e);
    }
    
    public void windowClosed(WindowEvent e) {
        addEventToQueue(e);
    }

    public void windowIconified(WindowEvent e) {
        addEventToQueue(e);
    }

    public void windowDeiconified(WindowEvent e) {
        addEventToQueue(e);
    }

    public void windowActivated(WindowEvent e) {
        addEventToQueue(e);
    }

    public void windowDeactivated(WindowEvent e) {
        addEventToQueue(e);
    }

}
