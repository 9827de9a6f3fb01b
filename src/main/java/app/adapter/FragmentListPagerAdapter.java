package app.adapter;

import androidx.fragment.app.Fragment;

import java.util.List;

public final class FragmentListPagerAdapter extends androidx.fragment.app.s_2 {

    public final List<Fragment> fragments;

    /**
     * Holds the caller's list, not a copy. The count and positions follow that list as it changes.
     */
    public FragmentListPagerAdapter(androidx.fragment.app.n_2 fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = (List<Fragment>) fragments;
    }

    @Override
    public int d() {
        return fragments.size();
    }

    @Override
    public Fragment s(int position) {
        return fragments.get(position);
    }

}
