/*
 * A JFrame whose content pane holds one ViewCanvas showing the view and model. Pressing the close
 * button does nothing by itself, so closing reaches the program only as a WindowEvent to
 * registered listeners. Resizing the frame passes the new size on to the canvas.
 */
package garvilia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class ViewWindow <V extends View<M>, M>
    extends JFrame 
    implements ActionListener
{
    
    protected V view;
    protected M model;

    protected ViewCanvas<V,M> canvas;

    public ViewWindow (String title, int width, int height, V v, M m) {
        super(title);
        setSize(width, height);
        
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        canvas = new ViewCanvas<> (v, m);
        getContentPane().add(canvas);
        view = v;
        model = m;

        setVisible(true);
    }


    public ViewCanvas getCanvas() {
        return canvas;
    }

    public void actionPerformed (ActionEvent e) {
        // paint() gets called by repaint().
        canvas.repaint();
        repaint();
    }


    public void setSize(int w, int h) {
        super.setSize(w, h);
        // The check is needed because the constructor calls setSize before the canvas exists.
        if (canvas != null)
            canvas.setSize(w, h);
    }


}
