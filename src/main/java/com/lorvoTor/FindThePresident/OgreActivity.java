/*
 * Hosts the game. onCreate measures the screen, sets the language (1 for French, else 0) and the
 * diagonal in inches, builds the GL view and the BillingManager, then starts a main-thread poll
 * every 100 ms. The poll copies billing state to the view and passes the engine's purchase
 * requests to the store. Pause and resume are forwarded to the view, and resume also checks the
 * billing connection. onDestroy stops the poll before destroying the engine.
 */
package com.lorvoTor.FindThePresident;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.Locale;

public class OgreActivity extends Activity {

    MyGLSurfaceView mGLView = null;
    BillingManager  mBillingManager = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // every 100 ms: in-app states and prices to the view, and the in-app the engine asks for to the store
    private final Runnable mInappUpdate = new Runnable() {
        @Override
        public void run() {
            mGLView.valueinapp1 = mBillingManager.inapp1_state;
            mGLView.valueinapp3 = mBillingManager.inapp3_state;
            mGLView.valueinapp4 = mBillingManager.inapp4_state;
            mGLView.sPriceList = mBillingManager.getPriceList();
            // The consumable state is one-shot: it is cleared in billing as it is handed to the
            // view, so one delivery reaches the view once.
            if( mBillingManager.inappc2_state == 1 ) {
                mBillingManager.inappc2_state = 0;
                mGLView.valueinappc2 = 1;
            }

            // Codes 1 to 4 pick a product. Any other value, 0 included, starts no purchase flow.
            switch( OgreActivityJNI.nativeGetInAppAsked() ) {
                case 1: mBillingManager.startPurchaseFlow(mBillingManager.details_inapp1); break;
                case 2: mBillingManager.startPurchaseFlow(mBillingManager.details_inappc2); break;
                case 3: mBillingManager.startPurchaseFlow(mBillingManager.details_inapp3); break;
                case 4: mBillingManager.startPurchaseFlow(mBillingManager.details_inapp4); break;
            }

            // The task reposts itself to keep the loop running, and only removeCallbacks in
            // onDestroy ends it.
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int language = Locale.getDefault().getLanguage().equals("fr") ? 1 : 0;
        // Diagonal from width and height in inches. For example, 320 by 470 pixels at 160 dpi
        // gives 2 by 2.9375 inches, and hypot gives about 3.55.
        float deviceinch = (float) Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);

        mGLView = new MyGLSurfaceView(this, metrics.widthPixels, metrics.heightPixels, language, deviceinch);
        setContentView(mGLView);
        mGLView.myinit();

        mBillingManager = new BillingManager(this);
        // Posted rather than run here, so the first update runs on the main looper after onCreate
        // returns, once both fields are set.
        mHandler.post(mInappUpdate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        mBillingManager.checkServiceConnection();
    }

    @Override
    protected void onDestroy() {
        // The poll is removed first so that no later run calls the engine after it has been
        // destroyed.
        mHandler.removeCallbacks(mInappUpdate);
        OgreActivityJNI.destroy();
        super.onDestroy();
    }
}
