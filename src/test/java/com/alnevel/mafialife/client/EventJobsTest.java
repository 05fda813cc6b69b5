/*
 * Checks the log line that each event job leaves under the AppsFlyerLib or AppEventsLogger tag,
 * for each activity that GameSideTest starts: game() sends the JSON message and logs() reads the
 * tag's lines back in order.
 */
package com.alnevel.mafialife.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The AppsFlyer and Facebook event jobs, as their stand-ins log them. */
public class EventJobsTest extends GameSideTest {
    public EventJobsTest(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Test
    public void afRecordLogsAnEventWithItsOneParameter() {
        game("afRecord", "{\"name\":\"level\",\"param\":\"lv\",\"val\":\"\"}");
        game("afRecord", "level 3");
        game("afRecord", "{\"name\":\"level\",\"param\":\"lv\",\"val\":\"3\"}");
        // Only the third call logs a line, so an empty val and a message that is not JSON leave
        // nothing; param and val end up as a one-key JSON object after the event name.
        assertEquals(Collections.singletonList("level {\"lv\":\"3\"}"), logs(AppsFlyerLib.TAG));
    }

    @Test
    public void fbRecordLogsAPayAsAddedToCartAndOtherNamesAsThemselves() {
        game("fbRecord", "{\"name\":\"pay\",\"sku_id\":\"gem\",\"price\":\"4.99\"}");
        game("fbRecord", "{\"name\":\"tutorial\",\"sku_id\":\"step\",\"price\":\"2\"}");
        game("fbRecord", "{\"name\":\"tutorial\",\"sku_id\":\"\",\"price\":\"2\"}");
        // Entry 0 is the activateApp line from the resume in setup. A pay becomes
        // fb_mobile_add_to_cart with the price as value and USD. Another name logs 0.0 with the
        // price under fb_content and the sku_id under fb_content_type. The empty sku_id call adds
        // nothing, hence three lines.
        assertEquals(Arrays.asList(
                "fb_mobile_add_to_cart 4.99 {\"fb_content\":\"gem\",\"fb_content_type\":\"product\",\"fb_currency\":\"USD\"}",
                "tutorial 0.0 {\"fb_content\":\"2\",\"fb_content_type\":\"step\"}"),
                logs(AppEventsLogger.TAG).subList(1, 3));
        assertEquals(3, logs(AppEventsLogger.TAG).size());
    }

    @Test
    public void afPayLogsThePurchaseWithItsRevenueAsANumber() {
        game("afPay", "{\"name\":\"af_purchase\",\"sku_id\":\"gem\",\"price\":\"4.99\"}");
        // af_revenue is written as the number 4.99, while af_price stays a string.
        assertEquals(Collections.singletonList("af_purchase {\"af_content_id\":\"gem\",\"af_currency\":\"USD\","
                + "\"af_price\":\"4.99\",\"af_revenue\":4.99}"), logs(AppsFlyerLib.TAG));
    }

    @Test
    public void everyResumeActivatesTheApp() {
        // setup() already resumed once, so one more resume gives two activateApp lines.
        controller.pause().resume();
        String activation = "activateApp " + activity.getPackageName();
        assertEquals(Arrays.asList(activation, activation), logs(AppEventsLogger.TAG));
    }
}
