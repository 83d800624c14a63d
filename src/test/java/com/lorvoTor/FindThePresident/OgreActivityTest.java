/*
 * Drives the whole OgreActivity under Robolectric, with ShadowOgreActivityJNI recording each
 * native call as text. launch runs the activity through onResume, and the shadow's create clears
 * what the previous test recorded. TestStore is emptied after each test, because held purchases
 * are static. Touches, ticks of the 100 ms poll and lifecycle steps are then checked against the
 * recorded calls.
 */
package com.lorvoTor.FindThePresident;

import static engine.ShadowOgreActivityJNI.frames;
import static engine.ShadowOgreActivityJNI.inappData;
import static engine.ShadowOgreActivityJNI.touches;
import static engine.ShadowOgreActivityJNI.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.billingclient.api.TestStore;

import engine.ShadowOgreActivityJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OgreActivityTest {

    private static final String NO_ADS = "com.lorvotor.findthepresident.inapp_no_ads";
    private static final String PRICES = "$0.99|$1.99|";

    private ActivityController<OgreActivity> controller;
    private OgreActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(OgreActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void emptyStore() {
        TestStore.empty();
    }

    /**
     * Advances the main looper by one poll period, so mInappUpdate runs once.
     */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Pairs in xy become pointers, with ids 0, 1 and so on in order. For example, (10, 20, 30, 40)
     * gives pointer 0 at (10, 20) and pointer 1 at (30, 40).
     */
    private void touch(int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Each touch hands the engine the current in-app data, so one tap reads back the latest state
     * the view holds.
     */
    private String engineInapp() {
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        return inappData.get(inappData.size() - 1);
    }

    @Test
    public void startCreatesTheEngineShowsTheViewAndHandsItThePrices() {
        assertTrue(ShadowOgreActivityJNI.created);
        assertSame(activity.getResources().getAssets(), ShadowOgreActivityJNI.assets);
        assertSame(activity.mGLView, shadowOf(activity).getContentView());
        assertEquals(PRICES, activity.mGLView.sPriceList);
    }

    @Test
    @Config(qualifiers = "fr")
    public void renderMakesTheWindowOnceAndFramesUntilPaused() {
        // The surface callbacks are called by hand here, on the test thread, with null GL
        // arguments.
        MyRenderer renderer = activity.mGLView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        // A second change with the same Surface must not make a second window.
        renderer.onSurfaceChanged(null, 320, 470);
        assertEquals(1, windows.size());
        assertTrue(windows.get(0), windows.get(0).startsWith("init 320 470 1 3.55"));   // 2 by 2.94 inches

        renderer.onDrawFrame(null);
        controller.pause();
        // Skipped while paused, so the three draw calls count two frames.
        renderer.onDrawFrame(null);
        controller.resume();
        renderer.onDrawFrame(null);
        assertEquals(2, frames);

        // A fresh Surface stands in for a replaced one. It differs from the holder's Surface,
        // which forces a term and then the same init again.
        activity.mGLView.lastSurface = new Surface(new SurfaceTexture(0));
        renderer.onSurfaceChanged(null, 320, 470);
        assertSame(activity.mGLView.getHolder().getSurface(), activity.mGLView.lastSurface);
        assertEquals("term", windows.get(1));
        assertEquals(windows.get(0), windows.get(2));
    }

    @Test
    public void touchesReachTheEnginePerPointerWithTheInappStates() {
        // The engine's y runs from the bottom of a 470-pixel-high display, so y 20 arrives as 450.
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // Pointer index 1 goes down. Only that pointer is reported, with a count of 2.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41);
        touch(MotionEvent.ACTION_UP, 11, 21);

        assertEquals(List.of("down 0 1 10.0 450.0",
                "down 1 2 30.0 430.0",       // only the finger that went down or up
                "move 0 2 11.0 449.0", "move 1 2 31.0 429.0",
                "up 1 2 31.0 429.0",
                "up 0 1 11.0 449.0"), touches);
        // Each of the five touches hands over the in-app data once.
        assertEquals(5, inappData.size());
        assertEquals("-1 0 -1 -1 1 " + PRICES, inappData.get(4));
    }

    @Test
    public void buyingWhatTheEngineAsksForFollowsTheStore() {
        ShadowOgreActivityJNI.inAppAsked = 1;      // the unpaid store cancels
        tick();
        // With no purchase held, the stub's flow ends as cancelled, so no_ads stays -1.
        assertEquals(-1, activity.mBillingManager.inapp1_state);

        TestStore.hold(NO_ADS, true);
        ShadowOgreActivityJNI.inAppAsked = 1;      // already owned
        tick();
        assertEquals(1, activity.mBillingManager.inapp1_state);

        TestStore.hold("com.lorvotor.findthepresident.inapp_donald", true);
        ShadowOgreActivityJNI.inAppAsked = 3;      // not loaded: no flow
        tick();
        assertEquals(-1, activity.mBillingManager.inapp3_state);
        // no_ads owned (1), no tokens (0), donald still -1 because no flow was started for it.
        assertEquals("1 0 -1 -1 1 " + PRICES, engineInapp());
    }

    @Test
    public void deliveredPurchasesReachTheEngineAndTokensOnlyOnce() {
        TestStore.deliver(activity.mBillingManager, NO_ADS, "com.lorvotor.findthepresident.inapp_10tokens");
        tick();
        // The first tick hands the engine the tokens delivered with no_ads.
        assertEquals("1 1 -1 -1 1 " + PRICES, engineInapp());
        tick();
        // No new delivery arrives, so the second read shows 0 tokens.
        assertEquals("1 0 -1 -1 1 " + PRICES, engineInapp());
    }

    @Test
    public void resumingReconnectsAfterTheServiceDropped() {
        // Marks the service as dropped and clears the prices, as after a lost connection.
        activity.mBillingManager.mRestartservice = 1;
        activity.mBillingManager.listprice = "";
        controller.pause().resume();
        // Resume's check must reconnect, reset the flag and reload the prices.
        assertEquals(0, activity.mBillingManager.mRestartservice);
        assertEquals(PRICES, activity.mBillingManager.getPriceList());
    }

    @Test
    public void destroyingEndsTheEngine() {
        controller.pause().stop().destroy();
        assertFalse(ShadowOgreActivityJNI.created);
    }
}
