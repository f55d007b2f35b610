package com.fenrorex.livaia.radio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.ProgramListActivity;
import com.fenrorex.livaia.utils.TimeUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The programme schedule and its seven days. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private ProgramListActivity schedule;

    private String text(int id) {
        return ((TextView) schedule.findViewById(id)).getText().toString();
    }

    /** Presses a day button and waits for that day's list; returns the day shown. */
    private String press(int button) {
        schedule.findViewById(button).performClick();
        AppHost.waitUntil("day's list", () -> !ShadowDialog.getLatestDialog().isShowing());
        return text(R.id.tv_program_list_current_date);
    }

    /** The second programme of the day (channel 201: weekdays さくらモーニング, weekends 週末さんぽ). */
    private String morning() {
        AppHost.idle();
        RecyclerView list = schedule.findViewById(R.id.rc_program_list_recyclerView);
        AppHost.waitUntil("rows", () -> list.getChildCount() == 4);
        return ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_program_list_name)).getText()
                + " " + ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_program_list_date)).getText();
    }

    @Test
    public void programmeSchedule() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
        // a Monday at the end of the year
        schedule = Robolectric.buildActivity(ProgramListActivity.class, new Intent()
                .putExtra("channelId", "201").putExtra("date", "2026-12-28").putExtra("name", "さくらラジオ")).setup().get();
        assertEquals("さくらラジオ", text(R.id.livaia_tv_title_text));
        assertEquals("12月28日", text(R.id.tv_program_list_current_date));
        assertEquals("さくらモーニング 06:00 - 10:00", morning());
        // the previous day stops at the first day, the next day at the seventh
        assertEquals("12月28日", press(R.id.iv_program_list_last_date));
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(press(R.id.iv_program_list_next_date));
        }
        assertEquals("[12月29日, 12月30日, 12月31日, 01月01日, 01月02日, 01月03日, 01月03日]", days.toString());
        assertEquals("週末さんぽ 06:00 - 10:00", morning());
        assertEquals("01月02日", press(R.id.iv_program_list_last_date));
    }

    @Test
    public void noChannelOrDate() {
        schedule = Robolectric.buildActivity(ProgramListActivity.class).setup().get();
        // only the toast, and the day buttons do nothing
        assertEquals(schedule.getString(R.string.error_netword), ShadowToast.getTextOfLatestToast());
        schedule.findViewById(R.id.iv_program_list_next_date).performClick();
        schedule.findViewById(R.id.iv_program_list_last_date).performClick();
        assertEquals("", text(R.id.tv_program_list_current_date));
    }

    @Test
    public void sevenConsecutiveDays() {
        // every start day of a leap year and two common years, month ends and Decembers included
        for (LocalDate day = LocalDate.of(2024, 1, 1); day.getYear() < 2027; day = day.plusDays(1)) {
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                expected.add(day.plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
            }
            assertEquals(day.toString(), expected, TimeUtil.getSevendate(day.getYear(), day.getMonthValue(), day.getDayOfMonth()));
        }
    }
}
