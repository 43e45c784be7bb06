/*
 * Integration tests for the framework and its demo program, run against real windows on the Swing
 * event thread. Helpers build synthetic mouse, wheel and key events aimed at a canvas and send
 * them through the event thread. Because the program thread handles them asynchronously, waitFor
 * then polls until the effect shows. Most demo tests share one window and model started lazily by
 * demo(), so each compares values before and after its own event instead of assuming a starting
 * state. Window closing is tested in a separate JVM that runs this class's main.
 */
package garvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** One test for each job of the framework and the demo program. */
public class JobsTest {

    // MouseEvent is loaded before any test window opens: the JDK can deadlock when a test thread
    // loads it while a new window's first mouse crossing is handled.
    static {
        MouseEvent.getMouseModifiersText(0);
    }

    /**
     * Polls the condition every 10 ms and fails the test once 20 seconds pass without it holding;
     * it returns as soon as the condition is true, possibly on the first check.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /**
     * Runs on the event thread and blocks until each event has been dispatched to its own source
     * component, in array order; work passed on to another thread may still be pending when this
     * returns.
     */
    static void send(AWTEvent... events) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AWTEvent e : events)
                ((java.awt.Component) e.getSource()).dispatchEvent(e);
        });
    }

    /**
     * No modifiers, a click count of 1 and no popup trigger, stamped with the current time.
     */
    static MouseEvent mouse(ViewCanvas<?, ?> c, int id, int x, int y) {
        return new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false);
    }

    /**
     * Scroll amount 1 in unit mode; rotation is passed through, so its sign sets the wheel
     * direction.
     */
    static MouseWheelEvent wheel(ViewCanvas<?, ?> c, int x, int y, int rotation) {
        return new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, x, y, 0,
                false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
    }

    /**
     * No modifiers; code and character are given separately, so a KEY_TYPED event can carry code
     * 0.
     */
    static KeyEvent key(ViewCanvas<?, ?> c, int id, int code, char ch) {
        return new KeyEvent(c, id, System.currentTimeMillis(), 0, code, ch);
    }

    /** Shows the canvas in a caller's own frame, as an embedding program does. */
    static JFrame show(ViewCanvas<?, ?> c, String title) throws Exception {
        JFrame f = new JFrame(title);
        SwingUtilities.invokeAndWait(() -> {
            f.add(c);
            f.setSize(300, 200);
            f.setVisible(true);
        });
        return f;
    }

    /**
     * Scans every AWT frame on each poll and keeps showing ViewWindows with exactly this title;
     * the list may gather duplicates across polls, and the first match is returned.
     */
    static ViewWindow<?, ?> findWindow(String title) throws InterruptedException {
        List<ViewWindow<?, ?>> found = new ArrayList<>();
        waitFor("window " + title, () -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof ViewWindow && title.equals(f.getTitle()) && f.isShowing())
                    found.add((ViewWindow<?, ?>) f);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Paints the canvas on the event thread, as AWT does, and counts the pixels of the colour. */
    static int pixels(ViewCanvas<?, ?> c, Color colour) {
        // Sized from the canvas's current size, so the canvas must already be laid out; a zero
        // width or height makes the BufferedImage constructor throw.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        try {
            SwingUtilities.invokeAndWait(() -> c.paint(img.getGraphics()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // getRGB on an RGB image returns opaque values that match Color.getRGB of an opaque colour
        // exactly; edge pixels of another shade are not counted.
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if (img.getRGB(x, y) == colour.getRGB())
                    n++;
        return n;
    }

    /**
     * Once set, shared by every test in this class and never reset or disposed, so later tests see
     * whatever state earlier ones left.
     */
    static ViewWindow<?, ?> demo;

    /** The demo program, started once as a user starts it. */
    static synchronized ViewWindow<?, ?> demo() throws Exception {
        // The method is synchronized on the class, so tests run in parallel cannot start the
        // program twice.
        if (demo == null) {
            // Starts the program through its own entry point; the window appears asynchronously,
            // hence the wait by title.
            GARVILIA.main(new String[0]);
            demo = findWindow("Test");
        }
        return demo;
    }

    static TestModel model() throws Exception {
        // The cast holds only while the demo's canvas holds a TestModel.
        return (TestModel) demo().getCanvas().model;
    }

    @Test
    void programOpensTheTestWindowWithATurningWedge() throws Exception {
        ViewWindow<?, ?> w = demo();
        // The size is checked on the frame, not on its canvas.
        assertEquals(800, w.getWidth());
        assertEquals(600, w.getHeight());
        TestModel m = model();
        int start = m.getAngle();
        // Compared by absolute change because another test may have reversed the turn; the colour
        // checked follows the alert flag for the same reason.
        waitFor("the wedge to turn", () -> Math.abs(m.getAngle() - start) >= 10);
        waitFor("the wedge to show", () -> pixels(w.getCanvas(), m.getAlert() ? Color.RED : Color.BLACK) > 0);
    }

    @Test
    void clickTogglesTheWedgeColour() throws Exception {
        ViewCanvas<?, ?> c = demo().getCanvas();
        TestModel m = model();
        boolean before = m.getAlert();
        send(mouse(c, MouseEvent.MOUSE_CLICKED, 100, 100));
        waitFor("the colour to toggle", () -> m.getAlert() != before);
        // After the toggle alert equals !before, and the wedge paints red while alert is set,
        // black otherwise.
        Color shown = before ? Color.BLACK : Color.RED;
        waitFor("the new colour to show", () -> pixels(c, shown) > 0);
    }

    @Test
    void wheelChangesTheRadiusByItsRotation() throws Exception {
        ViewCanvas<?, ?> c = demo().getCanvas();
        TestModel m = model();
        int r = m.getRadius();
        send(wheel(c, 50, 50, 3));
        // Rotation 3 then -2 leaves a net +1: from radius r the model must reach r+3, then r+1,
        // each waited for before the next event is sent.
        waitFor("the radius to grow", () -> m.getRadius() == r + 3);
        send(wheel(c, 50, 50, -2));
        waitFor("the radius to shrink", () -> m.getRadius() == r + 1);
    }

    @Test
    void spaceReversesTheTurn() throws Exception {
        ViewCanvas<?, ?> c = demo().getCanvas();
        TestModel m = model();
        boolean before = m.dir;
        send(key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE, ' '));
        waitFor("the direction to switch", () -> m.dir != before);
        int a = m.getAngle();
        // If dir was true the turn must now lower the angle by more than 10 from a, otherwise
        // raise it by more than 10.
        waitFor("the wedge to turn the other way", () -> before ? m.getAngle() < a - 10 : m.getAngle() > a + 10);
    }

    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        // Launches a child JVM with the same Java and classpath running this class's main, because
        // closing the demo ends the whole process.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), JobsTest.class.getName())
                .inheritIO().start();
        try {
            // The child's fallback exits with 3, so an exit of 0 within 60 seconds shows that
            // closing the window stopped the program; the child is killed in any case.
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the program did not end");
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
    }

    /** The child JVM of closingTheWindowEndsTheProgram: starts the program and closes its window. */
    public static void main(String[] args) throws Exception {
        GARVILIA.main(args);
        Frame f = findWindow("Test");
        // Gives the new window time to finish showing before the close request goes onto the
        // system queue, where a real close would arrive.
        Thread.sleep(500);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        // If the program has not ended the JVM by now, exit with 3 so the parent test fails.
        Thread.sleep(20000);
        System.exit(3);
    }

    @Test
    void everyMouseEventRecordsItsPosition() throws Exception {
        ViewCanvas<?, ?> c = demo().getCanvas();
        int[] ids = {MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
            MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_EXITED, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_DRAGGED};
        List<MouseEvent> events = new ArrayList<>();
        for (int i = 0; i < ids.length; i++)
            events.add(mouse(c, ids[i], 10 + i, 20 + i));
        // The wheel event is also a MouseEvent and must record its position too, even with
        // rotation 0.
        events.add(wheel(c, 77, 88, 0));
        // Each event is dispatched and checked inside one event-thread task, so Mouse must be set
        // during dispatch itself; every event has different coordinates, so a stale value fails.
        for (MouseEvent e : events)
            SwingUtilities.invokeAndWait(() -> {
                c.dispatchEvent(e);
                assertEquals(e.getX(), Mouse.x, "x after event " + e.getID());
                assertEquals(e.getY(), Mouse.y, "y after event " + e.getID());
            });
    }

    @Test
    void embeddedCanvasIsDrivenInTheCallersFrame() throws Exception {
        TestModel m = new TestModel();
        AtomicInteger redPaints = new AtomicInteger();
        // Extends the demo view only to count paints made while alert is set, so a red frame is
        // detected without reading pixels.
        TestView v = new TestView() {
            public void paint(TestModel model, Graphics g, int w, int h) {
                super.paint(model, g, w, h);
                if (model.getAlert())
                    redPaints.incrementAndGet();
            }
        };
        ViewCanvas<TestView, TestModel> c = new ViewCanvas<>(v, m);
        JFrame f = show(c, "Embedding");
        try {
            // The caller supplies its own frame; the program thread is started by hand and made a
            // daemon so it cannot keep the JVM alive.
            CVMProgram<TestControl, TestView, TestModel> p = new CVMProgram<>(c, new TestControl(), v, m);
            p.setDaemon(true);
            p.start();
            // An angle above 5 shows that ticks reach the control through the program thread.
            waitFor("ticks to reach the control", () -> m.getAngle() > 5);
            send(mouse(c, MouseEvent.MOUSE_CLICKED, 5, 5));
            waitFor("the click to reach the model", m::getAlert);
            // A red paint shows that the canvas repaints after the control changes the model.
            waitFor("the change to show", () -> redPaints.get() > 0);
        } finally {
            f.setVisible(false);  // dispose would send WINDOW_CLOSED, on which the control exits
        }
    }

    @Test
    void canvasDrawsItsViewAtItsSizeAndTicks() throws Exception {
        AtomicInteger paints = new AtomicInteger(), ticks = new AtomicInteger();
        View<Object> v = (model, g, w, h) -> {
            paints.incrementAndGet();
            g.setColor(Color.BLUE);
            g.fillRect(w / 2, h / 2, w - w / 2, h - h / 2);
        };
        ViewCanvas<View<Object>, Object> c = new ViewCanvas<>(v, new Object());
        c.setSize(40, 30);
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Painted directly, without a frame, at the size set above.
        c.paint(img.getGraphics());
        // With w 40 and h 30 the view fills from (20,15) a 20 by 15 block, so (19,14) is still the
        // white background and (20,15) and (39,29) are the block's corners.
        assertEquals(Color.WHITE.getRGB(), img.getRGB(19, 14));
        assertEquals(Color.BLUE.getRGB(), img.getRGB(20, 15));
        assertEquals(Color.BLUE.getRGB(), img.getRGB(39, 29));

        // The canvas fires action events as ticks; once shown in a frame it must both tick and
        // repaint at least five times.
        c.addActionListener(e -> ticks.incrementAndGet());
        JFrame f = show(c, "Canvas");
        try {
            int start = paints.get();
            waitFor("ticks and repaints", () -> ticks.get() >= 5 && paints.get() >= start + 5);
        } finally {
            f.dispose();
        }
    }

    @Test
    void windowKeepsItsCanvasAtItsSize() throws Exception {
        ViewWindow<TestView, TestModel> w = new ViewWindow<>("Sized", 300, 200, new TestView(), new TestModel());
        try {
            // Resizing and checking run in one event-thread task, so the canvas must take the
            // window's full size during setSize itself.
            SwingUtilities.invokeAndWait(() -> {
                w.setSize(321, 234);
                assertEquals(321, w.getCanvas().getWidth());
                assertEquals(234, w.getCanvas().getHeight());
            });
        } finally {
            w.dispose();
        }
    }

    @Test
    void fontsAreCachedAndStringsCentred() {
        Font f = GraphicsUtilityFunctions.getFont(24);
        // The same size returns the same cached Font, and a different size returns a different
        // one.
        assertSame(f, GraphicsUtilityFunctions.getFont(24));
        assertNotSame(f, GraphicsUtilityFunctions.getFont(12));
        assertEquals("Courier", f.getName());
        assertEquals(Font.PLAIN, f.getStyle());
        assertEquals(24, f.getSize());

        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        // The rectangle at (40,20) of 120 by 60 is centred on (100,50); the ink's bounding box
        // must centre there within 3 pixels across and 6 down.
        GraphicsUtilityFunctions.drawStringWithFontInRectangle(g, "MMMM", f, 40, 20, 120, 60);
        Rectangle ink = null;
        // The image starts black, so every non-black pixel counts as ink and the box grows to
        // cover each one.
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if (img.getRGB(x, y) != Color.BLACK.getRGB()) {
                    if (ink == null)
                        ink = new Rectangle(x, y, 1, 1);
                    else
                        ink.add(x, y);
                }
        assertTrue(ink != null, "nothing was drawn");
        assertEquals(100, ink.getCenterX(), 3, "horizontal centre");
        assertEquals(50, ink.getCenterY(), 6, "vertical centre");
    }
}
