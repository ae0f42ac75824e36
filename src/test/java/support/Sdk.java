package support;

import android.app.Activity;

import com.bilibili.track.api.TrackApi;
import com.obratix.android.ObraTix;
import com.obratix.android.utils.SdkEnvironment;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import standin.SdkServer;

/**
 * What a game does to start the SDK, against the SDK server stand-in.
 */
public final class Sdk {
    public static Activity activity;
    /**
     * The exit listener given at initialize.
     */
    public static Calls exits;

    private Sdk() {
    }

    /**
     * The SDK is built once per process: each test starts before it.
     */
    public static void reset() throws Exception {
        Field instance = ObraTix.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Points the settings at the server and initializes the SDK on a new activity, waiting for its
     * init listener.
     */
    public static ObraTix start(SdkServer server) throws Exception {
        System.setProperty(SdkEnvironment.SERVER_SETTING, server.url());
        System.setProperty(TrackApi.COLLECTOR_SETTING, server.url());
        reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        exits = new Calls();
        Calls init = new Calls();
        ObraTix sdk = ObraTix.initialize(false, activity, "merchant-1", "game-1", "server-1", "channel-1", init, exits);
        if (!"onInit".equals(init.next())) {
            throw new AssertionError("init failed");
        }
        return sdk;
    }
}
