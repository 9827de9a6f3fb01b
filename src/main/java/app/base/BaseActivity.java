/*
 * Base for activities. onCreate sets the layout from getLayoutId and configures the status bar. It
 * then calls the initViews, initParams, initData and initObservers hooks in that order, each empty
 * by default. findCachedView memoizes view lookups in viewCache for the activity's lifetime.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import app.attrs.ViewIds;
import com.gyf.immersionbar.ImmersionBar;
import com.kuxin.puzzle.R;

import compat.CompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseActivity extends CompatActivity {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public BaseActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initStatusBar looks up the title bar view in it.
        setContentView(getLayoutId());
        initStatusBar();
        initViews();
        initParams();
        initData();
        initObservers();
    }

    public abstract int getLayoutId();

    public void initViews(){};

    public void initData(){};

    public void initParams(){};

    public void initObservers(){};

    // Looks a view up by id and keeps found views for later calls.
    public View findCachedView(int id){
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Only found views are cached, so a missing id queries the view hierarchy again on every
        // call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    public final void initStatusBar(){
        ImmersionBar immersionBar = ImmersionBar.with(this, false);
        // The view found by ViewIds.titleBar is handed to ImmersionBar as the title bar. Dark
        // status-bar text and the navigationBar color are set before init() applies them.
        immersionBar.titleBar(findCachedView(ViewIds.titleBar));
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarColor(R.color.navigationBar);
        immersionBar.init();
    }
}
