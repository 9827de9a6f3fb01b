/*
 * Puts three seek bars on a panel and passes all their touch events to one Listener, with a type
 * that says which bar moved. The Builder stores the listener and container id and adds a new
 * fragment. initListeners then gives each bar its own change listener through bind, which captures
 * that bar's type.
 */
package border;

import androidx.fragment.app.FragmentManager;

import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.base.BaseFragment;

/**
 * The layout editor's border panel: three seek bars for the outer border, the inner border and
 * the corner radius, each reporting to the listener with its type.
 */
public final class BorderFragment extends BaseFragment {

    /**
     * Each method carries the SeekbarType, so one implementation can tell the three bars apart.
     */
    public interface Listener {
        void onStartTrackingTouch(IndicatorSeekBar seekBar, Seekbar.SeekbarType seekbarType);

        void onSeeking(SeekParams seekParams, Seekbar.SeekbarType seekbarType);

        void onStopTrackingTouch(IndicatorSeekBar seekBar, Seekbar.SeekbarType seekbarType);
    }

    public static final class Seekbar {
        public enum SeekbarType {
            OuterBorder, InnerBorder, Radius
        }
    }

    /**
     * Set by the Builder; while it is null, seek events are dropped.
     */
    public Listener listener;

    public static final class Builder {
        public Listener listener;
        public int containerId;

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /** Adds the panel into the container and returns it. */
        public BorderFragment show(FragmentManager fragmentManager) {
            BorderFragment fragment = new BorderFragment();
            fragment.listener = listener;
            fragmentManager.beginTransaction().add(containerId, fragment).commit();
            return fragment;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_border;
    }

    @Override
    public void initListeners() {
        bind(R.id.seekbarOuterBorder, Seekbar.SeekbarType.OuterBorder);
        bind(R.id.seekbarInnerBorder, Seekbar.SeekbarType.InnerBorder);
        bind(R.id.seekbarRadius, Seekbar.SeekbarType.Radius);
    }

    /**
     * One helper serves all three bars: the anonymous listener keeps the type, so an event from
     * the radius bar reports Radius.
     */
    private void bind(int id, Seekbar.SeekbarType type) {
        IndicatorSeekBar seekBar = rootView.findViewById(id);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The listener is read at each event, so one set after binding still receives
                // later events.
                if (listener != null) {
                    listener.onSeeking(seekParams, type);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar, type);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar, type);
                }
            }
        });
    }
}
