/*
 * Draws a 20-degree wedge at the model's angle, centered at 40% of the canvas size, red while
 * alert.
 */
package garvilia;

import java.awt.Color;
import java.awt.Graphics;

public class TestView implements View<TestModel> {
 
    public void paint(TestModel m, Graphics g, int w, int h) {
        g.setColor(m.getAlert() ? Color.RED : Color.BLACK);
        // Radius as a percentage of width: w = 800 and radius 10 give r = 80.
        int r = (int) (w * m.getRadius() / 100.0);
        g.fillArc((int) (w * 0.4 - r), (int) (h * 0.4 - r), 2 * r, 2 * r, 
                m.getAngle(), 20);
    }

}
