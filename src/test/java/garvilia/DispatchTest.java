/*
 * Tests how CVMProgram delivers events to its control. The control runs either on its own thread
 * behind a shown canvas, or is driven directly through dispatchEvent with a given age. Recorder
 * logs each handler call with its age. The first test also checks that a throwing handler stops
 * neither later events nor ticks. The last test drives TestControl and TestModel by hand, with no
 * program thread.
 */
package garvilia;

import static garvilia.JobsTest.key;
import static garvilia.JobsTest.mouse;
import static garvilia.JobsTest.send;
import static garvilia.JobsTest.waitFor;
import static garvilia.JobsTest.wheel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** How CVMProgram hands events to a control, and the demo control's rules. */
public class DispatchTest {

    /** Records every handler call but the ticks; a click sleeps, then throws. */
    static class Recorder extends DefaultControl<Object> {
        /**
         * Synchronized because handlers add on the program thread while the test thread reads;
         * calls and ages are appended together, so equal indexes belong to one call.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> ages = Collections.synchronizedList(new ArrayList<>());
        /**
         * Ticks go to their own list because they arrive continuously and would interleave with
         * the calls under test.
         */
        final List<Integer> ticks = Collections.synchronizedList(new ArrayList<>());

        void record(String call, int age) {
            calls.add(call);
            ages.add(age);
        }
        public void handleMouseClick(Object m, int age, MouseEvent me) {
            record("click", age);
            try {
                // The sleep holds the program thread, so events sent after the click wait in the
                // queue and grow older; the throw then checks that dispatch survives a handler
                // exception.
                Thread.sleep(300);
            } catch (InterruptedException e) {}
            throw new IllegalStateException("thrown by the test on purpose");
        }
        public void handleMouseDrag(Object m, int age, MouseEvent me) { record("drag", age); }
        public void handleMouseEvent(Object m, int age, MouseEvent me) { record("mouse " + me.getID(), age); }
        public void handleMouseWheel(Object m, int age, MouseWheelEvent mwe) { record("wheel", age); }
        public void handleTimePassage(Object m, int age, int dt) { ticks.add(dt); }
        public void handleKeyPress(Object m, int age, KeyEvent ke) { record("press", age); }
        public void handleKeyRelease(Object m, int age, KeyEvent ke) { record("release", age); }
        public void handleWindowEvent(Object m, int age, WindowEvent we) { record("window " + we.getID(), age); }
    }

    /**
     * A view that draws nothing, used wherever only event handling matters.
     */
    static final View<Object> BLANK = (m, g, w, h) -> {};

    @Test
    void eventsReachTheControlInOrderWithTheirAge() throws Exception {
        ViewCanvas<View<Object>, Object> c = new ViewCanvas<>(BLANK, new Object());
        JFrame f = JobsTest.show(c, "Dispatch");
        try {
            Recorder r = new Recorder();
            CVMProgram<Recorder, View<Object>, Object> p = new CVMProgram<>(c, r, BLANK, new Object());
            // Daemon, so the program thread cannot keep the test JVM alive after the frame is
            // disposed.
            p.setDaemon(true);
            p.start();
            // More than three ticks shows the program thread is running before any event is sent.
            waitFor("ticks", () -> r.ticks.size() > 3);
            // KEY_TYPED has no Recorder handler, so it leaves no entry; the five events pass
            // through the event thread in this order.
            send(key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a'), key(c, KeyEvent.KEY_TYPED, 0, 'a'),
                    key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'a'), mouse(c, MouseEvent.MOUSE_CLICKED, 1, 1),
                    mouse(c, MouseEvent.MOUSE_DRAGGED, 2, 2));
            waitFor("the drag after the throwing click", () -> r.calls.contains("drag"));
            // Copied first, since the program thread may still append while the list is filtered.
            List<String> seen = new ArrayList<>(r.calls);
            // A shown frame also gets real mouse and window events from the system, which the test
            // cannot predict, so those are dropped before comparing.
            seen.removeIf(s -> s.startsWith("mouse") || s.startsWith("window"));
            assertEquals(List.of("press", "release", "click", "drag"), seen);
            // The drag waited in the queue while the click's handler slept.
            assertTrue(r.ages.get(r.calls.indexOf("drag")) >= 290, "age of the drag: " + r.ages);
            // More ticks after the throw show that the program loop kept running.
            int ticksBefore = r.ticks.size();
            waitFor("ticks after the throw", () -> r.ticks.size() > ticksBefore + 3);
        } finally {
            f.dispose();
        }
    }

    @Test
    void eachKindOfEventGoesToItsHandler() {
        Recorder r = new Recorder();
        ViewCanvas<View<Object>, Object> c = new ViewCanvas<>(BLANK, new Object());
        CVMProgram<Recorder, View<Object>, Object> p = new CVMProgram<>(c, r, BLANK, new Object());
        // Called on the test thread without starting the program, so each event is handled at once
        // and its age argument reaches the handler unchanged, 4 through 7 in order.
        p.dispatchEvent(4, wheel(c, 1, 1, 1));
        p.dispatchEvent(5, mouse(c, MouseEvent.MOUSE_PRESSED, 1, 1));
        p.dispatchEvent(6, mouse(c, MouseEvent.MOUSE_MOVED, 1, 1));
        // The frame is never shown; it only serves as the event's source.
        p.dispatchEvent(7, new WindowEvent(new JFrame(), WindowEvent.WINDOW_OPENED));
        assertEquals(List.of("wheel", "mouse " + MouseEvent.MOUSE_PRESSED, "mouse " + MouseEvent.MOUSE_MOVED,
                "window " + WindowEvent.WINDOW_OPENED), r.calls);
        assertEquals(List.of(4, 5, 6, 7), r.ages);
    }

    @Test
    void aTickPassesTheTimeSinceThePreviousTick() {
        Recorder r = new Recorder();
        ViewCanvas<View<Object>, Object> c = new ViewCanvas<>(BLANK, new Object());
        CVMProgram<Recorder, View<Object>, Object> p = new CVMProgram<>(c, r, BLANK, new Object());
        ActionEvent tick = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        // Backdating by 1000 ms makes the first tick's dt about 1000; the second tick, right
        // after, gets a small dt, which shows that each tick resets lastTimePassage.
        p.lastTimePassage = System.currentTimeMillis() - 1000;
        p.dispatchEvent(0, tick);
        p.dispatchEvent(0, tick);
        assertEquals(2, r.ticks.size());
        assertTrue(r.ticks.get(0) >= 1000 && r.ticks.get(0) < 1500, "first: " + r.ticks);
        assertTrue(r.ticks.get(1) < 500, "second: " + r.ticks);
    }

    @Test
    void demoControlRules() {
        TestModel m = new TestModel();
        TestControl t = new TestControl();
        // The canvas is only the source component for the key events.
        ViewCanvas<TestView, TestModel> c = new ViewCanvas<>(new TestView(), m);
        // Ticks of 40 and 3 ms together give 2, and one tick after A gives 3, so A leaves the turn
        // as it was. After space, two ticks bring the angle back to 1, so space reverses the turn.
        t.handleTimePassage(m, 0, 40);
        t.handleTimePassage(m, 0, 3);
        assertEquals(2, m.getAngle());
        t.handleKeyPress(m, 0, key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a'));
        t.handleTimePassage(m, 0, 1);
        assertEquals(3, m.getAngle());
        t.handleKeyPress(m, 0, key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE, ' '));
        t.handleTimePassage(m, 0, 1);
        t.handleTimePassage(m, 0, 1);
        assertEquals(1, m.getAngle());
    }
}
