package ru.allavia.magnetology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ru.allavia.magnetology.data.DailyValuesStore;
import ru.allavia.magnetology.services.ActionService;

/** The host's part that Robolectric leaves out: runs the services the app started, then idles the main looper. */
public final class AppHost {

    private AppHost() {
    }

    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(ActionService.class, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** DailyValuesStore keeps the first context it is given, and each test has a new application. */
    public static void forgetStores() throws Exception {
        Field instance = DailyValuesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
