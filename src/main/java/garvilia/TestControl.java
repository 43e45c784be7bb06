/*
 * Drives the test model: a click toggles the alert color, the wheel changes the radius, each timer
 * tick advances the angle by one, and the space key reverses the direction of rotation.
 */
package garvilia;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.PrintStream;

public class TestControl extends DefaultControl<TestModel> implements Control<TestModel> {
    protected PrintStream toServer;

    public void handleMouseClick(TestModel m, int eventAge, MouseEvent me) {
        m.toggleAlert();
    }
    public void handleMouseDrag(TestModel m, int eventAge, MouseEvent me) {}
    public void handleMouseEvent(TestModel m, int eventAge, MouseEvent me) {}
    /**
     * getWheelRotation is negative when the wheel turns away from the user, so that shrinks the
     * radius by one per notch.
     */
    public void handleMouseWheel(TestModel m, int eventAge, MouseWheelEvent mwe) {
        m.increaseRadius(mwe.getWheelRotation());
        if (toServer != null)
            toServer.println("increasing radius");
    }
    /**
     * The elapsed time dt is ignored, so the angle moves one step per dispatched tick however late
     * it arrives.
     */
    public void handleTimePassage(TestModel m, int eventAge, int dt) {
        m.increaseAngle(1);
    }

    public void handleKeyPress(TestModel m, int eventAge, KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_SPACE)
            m.switchDirection();
    }
    public void handleKeyRelease(TestModel m, int eventAge, KeyEvent ke) {}


}
