/*
 * Keeps named java.util.Timer objects in a static map and runs repeating callbacks on them, plus
 * one online-time timer handled through static methods. startTimer schedules a task that calls
 * back a set number of times, while cancelTimer and cancelAll stop timers and drop their names.
 * The static startTimer, pause, resume and reset share onlineListener, onlineAlive and the stored
 * activity. reset must run before a new online timer is scheduled, and the static startTimer calls
 * it itself.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager{

    private static final String TAG = "TimerManager";

    private static TimerManager instance;
    private Activity activity;
    /**
     * Static, but created only by the constructor, so it stays null until getInstance first runs.
     * The null checks in cancelTimer and cancelAll cover that case.
     */
    private static HashMap<String, Timer> timers;

    private TimerManager() {
        timers = new HashMap<>();
    }

    public static TimerManager getInstance() {
        if (instance==null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public void cancelTimer(String timerName){
        if (timers != null) {
            Timer timer = timers.get(timerName);
            if (timer != null) {
                timer.cancel();
            }
            Log.d(TAG, "cancel:" + timerName);
            timers.remove(timerName);
        }
    }

    public void cancelAll(){
        if (timers != null) {
            Log.d(TAG, "destroy all:");
            Iterator<Map.Entry<String,Timer>> iterator = timers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String,Timer> entry = iterator.next();
                Timer timer = entry.getValue();
                timer.cancel();
                iterator.remove();
            }
        }
    }

    /**
     * The first run comes after millsecond ms, then repeats every millsecond ms, on the Timer's
     * own thread. With times 3 and 1000 ms, the callback runs at 1, 2 and 3 s and the timer
     * cancels itself at 4 s; its name stays in the map until cancelTimer or cancelAll. Reusing a
     * name replaces the map entry without cancelling the old Timer, so the static startTimer
     * clears it first through reset.
     */
    public void startTimer(String timerName, final long millsecond, final int times, final ScheduleCallback callback){

        Log.d(TAG, "start:" + timerName);
        final Timer timer = new Timer();
        timers.put(timerName, timer);
        timer.schedule(new TimerTask() {
            int runs = 0;
            @Override
            public void run() {
                Log.d(TAG, "schedule");
                if (runs < times) {
                    callback.schedule();
                } else {
                    timer.cancel();
                }
                runs++;
            }
        }, millsecond, millsecond);
    }

    public interface ScheduleCallback{
        void schedule();
    }

    /**
     * Name of the online-time timer; the online statics below run it.
     */
    private static final String ONLINE_TIMER = "online";
    private static OnlineManager.OnlineTimeListener onlineListener;
    private static int onlineAlive;

    /**
     * Starts the online-time timer: every alive seconds the listener gets onTick(alive) on the
     * activity's UI thread. A running online timer is ended first.
     */
    public static void startTimer(Activity activity, int alive, OnlineManager.OnlineTimeListener listener) {
        reset();
        getInstance().activity = activity;
        onlineAlive = alive;
        onlineListener = listener;
        scheduleOnline();
    }

    private static void scheduleOnline() {
        final OnlineManager.OnlineTimeListener listener = onlineListener;
        final Activity activity = getInstance().activity;
        // The period is alive in milliseconds: alive 60 gives a tick every 60000 ms, and
        // Integer.MAX_VALUE runs make it repeat until cancelled. The listener and activity are
        // captured here, while onlineAlive is read at each tick. Ticks arrive on a Timer thread,
        // so they are passed to runOnUiThread.
        getInstance().startTimer(ONLINE_TIMER, onlineAlive * 1000L, Integer.MAX_VALUE, new ScheduleCallback() {
            @Override
            public void schedule() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTick(onlineAlive);
                    }
                });
            }
        });
    }

    /**
     * Stops counting online time until resume.
     */
    public static void pause() {
        if (onlineListener != null) {
            getInstance().cancelTimer(ONLINE_TIMER);
        }
    }

    /**
     * Goes on counting after pause; nothing when no online timer was started.
     */
    public static void resume() {
        // pause removes the online entry from the map, so this starts a new timer whose first tick
        // is a full period away. onlineListener is checked first, so timers is never read before
        // an online timer has been started.
        if (onlineListener != null && !timers.containsKey(ONLINE_TIMER)) {
            scheduleOnline();
        }
    }

    /**
     * Ends the online timer.
     */
    public static void reset() {
        // With no listener there is no online timer to end. Afterwards, pause and resume do
        // nothing until startTimer runs again.
        if (onlineListener != null) {
            getInstance().cancelTimer(ONLINE_TIMER);
            onlineListener = null;
        }
    }
}
