/*
 * Robolectric tests for small pieces the app relies on. They cover the Priority mapping,
 * ToggleController updating only items whose state changes, CameraController's delayed task and
 * deactivation through ActionRunnable, and RecreateOrToastTask. Listeners append to the calls
 * list, so assertions check which callbacks ran and in what order.
 */
package app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.pdf.RecreateOrToastTask;
import app.priority.PriorityMapping;
import app.web.ActionRunnable;
import app.web.ToggleController;

import control.CameraController;

import events.Callbacks;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listeners.Listener;

import model.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import toggles.ToggleItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * JUnit builds a new instance for each test method, so calls starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void priorityMappingRoundTripsAndRejectsUnknownValues() {
        for (Priority priority : Priority.values()) {
            assertEquals(priority, PriorityMapping.fromValue(PriorityMapping.toValue(priority)));
        }
        // HIGHEST maps to 2, and 7 has no Priority, which produces the exact message checked here.
        assertEquals(2, PriorityMapping.toValue(Priority.HIGHEST));
        assertEquals("Unknown Priority for value 7", assertThrows(IllegalArgumentException.class, () -> PriorityMapping.fromValue(7)).getMessage());
        // A null priority is rejected with IllegalStateException, not NullPointerException.
        assertThrows(IllegalStateException.class, () -> PriorityMapping.toValue(null));
    }

    private ToggleItem item(String name, boolean allowed, boolean active) {
        ToggleItem item = new ToggleItem();
        item.allowed = allowed;
        item.active = active;
        item.callbacks = new Callbacks();
        // Each listener records its item's name, so the list shows which items were notified and
        // in what order.
        item.callbacks.target = (Listener) () -> calls.add(name);
        return item;
    }

    @Test
    public void applyEnabledUpdatesOnlyItemsWhoseStateChanged() {
        ToggleController controller = new ToggleController(false);
        ToggleItem idle = item("idle", true, false);
        ToggleItem blocked = item("blocked", false, false);
        ToggleItem on = item("on", true, true);
        controller.items.addAll(Arrays.asList(idle, blocked, on));
        // Enabling notifies only idle (allowed and inactive). blocked is not allowed and stays
        // inactive; on is already active and is not called again.
        controller.applyEnabled(true);
        assertEquals(Arrays.asList("idle"), calls);
        assertTrue(idle.active && on.active && !blocked.active);
        // Disabling notifies idle and on, the two now active, in list order. blocked is never
        // notified, giving idle, idle, on.
        controller.applyEnabled(false);
        assertEquals(Arrays.asList("idle", "idle", "on"), calls);
    }

    @Test
    public void cameraControlPostsItsDeferredTaskOnceAndFailsTheWaiterOnDeactivation() {
        CameraController control = new CameraController();
        Handler main = new Handler(Looper.getMainLooper());
        // host supplies a main-looper handler, so the deferred task is posted there and advancing
        // looper time decides when it runs.
        control.host = () -> main;
        control.pending = true;
        control.delayMillis = 100;
        control.deferred = () -> calls.add("deferred");
        control.errorCallback = error -> calls.add(error.getMessage());
        // Two activations in a row must post the deferred task only once.
        new ActionRunnable(control, true, 2).run();
        new ActionRunnable(control, true, 2).run();
        // At 99 ms nothing has run. One more millisecond reaches the 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(0, calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Deactivating twice fails the waiter only once: calls holds a single error message after
        // "deferred".
        new ActionRunnable(control, false, 2).run();
        new ActionRunnable(control, false, 2).run();
        assertEquals(Arrays.asList("deferred", "The camera control has became inactive."), calls);
        assertFalse(control.active);
    }

    @Test
    public void recreateTaskRecreatesARunningActivityAndLeavesAFinishingOne() {
        Activity running = Robolectric.buildActivity(Activity.class).setup().get();
        // Kind 1 recreates a running activity, and the old instance is destroyed once the looper
        // idles.
        new RecreateOrToastTask(running, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(running.isDestroyed());
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        // A finishing activity is left alone, so it is still not destroyed after idling.
        new RecreateOrToastTask(finishing, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finishing.isDestroyed());
    }
}
