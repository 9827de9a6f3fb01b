/*
 * Base for fragments. onCreateView inflates getLayoutId into rootView and records the hosting
 * activity as ctx. onViewCreated then calls initParams, initListeners, initViews and initData in
 * that order. onDestroyView empties viewCache, while rootView stays for the next onCreateView.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View rootView;

    public BaseFragment() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // This runs on every view creation, so ctx is null until the first onCreateView and then
        // refers to the activity.
        setCtx(requireActivity());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied when the view is torn down, so entries from the old view are not
        // reused.
        clearCache();
    }

    public void clearCache(){
        viewCache.clear();
    }

    public abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initParams();
        initListeners();
        initViews();
        initData();
    }

    public void initViews(){};

    public void initData(){};

    public void initParams(){};

    public void initListeners(){};

    public void initObservers(){};

    public Context ctx;

    public final void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public final Context getCtx() {
        return ctx;
    }
}
