/*
 * Drives MgWebview on a Robolectric activity and reads the outcome through ShadowWebView: loading
 * URLs with custom headers, loading HTML, running JS, the AndroidNative bridge that calls native
 * callbacks, layout and size changes, visibility, the close button, and teardown. setUp places a
 * 300x200 view at x 10 inside the activity content and records each onClose call in events, so the
 * tests can count how often it closes.
 */
package com.mg.usercentersdk.assi.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MgWebviewTest {
    /**
     * Each test gets a fresh MgWebview from setUp, together with its inner WebView and that view's
     * shadow.
     */
    MgWebview mg;
    WebView wv;
    ShadowWebView sw;
    /**
     * The listener below adds "close" to this list on each onClose, and the layout test checks the
     * count.
     */
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mg = new MgWebview();
        mg.setCurrentActivity(activity);
        // The position and size given here, x 10 with width 300 and height 200, are what the
        // layout test reads back from the container.
        mg.Init(10, 20, 300, 200, 1f, 1f, false);
        mg.setParent((ViewGroup) activity.findViewById(android.R.id.content));
        mg.setListener(new MgWebview.IListener() {
            public void onBeginLoad(String url) { }
            public void onLoaded(String url) { }
            public void onClose() { events.add("close"); }
            public boolean onGoback() { return false; }
        });
        wv = mg.getWebview();
        sw = shadowOf(wv);
    }

    @Test
    public void loadsPagesWithCustomHeadersAndRunsJs() {
        mg.LoadURL("https://page.example/a");
        assertEquals("https://page.example/a", sw.getLastLoadedUrl());
        // When no custom header is set, the plain load is used, so the shadow records no header
        // map.
        assertNull(sw.getLastAdditionalHttpHeaders());

        mg.AddCustomHeader("appkey", "k1");
        mg.AddCustomHeader("lang", "zh");
        // Removing a header by name leaves only appkey, and the next load sends exactly that one
        // header.
        mg.RemoveCustomHeader("lang");
        mg.LoadURL("https://page.example/b");
        assertEquals("https://page.example/b", sw.getLastLoadedUrl());
        assertEquals("k1", sw.getLastAdditionalHttpHeaders().get("appkey"));
        assertEquals(1, sw.getLastAdditionalHttpHeaders().size());
        mg.ClearCustomHeader();
        // Clearing removes all headers, so reading one afterwards gives null.
        assertNull(mg.GetCustomHeaderValue("appkey"));

        mg.LoadHTML("<p>hi</p>", "https://base.example/");
        assertEquals("<p>hi</p>", sw.getLastLoadDataWithBaseURL().data);
        assertEquals("https://base.example/", sw.getLastLoadDataWithBaseURL().baseUrl);

        // A null result callback is accepted, and the script is still passed on to the WebView.
        mg.EvaluateJS("document.title", null);
        assertEquals("document.title", sw.getLastEvaluatedJavascript());

    }

    @Test
    public void pageCallsNativeThroughAndroidNativeBridge() {
        final List<String> got = new ArrayList<>();
        String id = mg.registerJsNativeCallBack(new MgWebview.IJsNativeCallBack() {
            String cbId;
            public String getName() { return "pay"; }
            public String getID() { return cbId; }
            public void setID(String ID) { cbId = ID; }
            public void onCallInJs(String... params) { got.addAll(Arrays.asList(params)); }
        });
        // Registration returns a generated ID that starts with the callback's name after a fixed
        // prefix, and the page uses this ID to reach the callback.
        assertTrue(id.startsWith("nativeCallBack_pay_"));
        // Registering a callback also installs the MgWebview itself as the JS interface under the
        // reserved bridge name.
        assertSame(mg, sw.getJavascriptInterface(MgWebview.ANDROID_NATIVE_NAME));

        // the code a page runs, with its argument expressions a and b evaluated to "1" and "2"
        String js = MgWebview.genCodeJsNativeCallback(id, "a", "b");
        // The generated code splices each argument expression into a JSON string through JS
        // concatenation, so the page evaluates a and b before it calls the bridge.
        assertEquals("AndroidNative.call(\"{'nativeCallBackID':'" + id + "','params':['\"+a+\"','\"+b+\"']}\");\n", js);
        mg.call("{'nativeCallBackID':'" + id + "','params':['1','2']}");
        // Bridge calls are delivered through the main looper, so the looper has to run before the
        // callback has received anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1", "2"), got);

        // unity: links take the same way; unknown ids and bad json are dropped
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "unity:{'nativeCallBackID':'" + id + "','params':['3']}"));
        mg.call("{'nativeCallBackID':'none','params':['4']}");
        mg.call("not json");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown ID and a body that is not JSON are ignored without throwing, so only "3" was
        // added.
        assertEquals(Arrays.asList("1", "2", "3"), got);
        // numbers and booleans come as their text
        mg.call("{'nativeCallBackID':'" + id + "','params':[5,true]}");
        shadowOf(Looper.getMainLooper()).idle();
        // Non-string params arrive as their text form, so 5 and true become "5" and "true".
        assertEquals(Arrays.asList("1", "2", "3", "5", "true"), got);

        try {
            // Adding another interface under the bridge name throws, which keeps the callback path
            // from being replaced.
            mg.addJavascriptInterface(new Object(), MgWebview.ANDROID_NATIVE_NAME);
            fail("the bridge name is reserved");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void layoutResizeVisibilityAndCloseButton() {
        MgWebviewCustomView root = mg.getWebviewRoot();
        // The container holds the WebView, and its layout params carry the size given to Init.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) root.mgWebviewContainer.getLayoutParams();
        assertEquals(300, p.width);
        assertEquals(200, p.height);
        assertEquals(10f, root.mgWebviewContainer.getX(), 0f);
        mg.resize(120, 80);
        assertEquals(120, root.mgWebviewContainer.getLayoutParams().width);
        assertEquals(80, root.mgWebviewContainer.getLayoutParams().height);
        // Full screen sets the width to -1, the value of MATCH_PARENT.
        mg.resizeFullScreen();
        assertEquals(-1, root.mgWebviewContainer.getLayoutParams().width);

        // The close button stays hidden until it is asked for.
        assertEquals(View.GONE, root.closeBtn.getVisibility());
        mg.SetIsNeedCloseButton(true);
        assertEquals(View.VISIBLE, root.closeBtn.getVisibility());
        mg.SetVisibility(false);
        mg.SetVisibility(false);  // already hidden: no second close
        // Hiding the root also hides the close button.
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.GONE, root.closeBtn.getVisibility());
        mg.SetVisibility(true);
        assertEquals(View.VISIBLE, root.getVisibility());
        // Showing the root again brings back the close button, because it was asked for earlier.
        assertEquals(View.VISIBLE, root.closeBtn.getVisibility());

        // A click on close blanks the page, hides the root and fires onClose, which gives the
        // second entry in events; the first came from the first SetVisibility(false).
        root.closeBtn.performClick();
        assertEquals("about:blank", sw.getLastLoadedUrl());
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(Arrays.asList("close", "close"), events);

        // Destroy drops the WebView and removes it from the container, while Dispose then empties
        // the root view as well.
        mg.Destroy();
        assertNull(mg.getWebview());
        assertEquals(0, root.mgWebviewContainer.getChildCount());
        mg.Dispose();
        assertEquals(0, root.getChildCount());
    }
}
