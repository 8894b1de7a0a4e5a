/*
 * Runs the app's start under Robolectric and checks what it leaves behind. The application is
 * reachable as a singleton and exposes its string resources and config JSON. Each built activity
 * is tracked as current, and ProxyManager is installed as the JVM's default ProxySelector. The
 * debug log switches on only for a device whose advertising id appears in the test-device array.
 * TestSupport.reset in tearDown clears the SDK statics that Robolectric would otherwise carry from
 * one test to the next in a single JVM.
 */
package co.calnovik.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Environment;
import android.provider.Settings;

import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.helper.ResourceHelper;
import co.calnovik.game.core.manager.ProxyManager;

import java.io.File;
import java.net.ProxySelector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void applicationStartsFromManifestWithItsResources() throws Exception {
        // Robolectric builds the application from the manifest, so this cast holds only while the
        // manifest names AbrApplication.
        AbrApplication app = (AbrApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AbrApplication.getInstance());
        // The first listed test device id is the same value the log test below writes as the
        // advertising id.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d",
                app.getResources().getStringArray(R.array.test_device_ad_ids)[0]);
        assertEquals("banner-unit", new JSONObject(ResourceHelper.getString(app, "abrConfig")).getString("banner_unit_id"));
        assertFalse(new JSONObject(ResourceHelper.getString(app, "AbrDefaultConfig")).getBoolean("useProxy"));
    }

    @Test
    public void activityIsTrackedAndProxySelectorInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, AbrApplication.getInstance().getCurrentActivity());
        assertSame(ProxyManager.getInstance(), ProxySelector.getDefault());
    }

    @Test
    public void listedTestDeviceWritesDebugLog() throws Exception {
        // Mounted storage, adb on and a listed advertising id are set before the activity starts;
        // the next test keeps adb on but uses an unlisted id.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putString(resolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");

        Robolectric.buildActivity(Activity.class).setup();

        // The log switches on in the background, so the test polls the main looper, for up to ten
        // seconds, until exactly one file appears in the Northwind folder.
        TestSupport.waitFor(LogHelper::isEnabled);
        File logRoot = new File(Environment.getExternalStorageDirectory(), "Northwind");
        TestSupport.waitFor(() -> logRoot.listFiles() != null && logRoot.listFiles().length == 1);
    }

    @Test
    public void unlistedDeviceKeepsDebugLogOff() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putString(resolver, "advertising_id", "another-device");

        Robolectric.buildActivity(Activity.class).setup();

        // The assertion is negative, so there is no condition to poll for; a fixed half-second
        // wait gives background start work time to run.
        Thread.sleep(500);
        assertFalse(LogHelper.isEnabled());
    }
}
