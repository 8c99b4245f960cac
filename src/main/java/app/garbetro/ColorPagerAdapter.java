/*
 * Backs a view pager with pages added through addPage, keeping titles and fragments in two
 * parallel lists so that one index selects both a page's fragment and its title. It also records
 * the fragment the pager last made primary, which getCurrentFragment returns; that stays null
 * until the pager first sets a primary item.
 */
package app.garbetro;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorPagerAdapter extends FragmentPagerAdapter {
    public ColorPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    List<String> titles = new ArrayList<>();
    List<Fragment> fragments = new ArrayList<>();

    public void addPage(String title, Fragment fragment){
        titles.add(title);
        fragments.add(fragment);
    }
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    private Fragment currentFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast assumes every object the pager passes in is a Fragment, which holds because
        // getItem only hands out fragments from the list.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
