/*
 * Draws text centered in a rectangle, and caches plain Courier fonts by point size so repeated
 * requests reuse one Font object.
 */
package garvilia;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

public class GraphicsUtilityFunctions {
    private static HashMap<Integer,Font> fonts = new HashMap<> ();

    
    public static Font getFont(int h) {
        Font ret = fonts.get(h);
        if (ret == null) {
            ret = new Font("Courier", Font.PLAIN, h);
            fonts.put(h, ret);
        }
        return ret;
    }
    
    
    
    public static void drawStringWithFontInRectangle(Graphics g, String s, 
        Font font, int ULCx, int ULCy, int width, int height) {
            g.setFont(font);
            Graphics2D g2D = (Graphics2D) g;
            FontRenderContext frc = g2D.getFontRenderContext();
            Rectangle2D.Float r = (Rectangle2D.Float) 
                                           font.getStringBounds(s, 0, s.length(), frc);
            // Centers the text's bounds on the rectangle's center; r.y is the negative ascent,
            // e.g. a 100x40 rectangle at (0,0) with bounds width 60, y -12, height 16 gives x =
            // 50-30 = 20 and baseline y = 20+12-8 = 24.
            int Cx = (int) (ULCx + width / 2.0);
            int Cy = (int) (ULCy + height / 2.0);
            g.drawString(s, (int) (Cx - r.width / 2.0F), 
                (int) (Cy - r.y - r.height / 2.0F));
    }
}
