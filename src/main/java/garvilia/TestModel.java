/*
 * Holds the state of the spinning wedge: angle in degrees as TestView draws it, radius as a
 * percentage of width, rotation direction, and alert flag; neither angle nor radius is clamped.
 */
package garvilia;

public class TestModel {
    protected int angle;
    protected int radius;
    protected boolean dir;
    protected boolean alert;
 
    public TestModel() {
        super();
        angle = 0;
        radius = 10;
        dir = true;
        alert = false;
     }
    
    public void increaseAngle(int da) {
        // The step is signed by dir: with dir false, increaseAngle(1) lowers angle by 1.
        angle += da * (dir ? 1 : -1);
    }
    
    public void increaseRadius(int dr) {
        radius += dr;
    }
    
    public void toggleAlert() {
        alert = !alert;
    }
    
    public int getAngle() {
        return angle;
    }
    
    public int getRadius() {
        return radius;
    }
    
    public void switchDirection() {
        dir = !dir;
    }

    public boolean getAlert() {
        return alert;
    }

}
