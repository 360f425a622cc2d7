package live;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The pages of the wallet history screen; a subclass hears which page fragment became current. */
public abstract class HistoryPagerAdapter extends FragmentPagerAdapter {

    public HistoryPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        setPrimaryItem((Fragment) object, position);
    }

    public abstract void setPrimaryItem(Fragment fragment, int position);
}
