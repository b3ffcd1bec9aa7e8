package SellaNor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J2 with no ad server: add0.jpg shows and Download asks for the store page. */
public class AdScreenOfflineTest {

    @Test
    public void withNoAdServerAdd0ShowsAndDownloadAsksForTheStorePage() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        Phone phone = Phone.startWithoutAdServer();
        // add0.jpg is orange
        phone.assertColour(0xFF8C00, 120, 160);

        // Download is the image at the bottom left
        phone.touch(40, 300);
        Phone.waitFor("the platform request", () -> phone.platformRequests.contains("http://store.ovi.com/content/APP_ID"));
        phone.key(-7);
        assertEquals(2, GameCanvas.state);
    }
}
