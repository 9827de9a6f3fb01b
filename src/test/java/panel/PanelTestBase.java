/*
 * Gives each panel test a resumed activity with one sized container, and a way to place a host
 * fragment there with the panel under test as its child. Tests call add once, then drive the panel
 * and call idle to flush main-looper work; a host subclass receives the panel's callbacks.
 */
package panel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.repository.ServerTestBase;


import org.junit.Before;
import org.robolectric.Robolectric;

/** A screen with one empty container for a panel, talking to the local resource server. */
public abstract class PanelTestBase extends ServerTestBase {

    protected FragmentActivity activity;
    /**
     * Generated per test instance, so each test's activity has its own container id.
     */
    protected final int containerId = View.generateViewId();

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(containerId);
        // A fixed 720 x 1200 size gives lists and bars real dimensions under Robolectric.
        activity.setContentView(container, new ViewGroup.LayoutParams(720, 1200));
        idle();
    }

    /** The container of a PanelHost, where the panel under test goes. */
    public static final int PANEL = View.generateViewId();

    /** A parent panel with one container (PANEL) for the panel under test; tests hear its callbacks in a subclass. */
    public static class PanelHost extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(PANEL);
            return frame;
        }
    }

    /** Puts the host on the screen and the panel in the host. */
    protected <T extends PanelHost> T add(T host, Fragment panel) {
        // Committed now so the host's view, and with it the PANEL frame, exists before the child
        // transaction below names it.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, host).commitNow();
        host.getChildFragmentManager().beginTransaction().add(PANEL, panel).commitNow();
        return host;
    }

    protected static void idle() {
        // Runs all tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
