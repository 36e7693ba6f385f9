/*
 * Stand-in for the statistics library (com.leplay.statistics) that the game SDK sends its events
 * to (LetvSDK: sdk_start, sdk_login, sdk_pay; ExitDialogActivity: sdk_end). It sends nothing: it
 * keeps the events in memory, where a test or the example reads them (events()), and logs each
 * one to standard output while DEBUG is set.
 */
package com.leplay.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LPAgent {

    public static boolean DEBUG;

    private static final List<String> EVENTS = new ArrayList<String>();

    private LPAgent() {
    }

    public static void launchApp(Context context) {
        record("launchApp " + context.getPackageName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record(eventId + " " + new TreeMap<String, String>(params));
    }

    /** The events so far, oldest first: "launchApp <package>" or "<event id> {key=value, ...}". */
    public static synchronized List<String> events() {
        return new ArrayList<String>(EVENTS);
    }

    /** Forgets the events so far (a test's own call). */
    public static synchronized void clear() {
        EVENTS.clear();
    }

    private static synchronized void record(String event) {
        EVENTS.add(event);
        if (DEBUG) {
            System.out.println("LPAgent: " + event);
        }
    }
}
