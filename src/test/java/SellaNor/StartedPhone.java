package SellaNor;

import org.junit.BeforeClass;

/** For test classes whose tests share one MIDlet, started once in the class's JVM. */
abstract class StartedPhone {
    static Phone phone;
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        phone = Phone.start();
        canvas = phone.canvas;
    }
}
