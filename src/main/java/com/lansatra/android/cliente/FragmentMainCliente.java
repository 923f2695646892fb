/*
 * Hosts the customer screen: a ViewPager with sliding tabs over two child pages, cards at position
 * 0 and promos at 1, plus a floating action button that opens the scan screen. The tab count comes
 * from newInstance through a static field, and NavigationAdapter builds the titles and creates
 * each page with no data. On each page change the old page gets onPauseFragment and the new one
 * onResumeFragment. This lets the children refresh their lists and drive the FAB back through the
 * activity. The FAB shows only on page 0, and only after mostra_FAB has recorded a non-null card
 * list in fab_attivo.
 */
package com.lansatra.android.cliente;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lansatra.android.CacheFragmentStatePagerAdapter;
import com.lansatra.android.R;
import com.lansatra.android.SlidingTabLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FragmentMainCliente extends Fragment {
    public static final String FRAGMENT_TAG = "fragment_main_cliente";

    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;

    public FloatingActionButton FAB;

    /**
     * Static, written by newInstance and read when onCreateView builds the adapter; the last value
     * set applies to every instance.
     */
    private static int NUM_TABS;

    private Context ctx;

    /**
     * currentPage is the page last selected and is the one paused on the next change. Position is
     * the newly selected page and gates the FAB.
     */
    private int currentPage = 0;
    private int Position = 0;

    private boolean devo_muovere_tab = false;

    /**
     * Set by mostra_FAB and cleared by nascondi_FAB. It remembers whether the card list had data,
     * so the FAB can be restored on returning to page 0.
     */
    private boolean fab_attivo;

    /**
     * The pager listener and onResume call these hooks by casting to FragmentCardCliente and
     * FragmentPromoCliente, not through this interface.
     */
    public interface FragmentLifecycle {

        public void onPauseFragment();

        public void onResumeFragment();
    }

    public static FragmentMainCliente newInstance(int num_tabs){
        FragmentMainCliente fragment = new FragmentMainCliente();

        NUM_TABS = num_tabs;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_negozio, container, false);

        ctx = this.getActivity();

        FAB = (FloatingActionButton) view.findViewById(R.id.FAB);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityCliente)getActivity()).show_fragment_scan();
            }
        });

        // Pages go in the child fragment manager, so this fragment owns them. newInstance must
        // have set NUM_TABS before this line.
        mPagerAdapter = new NavigationAdapter(getChildFragmentManager(), NUM_TABS);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOffscreenPageLimit(2); // keeps the tab fragments alive instead of recreating them

        // setTab2 must be called before the view is created for the pager to open on the promo
        // tab.
        if(devo_muovere_tab){
            mPager.setCurrentItem(1);
        }

        Log.d("position oncreate", ""+Position);

        // Position survives view recreation, so the FAB state matches the last selected page. On
        // page 0 the FAB is shown only if fab_attivo is set.
        if(Position == 0){
            if(fab_attivo)
                FAB.show();
        }else{
            FAB.hide();
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int Position) {
                // Position is updated before the hooks run, so gestione_FAB sees the new page. For
                // example, swiping from 0 to 1 sets Position to 1, pauses the cards page (FAB
                // hidden), resumes promos, then sets currentPage to 1.
                FragmentMainCliente.this.Position = Position;

                // The casts rely on createItem putting cards at 0 and promos at 1.
                switch (currentPage){
                    case 0:
                        ((FragmentCardCliente)mPagerAdapter.getItemAt(currentPage)).onPauseFragment();
                        break;
                    case 1:
                        ((FragmentPromoCliente)mPagerAdapter.getItemAt(currentPage)).onPauseFragment();
                        break;
                }

                switch (Position){
                    case 0:
                        ((FragmentCardCliente)mPagerAdapter.getItemAt(Position)).onResumeFragment();
                        break;
                    case 1:
                        ((FragmentPromoCliente)mPagerAdapter.getItemAt(Position)).onResumeFragment();
                        break;
                }

                currentPage = Position;
            }

            @Override
            public void onPageScrolled(int Position, float positionOffset,int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SlidingTabLayout slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.accentLight));
        // setElevation exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            slidingTabs.setElevation(8.0f);
        slidingTabs.setDistributeEvenly(true);
        // Linking the tabs to the pager makes tab taps and swipes select the same page.
        slidingTabs.setViewPager(mPager);

        return view;
    }

    /**
     * Returns the adapter's cached page for the pager's current index.
     */
    private Fragment getCurrentFragment(){
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    public Fragment getFragmentPromo(){
        return mPagerAdapter.getItemAt(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the visible page so it can refresh if flagged. The null checks
        // skip the call when getItemAt yields null.
        if(mPagerAdapter.getCount() > 0) {
            switch (mPager.getCurrentItem()) {
                case 0:
                    FragmentCardCliente fragment = (FragmentCardCliente) getFragmentCards();
                    if (fragment != null) {
                        fragment.onResumeFragment();
                    }
                    break;
                case 1:
                    FragmentPromoCliente fragmentPromo = (FragmentPromoCliente) getFragmentPromo();
                    if (fragmentPromo != null) {
                        fragmentPromo.onResumeFragment();
                    }
                    break;
            }
        }
    }

    public Fragment getFragmentCards(){
        return mPagerAdapter.getItemAt(0);
    }

    public void nascondi_FAB(){
        FAB.hide();
        fab_attivo = false;
    }

    /**
     * Has no effect off page 0, so fab_attivo keeps its old value when the cards list refreshes
     * while promos are showing.
     */
    public void mostra_FAB(){
        if(Position == 0) {
            FAB.show();
            fab_attivo = true;
        }
    }

    /**
     * The FAB shows only when the page is 0, the caller reports visible and fab_attivo is set;
     * every other case hides it.
     */
    public void gestione_FAB(boolean isVisibleToUser){
        Log.d("paginaattuale", ""+Position);
        if(Position == 0) {
            if (isVisibleToUser) {
                if(fab_attivo)
                    FAB.show();
            } else FAB.hide();
        }else{
            FAB.hide();
        }
    }

    /**
     * Reads ctx in its constructor, so it must be built after onCreateView sets ctx.
     */
    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        private String TITLES[] = null;
        private int NUM_TABS = 0;

        public NavigationAdapter(FragmentManager fm, int numTabs) {
            super(fm);

            NUM_TABS = numTabs;
            TITLES = new String[numTabs];

            // Only two titles exist, so numTabs must be at most 2 for the copy loop to stay in
            // range.
            String[] TITLES_IN = new String[]{ctx.getResources().getString(R.string.cards_2), ctx.getResources().getString(R.string.promo)};

            for(int i = 0; i < NUM_TABS; i++)
                TITLES[i] = TITLES_IN[i];
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment fragment = null;

            // Pages are created with null data; each page loads its list later through
            // aggiorna_lista.
            switch (position % NUM_TABS){
                case 0:
                    fragment = FragmentCardCliente.newInstance(null);
                    break;
                case 1:
                    fragment = FragmentPromoCliente.newInstance(null);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals numTabs, the length of TITLES.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Only sets a flag; the jump to tab index 1 happens in onCreateView.
     */
    public void setTab2(){
        devo_muovere_tab = true;
    }
}
