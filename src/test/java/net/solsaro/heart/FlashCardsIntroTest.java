package net.solsaro.heart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashCardsIntroTest {
    @Test
    public void startsOnTheMenuWithTheButtonsHidden() {
        FlashCardsIntro activity = Robolectric.buildActivity(FlashCardsIntro.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/heart/slide987.html", shadowOf(webView).getLastLoadedUrl());
        for (int id : new int[] {R.id.back, R.id.pause, R.id.next}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
