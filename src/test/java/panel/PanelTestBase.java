package panel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.repository.ServerTestBase;


import org.junit.Before;
import org.robolectric.Robolectric;

/** A screen with one empty container for a panel, talking to the local resource server. */
public abstract class PanelTestBase extends ServerTestBase {

    protected FragmentActivity activity;
    protected final int containerId = View.generateViewId();

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(containerId);
        activity.setContentView(container, new ViewGroup.LayoutParams(720, 1200));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
