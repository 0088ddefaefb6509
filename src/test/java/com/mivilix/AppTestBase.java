package com.mivilix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivilix.retrofit.APIInterface;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.server.StandInServer;
import com.mivilix.utils.SessionPreferences;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against one backend stand-in for the whole test JVM: the server
 * starts before the first application does, and the native stand-in points ApiClient at it.
 * The server keeps its data between tests, so each test makes its own users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The field is static and checked for null, so the server starts only once per JVM even
        // though @BeforeClass runs for every test class.
        if (server == null) {
            // Port 0 lets the system pick a free port; baseUrl carries the chosen one.
            server = StandInServer.start(0);
            System.setProperty("mivilix.server", server.baseUrl());
        }
    }

    /** FileProvider keeps the roots of the first test's folders; each test has folders of its own. */
    @Before
    public void forgetFileProviderRoots() {
        // sCache is a private static field of FileProvider; clearing it makes the next lookup read
        // this test's folders.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected static APIInterface api() {
        return ApiClient.getApiService();
    }

    /** Registers a user with the server, as the sign-in screen does, and returns its id. */
    protected static String newUser(String name) {
        // System.nanoTime in the address keeps every email distinct on the shared server.
        return api().insertLoginCredential(MyApplication.getData(0), name,
                name + System.nanoTime() + "@example.org", "", "").blockingGet();
    }

    /** Signs a new user in through the session, as LoginActivity leaves it, and returns its id. */
    protected static String signIn(String name) {
        String id = newUser(name);
        SessionPreferences session = new SessionPreferences();
        session.setUserId(id);
        session.setLoggedIn(true);
        return id;
    }

    /**
     * Runs the steps with the app's server calls going to a closed port of this machine, as when
     * the network is down.
     */
    protected static void offline(Runnable steps) {
        // Nothing listens on port 1 here, so calls fail at once rather than waiting for a timeout.
        System.setProperty("mivilix.server", "http://127.0.0.1:1/");
        // Dropping the cached service makes ApiClient build a new one from the changed setting.
        // The finally block does this again, so later steps reach the server.
        ReflectionHelpers.setStaticField(ApiClient.class, "apiService", null);
        try {
            steps.run();
        } finally {
            System.setProperty("mivilix.server", server.baseUrl());
            ReflectionHelpers.setStaticField(ApiClient.class, "apiService", null);
        }
    }

    /** Lets the io threads work and runs the paused main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs main-thread work posted after the condition became true. The assert
        // fails only if the deadline passed first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
