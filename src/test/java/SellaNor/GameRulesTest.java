/*
 * Checks the hit tests and the string splitting with fixed numbers: GameCanvas2.collides is called
 * directly, and the private static hitCanvas, splitString and occurrenceCount of GameCanvas are
 * called through reflection.
 */
package SellaNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The hit tests and the parsing of the ad text, which the jobs rest on. */
public class GameRulesTest {

    /**
     * Finds the method by its exact parameter types, so float.class must be given for float
     * parameters, and invokes it with a null receiver because the method is static.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = GameCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static boolean hitCanvas(float x1, float y1, float w1, float h1, float x2, float y2, float margin)
            throws Exception {
        Class<?>[] types = {float.class, float.class, float.class, float.class, float.class, float.class, float.class};
        return (Boolean) call("hitCanvas", types, x1, y1, w1, h1, x2, y2, margin);
    }

    private static String[] splitString(String text, String delimiter) throws Exception {
        return (String[]) call("splitString", new Class<?>[] {String.class, String.class}, text, delimiter);
    }

    @Test
    public void collidesAndHitCanvasCountTouchingEdgesAndNothingBeyond() throws Exception {
        // a box of half size 1 x 2 at the origin and a square of half size 0.5
        assertTrue(GameCanvas2.collides(0f, 0f, 1f, 2f, 1.5f, 0f, 0.5f));
        // Touching counts: 1 + 0.5 = 1.5 across, and here 2 + 0.5 = 2.5 down at a corner; 1.51 or
        // 2.51 is past the edge.
        assertTrue(GameCanvas2.collides(0f, 0f, 1f, 2f, -1.5f, -2.5f, 0.5f));
        assertFalse(GameCanvas2.collides(0f, 0f, 1f, 2f, 1.51f, 0f, 0.5f));
        assertFalse(GameCanvas2.collides(0f, 0f, 1f, 2f, 0f, -2.51f, 0.5f));

        // The first box's width and height act as half sizes widened by the margin: 100 + 20 + 5 =
        // 125 and 50 + 10 + 5 = 65 hit, 126 misses, and 50 - 10 - 5 = 35 makes 34 miss.
        assertTrue(hitCanvas(100f, 50f, 20f, 10f, 125f, 65f, 5f));
        assertFalse(hitCanvas(100f, 50f, 20f, 10f, 126f, 50f, 5f));
        assertFalse(hitCanvas(100f, 50f, 20f, 10f, 100f, 34f, 5f));
    }

    @Test
    public void splitStringKeepsWhatFollowsEachDelimiterAsOccurrenceCountCounts() throws Exception {
        String ad = "<a href='http://a/click'><img src='http://a/image.png'/></a>";
        assertEquals(4, call("occurrenceCount", new Class<?>[] {String.class, String.class}, ad, "'"));
        // Text before the first delimiter is dropped, so four quotes give four pieces; a trailing
        // delimiter gives an empty last piece, and text with no delimiter gives an empty array.
        assertArrayEquals(new String[] {"http://a/click", "><img src=", "http://a/image.png", "/></a>"},
                splitString(ad, "'"));
        assertArrayEquals(new String[] {"b", ""}, splitString("a--b--", "--"));
        assertArrayEquals(new String[0], splitString("no quotes", "'"));
    }
}
