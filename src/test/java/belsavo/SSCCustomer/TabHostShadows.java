/*
 * Registers shadows for ActivityGroup, TabActivity, TabHost and TabSpec that declare no
 * @Implementation methods, so the framework's own code runs for them. LocalActivityManager is the
 * one class actually replaced. startActivity creates each tab's activity once per tab id,
 * remembers which one is current, and returns its window for TabHost to show. getCurrentActivity
 * reads that remembered id.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fixes: Robolectric's own shadows fake tabs. These let the real TabActivity, TabHost and
 * TabSpec code run, and start each tab's activity with Robolectric, as LocalActivityManager would.
 */
public class TabHostShadows {

    /**
     * Extending ShadowActivity keeps Robolectric's activity behaviour. RealTabActivity extends
     * this class because TabActivity is an ActivityGroup.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * Tab id to the controller of the activity created for that tab.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Only the first request for an id builds the activity, taking its class from the
            // intent's component and moving it through create, start, postCreate and resume. A
            // later request for the same id reuses that activity and ignores the new intent.
            if (!started.containsKey(id)) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                started.put(id, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume());
            }
            current = id;
            return started.get(id).get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null until a tab has been started.
            return current == null ? null : started.get(current).get();
        }
    }
}
