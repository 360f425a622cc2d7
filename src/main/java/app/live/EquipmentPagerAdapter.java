/*
 * Supplies two fragment pages with fixed titles, avatar box first and mount second, in one of two
 * modes chosen by the constructor. The shop constructor leaves ownedPages false and builds
 * ShoppingFragment pages. The owned constructor sets it to true and builds EquipmentFragment pages
 * for categories 1 and 2.
 */
package app.live;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.velmenia.live.R;
import com.velmenia.live.data.been.EquipmentListDataBean;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class EquipmentPagerAdapter extends FragmentPagerAdapter {

    public int equipmentType;
    public EquipmentListDataBean.ContentBean contentBean;
    public int position;
    public Context context;

    /**
     * In shop mode, contentBean goes only to the page whose category equals equipmentType (1
     * avatar box, 2 mount), and position is passed to both pages.
     */
    public EquipmentPagerAdapter(Context context,FragmentManager fm, boolean isBehindCurrent, EquipmentListDataBean.ContentBean contentBean, int equipmentType, int position) {
        super(fm);
        this.context = context;
        this.contentBean = contentBean;
        this.equipmentType = equipmentType;
        this.position = position;
    }

    /**
     * The user's own equipment instead of the shop: avatar boxes (category 1), then mounts
     * (category 2), each listed in the given mode (0 in use or owned, 1 expired).
     */
    public EquipmentPagerAdapter(Context context, FragmentManager fm, int mode) {
        super(fm);
        this.context = context;
        this.ownedMode = mode;
        this.ownedPages = true;
    }

    public boolean ownedPages;
    public int ownedMode;

    @Override
    public Fragment getItem(int position) {
        if (ownedPages) {
            // Every position other than 0 maps to category 2.
            return EquipmentFragment.newInstance(position == 0 ? 1 : 2, ownedMode);
        }
        switch (position){
            case 0:
                // this.position is the constructor value, not the page index parameter that
                // shadows it.
                return ShoppingFragment.newInstance("Avatar box", equipmentType == 1 ? contentBean : null, this.position);
            case 1:
                return ShoppingFragment.newInstance("Mount", equipmentType == 2 ? contentBean : null, this.position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position){
        switch (position){
            case 0:
                return context.getString(R.string.avatar_box);
            // Any position other than 0 gets the mount title.
            default:
                return context.getString(R.string.mount);
        }
    }

}
