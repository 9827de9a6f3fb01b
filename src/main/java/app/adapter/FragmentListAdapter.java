/*
 * Serves a caller-built list of fragments to ViewPager2. Page i is the fragment at index i of that
 * same list, with no new instance created, and the page count is the list size.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentStateAdapter {

    public final List<Fragment> fragments;

    public FragmentListAdapter(Fragment fragment, List<? extends Fragment> fragments) {
        super(fragment);
        this.fragments = (List<Fragment>) fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
