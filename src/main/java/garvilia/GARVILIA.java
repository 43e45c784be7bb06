/*
 * Starts the test program in an 800 by 600 window titled Test, on its own thread.
 */
package garvilia;

import java.io.IOException;

public class GARVILIA {
    public static void main(String[] args) throws IOException{
        (new CVMProgram<TestControl, TestView, TestModel>("Test", 800, 600, new TestControl(), new TestView(), new TestModel())).start();

    }
}
