package ru.allavia.magnetology;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Like the system, startService keeps a copy of the intent, so a reused intent's later extras don't change it. */
@Implements(className = "android.app.ContextImpl")
public class CopyingContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
