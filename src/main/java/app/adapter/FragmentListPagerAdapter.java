/*
 * Serves a caller-built fragment list to the older ViewPager through FragmentStatePagerAdapter.
 * getItem returns the fragment at that index and getCount returns the list size; the list
 * reference is stored, not copied.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = (List<Fragment>) fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
