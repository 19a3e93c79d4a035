/*
 * A single test of ProxyActivity opened before the SDK has been set up. Under a plain Application
 * no set-up happens by itself. The test checks that the screen falls back to IdleActivityProxy and
 * closes. It then sets up the SDK and advances the clocks so that the delayed failure report is
 * sent exactly once.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.SdkParams;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The screen host before set-up, in a host without the set-up hook (a plain Application). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyActivityTest {

    @Test
    public void beforeSetUpTheIdleProxyClosesAndTheFailureIsReportedOnceSetUp() throws Exception {
        // Clears SDK state left over from other tests, so the screen really opens without a
        // set-up.
        CoreTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The intent targets InfoFlowActivity, but without a set-up the proxy is IdleActivityProxy
        // and the screen is already finishing after setup().
        ProxyActivity screen = Robolectric.buildActivity(ProxyActivity.class,
                BaseInfoflowActivity.newIntent(app, InfoFlowActivity.class)).setup().get();
        assertTrue(screen.getProxy() instanceof IdleActivityProxy);
        assertTrue(screen.isFinishing());

        // the report waits 10 s for a set-up
        InfoFlowSdk.getInstance(app).setup(new SdkParams());
        // Runs pending background work before the main looper is advanced by the 10 s that the
        // report waits for.
        CoreTestSupport.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly one record starting with "uploadStartFail|3|2" means the report was sent once,
        // not once per attempt.
        assertEquals(1, Wrappers.get(StatisticHelper.class).getRecords().stream().filter(r -> r.startsWith("uploadStartFail|3|2")).count());
    }
}
