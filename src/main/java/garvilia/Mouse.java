/*
 * One process-wide pointer position, kept in two volatile statics.
 */
package garvilia;

/**
 * Holds the last mouse position over the canvas. CVMProgram writes it on the Swing event thread
 * before the event is queued for the control, which reads it on the program's own thread.
 */
public class Mouse {
    public static volatile int x;
    public static volatile int y;

    /**
     * The writes are separate, so a reader may see the new x with the old y.
     */
    public static void setCoordinates(int x, int y) {
        Mouse.x = x;
        Mouse.y = y;
    }
}
