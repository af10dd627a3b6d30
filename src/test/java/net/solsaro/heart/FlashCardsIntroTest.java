/*
 * Robolectric tests drive FlashCardsIntro through a menu page with two links, twelve audio-backed
 * slides shown in a WebView, and the back, pause and next buttons. Each test gets a fresh activity
 * from start, acts through button clicks, WebViewClient link taps, key events or lifecycle calls,
 * and then checks the loaded URL, button visibility and labels, and the shadowed MediaPlayer held
 * in the activity's private mp field. The shared asserts assertOnMenu and assertOnSlide hold the
 * per-page checks, so changes to slide count or labels belong there.
 */
package net.solsaro.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FlashCardsIntroTest {
    /**
     * Prefix of every page URL: the menu is slide987.html and the slides are slide0.html through
     * slide11.html.
     */
    private static final String PAGES = "file:///android_asset/heart/";
    private ActivityController<FlashCardsIntro> controller;
    private FlashCardsIntro activity;
    private WebView webView;

    @Before
    public void start() {
        // The device's part: every clip is playable and lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup runs create, start and resume, so the menu is already loaded when a test begins.
        controller = Robolectric.buildActivity(FlashCardsIntro.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void startsOnTheMenuWithTheButtonsHidden() {
        assertOnMenu();
    }

    @Test
    public void menuLinksStartTheSlidesAndTheMarketSearch() throws Exception {
        List<String> links = menuLinks();
        assertEquals(2, links.size());
        // Index 1 is the market link, which must start a viewing intent yet leave the menu loaded.
        tap(links.get(1));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://search?q="));
        assertOnMenu();

        tap(links.get(0));
        assertOnSlide(0);
        assertEquals("Pause", button(R.id.pause).getText().toString());

        // Tapping the menu's own URL from a slide returns to the menu and hides the buttons.
        tap(PAGES + "slide987.html");
        assertOnMenu();
    }

    @Test
    public void nextAndBackStepThroughTheSlidesAndTheMenu() throws Exception {
        // Back on the menu does nothing.
        button(R.id.back).performClick();
        assertOnMenu();
        for (int slide = 0; slide < 12; slide++) {
            button(R.id.next).performClick();
            assertOnSlide(slide);
        }
        MediaPlayer left = player();
        // Stepping back from slide 11 to 10 must release the old player, which the shadow reports
        // as END.
        button(R.id.back).performClick();
        assertOnSlide(10);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        button(R.id.next).performClick();
        // The second next steps past slide 11 to the menu. A next and then a back from the menu
        // goes to slide 0 and returns.
        button(R.id.next).performClick();
        assertOnMenu();
        button(R.id.next).performClick();
        button(R.id.back).performClick();
        assertOnMenu();
        // Tearing the activity down must release the current player too.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void pauseAndLeavingTheForegroundPauseTheClip() throws Exception {
        button(R.id.next).performClick();
        button(R.id.pause).performClick();
        assertFalse(player().isPlaying());
        assertEquals("Play", button(R.id.pause).getText().toString());
        button(R.id.pause).performClick();
        assertTrue(player().isPlaying());
        assertEquals("Pause", button(R.id.pause).getText().toString());

        // Leaving the foreground acts like the pause button, so the label also becomes Play.
        controller.pause();
        assertFalse(player().isPlaying());
        assertEquals("Play", button(R.id.pause).getText().toString());
    }

    @Test
    public void theEndOfAClipMovesToTheNextSlide() throws Exception {
        button(R.id.next).performClick();
        // The mocked clip lasts 1000 ms, so idling the main looper that long completes it and
        // moves slide 0 on to slide 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertOnSlide(1);
    }

    @Test
    public void backKeyIsConsumedOnlyWhileThePageHasHistory() {
        // With history, the back key steps back inside the WebView. Without history, the activity
        // finishes.
        shadowOf(webView).setCanGoBack(true);
        pressBackKey();
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        pressBackKey();
        assertTrue(activity.isFinishing());
    }

    private void pressBackKey() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private List<String> menuLinks() throws Exception {
        // The \A delimiter makes next() return the whole asset as one token. The hrefs are treated
        // as relative and get the PAGES prefix.
        String menu = new Scanner(activity.getAssets().open("heart/slide987.html")).useDelimiter("\\A").next();
        List<String> links = new ArrayList<>();
        for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(menu); m.find(); ) {
            links.add(PAGES + m.group(1));
        }
        return links;
    }

    private void tap(String url) {
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private MediaPlayer player() throws Exception {
        // Reading the private field mp by reflection ties these tests to that field name.
        Field mp = FlashCardsIntro.class.getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(activity);
    }

    private void assertPage(int slide, int buttonVisibility) {
        assertEquals(PAGES + "slide" + slide + ".html", shadowOf(webView).getLastLoadedUrl());
        for (int id : new int[] {R.id.back, R.id.pause, R.id.next}) {
            assertEquals(buttonVisibility, button(id).getVisibility());
        }
    }

    private void assertOnMenu() {
        assertPage(987, View.INVISIBLE);
    }

    private void assertOnSlide(int slide) throws Exception {
        assertPage(slide, View.VISIBLE);
        // The label counts from one, so slide 0 reads Next (1/12) and slide 11 reads Next (12/12).
        assertEquals("Next (" + (slide + 1) + "/12)", button(R.id.next).getText().toString());
        // Clip ids must run consecutively from R.raw.audio01, so slide 3 plays audio01 + 3.
        assertEquals(R.raw.audio01 + slide, shadowOf(player()).getSourceResId());
        assertTrue(player().isPlaying());
    }
}
