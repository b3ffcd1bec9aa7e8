package SellaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J2: the ad screen after the intro, with the ad server stand-in running. */
public class AdScreenTest {

    @Test
    public void theServedAdShowsDownloadRequestsItsClickLinkAndSkipGoesToTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        String adLink = (String) Phone.field(phone.canvas, "adLink");
        String adImageUrl = (String) Phone.field(phone.canvas, "adImageUrl");
        assertTrue(adLink, adLink.startsWith(Phone.AD_PREFIX + "delivery/"));
        assertTrue(adImageUrl, adImageUrl.startsWith(Phone.AD_PREFIX + "images/"));
        // the stand-in's green image in the middle, not the orange add0.jpg
        phone.assertColour(0x00C85A, 120, 160);

        phone.key(-6);
        Phone.waitFor("the platform request", () -> phone.platformRequests.contains(adLink));

        // Skip is the image at the bottom right
        phone.touch(200, 300);
        assertEquals(2, GameCanvas.state);
    }
}
