/*
 * Feeds ViewPager2 one sticker list page per brand, in tabList order, and builds each page from
 * that brand's id; the page count is tabList.size().
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;

import sticker.StickerListFragment;

import java.util.List;

public final class BrandPagerAdapter extends FragmentStateAdapter {

    public final Fragment fragment;
    public final List<StickerBrandListDto.Brand> tabList;

    public BrandPagerAdapter(Fragment fragment, List<StickerBrandListDto.Brand> tabList) {
        super(fragment);
        this.fragment = fragment;
        this.tabList = tabList;
    }

    /**
     * Builds a new StickerListFragment for the brand at this position on every call.
     */
    @Override
    public Fragment createFragment(int position) {
        return StickerListFragment.Companion.newInstance(tabList.get(position).getBrandId());
    }

    @Override
    public int getItemCount() {
        // tabList is the caller's list, so its size at call time decides how many pages exist.
        return tabList.size();
    }

}
