package com.lansatra.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter che ricorda le pagine create, così getItemAt le restituisce.
 * Dopo un ripristino dello stato le pagine ricreate dal FragmentManager vengono ritrovate
 * tramite le chiavi salvate in saveState.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private static final String KEY_PAGE = "page:";

    private final FragmentManager mFm;
    private final SparseArray<Fragment> mPages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    /** Crea la pagina della posizione data; chiamata solo quando la pagina non esiste ancora. */
    protected abstract Fragment createItem(int position);

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            mPages.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** La pagina già creata in quella posizione, o null se non è ancora stata creata. */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    @Override
    public Parcelable saveState() {
        Bundle state = (Bundle) super.saveState();
        if (state == null) {
            state = new Bundle();
        }
        for (int i = 0; i < mPages.size(); i++) {
            Fragment f = mPages.valueAt(i);
            if (f != null && f.isAdded()) {
                mFm.putFragment(state, KEY_PAGE + mPages.keyAt(i), f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        mPages.clear();
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_PAGE)) {
                Fragment f = mFm.getFragment(bundle, key);
                if (f != null) {
                    mPages.put(Integer.parseInt(key.substring(KEY_PAGE.length())), f);
                }
            }
        }
    }
}
