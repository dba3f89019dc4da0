package com.jaldanor.inspect;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Tabs as on a device. Robolectric's own shadows give a TabActivity an empty TabHost of their
 * own and keep a host's tabs in a list of theirs, so TabChange's setup() fails and no tab content
 * starts. The shadows here of TabHost and TabSpec implement none of their methods, and that of
 * TabActivity only asks its own LocalActivityManager for the current tab: the framework's
 * TabActivity, TabHost and TabSpec run, with the host from the layout. The framework's
 * LocalActivityManager launches through an ActivityThread that Robolectric doesn't set up, so
 * that one starts each tab's activity with Robolectric's ActivityController (pausing the tab
 * left, resuming one shown again) and hands its window to the host. Unlike on a device, a tab's
 * activity has no parent here: its finish() closes only itself, not the TabActivity.
 * Use: @Config(shadows = {RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class,
 * RealTabs.Manager.class}).
 */
public class RealTabs {
    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
        @RealObject
        private TabActivity real;

        @Implementation
        @Override
        protected android.app.Activity getCurrentActivity() {
            // The current tab is the one held by this TabActivity's LocalActivityManager, which
            // Manager below shadows.
            return real.getLocalActivityManager().getCurrentActivity();
        }
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        /**
         * One controller per tab id, so that returning to a tab resumes the same activity instead
         * of creating another.
         */
        private final Map<String, ActivityController<? extends android.app.Activity>> started = new HashMap<>();
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Pauses the tab being left; nothing is paused on the first start or when the same tab
            // is chosen again.
            if (current != null && !current.equals(id)) {
                started.get(current).pause();
            }
            ActivityController<? extends android.app.Activity> tab = started.get(id);
            if (tab == null) {
                // Each tab's intent must name its activity class in its component.
                Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class);
                // Same order as a launch: create, start, postCreate, resume.
                tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, tab);
            } else if (!id.equals(current)) {
                tab.resume();
            }
            current = id;
            return tab.get().getWindow();
        }

        @Implementation
        protected android.app.Activity getCurrentActivity() {
            // Null before any tab has started.
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected android.app.Activity getActivity(String id) {
            // Null for an id that has never been started.
            return started.containsKey(id) ? started.get(id).get() : null;
        }
    }
}
