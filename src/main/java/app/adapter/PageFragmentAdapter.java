package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class PageFragmentAdapter extends FragmentStateAdapter {

    public final Fragment fragment;
    public final List<Fragment> pages;

    /**
     * pages is the caller's list, not a copy. createFragment fails at any position past its end.
     */
    public PageFragmentAdapter(Fragment fragment, List<? extends Fragment> pages) {
        super(fragment);
        this.fragment = fragment;
        this.pages = (List<Fragment>) pages;
    }

    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

}
