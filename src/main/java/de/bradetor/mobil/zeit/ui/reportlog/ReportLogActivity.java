/*
 * Shows the report log one day at a time in a three-page pager whose middle page is always the
 * "current" day. calendar holds that day's local midnight. Each page is a ReportLogListFragment
 * created with the offset position minus CENTER_POSITION, so the pages show the previous day, the
 * day itself and the next day. When a swipe settles on an outer page, calendar moves by that
 * offset, a DateChanged event goes out on the application bus so each resumed list shifts its own
 * day range, and the tab titles are rebuilt. The centre list then calls resetPosition after its
 * reload.
 */
package de.bradetor.mobil.zeit.ui.reportlog;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.util.ActionBarNavigationUtil;
import de.bradetor.mobil.zeit.util.ReportExportHelper;
import de.bradetor.mobil.zeit.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public class ReportLogActivity extends ActionBarActivityGA {

    /**
     * Index of the middle page. Subtracting it from a position gives the day offset: -1, 0 or +1
     * across the three pages.
     */
    private static final int CENTER_POSITION = 1;
    private ViewPager viewPager;
    private LogAdapter adapter;
    private TabLayout titlePageIndicator;
    /**
     * Local midnight of the centre day. getPageTitle and the swipe listener both read it, and it
     * is saved and restored across recreation.
     */
    private Calendar calendar;
    private ActionBarNavigationUtil actionBarUtil;

    public static final String STARTTIME = "report_log_starttime";

    public static final String SECTION = "Buchungsprotokoll";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_log);

        actionBarUtil = new ActionBarNavigationUtil(this);

        // A restored calendar keeps the day the user had paged to. Without it, recreation would
        // jump back to today.
        if (savedInstanceState != null && savedInstanceState.containsKey(STARTTIME)) {
            calendar = (Calendar) savedInstanceState.getSerializable(STARTTIME);
        } else {
            setupCalendar();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new LogAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        titlePageIndicator = (TabLayout) findViewById(R.id.indicator);
        // The tab titles are taken from getPageTitle, which depends on calendar, so calendar has
        // to be set before this call.
        titlePageIndicator.setupWithViewPager(viewPager);

        // Posted so the page is selected only after onCreate has returned and the pager is
        // attached.
        resetPosition();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
            }

            // Acting only once the scroll is idle applies the shift a single time per swipe. For
            // example, settling on page 2 gives days = +1, so calendar moves to the next day and
            // every list moves its range by one day.
            public void onPageScrollStateChanged(int state) {
                int position = viewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE && position != CENTER_POSITION) {
                    int days = (position - CENTER_POSITION);
                    calendar.add(Calendar.DAY_OF_YEAR, days);
                    adapter.notifyDateChanged(days);
                    // Linking the tabs again rebuilds their titles from the shifted calendar.
                    titlePageIndicator.setupWithViewPager(viewPager);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.log_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.btn_export_reports:
                // The export action is handed to ReportExportHelper, and returning true marks the
                // item as handled.
                ReportExportHelper.generateAndCreateReportsShareIntent(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // SECTION names this screen's entry in the action bar navigation.
        actionBarUtil.selectNavigationItem(SECTION);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STARTTIME, calendar);
    }

    /**
     * Bus event carrying the number of days calendar has just moved.
     * ReportLogListFragment.notifyDateChanged receives it and shifts its bounds by the same
     * amount.
     */
    public class DateChanged {

        private int delta;

        public DateChanged(int delta) {
            this.delta = delta;
        }

        public int getDelta() {
            return delta;
        }
    }

    /**
     * Pages are created once with fixed offsets and are not rebuilt when the date changes.
     * Instead, existing fragments move their own ranges when the DateChanged event arrives.
     */
    class LogAdapter extends FragmentStatePagerAdapter {

        public LogAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return ReportLogListFragment.newInstance(position - CENTER_POSITION);
        }

        public void notifyDateChanged(int delta) {
            // Only subscribers registered at this moment receive the event, and list fragments
            // register only between onResume and onPause.
            PDSApplication.bus.post(new DateChanged(delta));
        }

        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page date is the calendar's midnight moved by the offset in calendar days. For
            // example, position 0 gives the day before the calendar's day.
            Calendar day = (Calendar) calendar.clone();
            day.add(Calendar.DAY_OF_YEAR, position - CENTER_POSITION);
            return TimeUtil.DAY_FMT.format(new Date(day.getTimeInMillis()));
        }
    }

    /**
     * Sets calendar to local midnight of today in the default time zone, which matches how each
     * list fragment computes its day.
     */
    public void setupCalendar() {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public void resetPosition() {
        new Handler().post(() -> {
            // Make sure we show the item at position 1
            viewPager.setCurrentItem(CENTER_POSITION, false);
        });
    }
}
