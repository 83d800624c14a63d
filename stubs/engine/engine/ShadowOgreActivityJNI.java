// Stand-in for the native game engine behind OgreActivityJNI (stubs/engine, see README): a Robolectric
// shadow that keeps what the Java side hands it; the entry points not named here keep Robolectric's default.
package engine;

import android.content.res.AssetManager;
import android.view.Surface;

import com.lorvoTor.FindThePresident.OgreActivityJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(OgreActivityJNI.class)
public class ShadowOgreActivityJNI {

    public static AssetManager assets;
    public static boolean created;
    public static final List<String> windows = new ArrayList<>();  // "init w h lang inch", "term"
    public static int frames;
    public static final List<String> touches = new ArrayList<>();   // "down|move|up id count x y"
    public static final List<String> inappData = new ArrayList<>(); // "inapp1 inappc2 inapp3 inapp4 bpl prices"
    public static int inAppAsked;           // what a run asks for, answered once

    @Implementation
    protected static void create(AssetManager manager) {
        assets = manager;
        created = true;
        frames = inAppAsked = 0;
        windows.clear();
        touches.clear();
        inappData.clear();
    }

    @Implementation
    protected static void destroy() {
        created = false;
    }

    @Implementation
    protected static void initWindow(Surface surface, int w, int h, int lang, float deviceInch) {
        windows.add("init " + w + " " + h + " " + lang + " " + deviceInch);
    }

    @Implementation
    protected static void termWindow() {
        windows.add("term");
    }

    @Implementation
    protected static int nativeRender(int isFromGUI, int glsurfaceviewid) {
        frames++;
        return 0;
    }

    @Implementation
    protected static void nativeOnMove(int id, int count, float xi, float yi) {
        touches.add("move " + id + " " + count + " " + xi + " " + yi);
    }

    @Implementation
    protected static void nativeOnDown(int id, int count, float xi, float yi) {
        touches.add("down " + id + " " + count + " " + xi + " " + yi);
    }

    @Implementation
    protected static void nativeOnUp(int id, int count, float xi, float yi) {
        touches.add("up " + id + " " + count + " " + xi + " " + yi);
    }

    @Implementation
    protected static void nativeSetInappData(int inapp1_state, int inappc2_state, int inapp3_state, int inapp4_state, int bpl, String sprices) {
        inappData.add(inapp1_state + " " + inappc2_state + " " + inapp3_state + " " + inapp4_state + " " + bpl + " " + sprices);
    }

    @Implementation
    protected static int nativeGetInAppAsked() {
        int asked = inAppAsked;
        inAppAsked = 0;
        return asked;
    }
}
