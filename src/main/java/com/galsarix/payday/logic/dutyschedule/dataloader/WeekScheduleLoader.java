/*
 * Fetches one duty schedule per date for a department and hands the combined map to the subclass's
 * onPostExecute. onPreExecute sets a latch to the number of dates and starts one GET per date.
 * Each response's onFinish counts the latch down, and doInBackground blocks on it, so the map is
 * returned only after every request has finished. Successful days are parsed from JSON into a
 * WorkScheduleForDay; failed days are simply absent from the map.
 */
package com.galsarix.payday.logic.dutyschedule.dataloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleForDayResponse;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.joda.time.LocalDate;

public abstract class WeekScheduleLoader extends AsyncTask<Void, Void, Map<LocalDate, WorkScheduleForDay>> {

    /**
     * Written by response callbacks and read by the background thread, hence a concurrent map.
     */
    private final Map<LocalDate, WorkScheduleForDay> result;
    private final List<LocalDate> dates;
    private final Department department;
    private final Context context;
    /**
     * Created in onPreExecute, which runs before doInBackground waits on it. An empty date list
     * gives a zero count, so the wait ends at once with an empty result.
     */
    private CountDownLatch countDownLatch;

    public WeekScheduleLoader(Context context, Department department, List<LocalDate> dates) {
        this.result = new ConcurrentHashMap<>();
        this.context = context;
        this.department = department;
        this.dates = dates;
    }

    /**
     * The requests are sent from the main thread, as every other screen sends its own: the shared
     * client's request list of a context is not safe for two threads at once.
     */
    @Override
    protected void onPreExecute() {
        countDownLatch = new CountDownLatch(dates.size());
        for (LocalDate date : dates) {
            makeHttpRequests(date);
        }
    }

    @Override
    protected Map<LocalDate, WorkScheduleForDay> doInBackground(Void... voids) {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupted wait returns an empty map instead of the partly filled one.
            return Collections.emptyMap();
        }
        return result;
    }

    private void makeHttpRequests(LocalDate date) {
        // The path is /workschedule/, then the current user, /day/, the department code and the
        // date as yyyy-MM-dd.
        String url = "/workschedule/" + PaydayApiClient.getUsername() + "/day/" + department.getDepartmentCode() + "/" + date.toString("yyyy-MM-dd");

        PaydayAsyncClient.get(context, url, null, new PaydayHttpResponse(context, Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.debug(new String(response));
                WorkScheduleForDay entry = new WorkScheduleForDay(deserializeServerAnswer(response), WeekScheduleLoader.this.department);
                WeekScheduleLoader.this.result.put(date, entry);
            }

            @Override
            public void onFinish() {
                // The countdown sits here and not in onSuccess, so a failed request also counts
                // toward the latch as long as onFinish runs for it.
                WeekScheduleLoader.this.countDownLatch.countDown();
                super.onFinish();
            }

            @Override
            public void onFail(int statusCode, String response, Throwable t) {
                Logger.debug("Sem nechci :-)");
            }

            private WorkScheduleForDayResponse deserializeServerAnswer(byte[] response) {
                Gson gson = new Gson();
                return gson.fromJson(new String(response), WorkScheduleForDayResponse.class);
            }
        });
    }

    @Override
    protected abstract void onPostExecute(Map<LocalDate, WorkScheduleForDay> result);
}
