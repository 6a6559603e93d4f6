/*
 * Static, app-wide runner for a multi-screen step flow. initProcess creates a Process whose action
 * list addProcessAction extends. NextStep, getNexProcessAction and returnProcessAction move one
 * shared cursor, ProcessedIndex, through that list. Activities in the flow register through
 * addCache so that exitProcess can finish them and reset the cursor, result, param, pid and
 * process. Per-key instances are cached in a map, but every field is static, so all keys share one
 * flow.
 */
package com.teltalio.customer.controller;

import android.app.Activity;

import com.teltalio.model.ProcessAction;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessController {

    public static Object result;
    public static Object param;
    public static String pid;
    public static com.teltalio.model.Process process;
    private static List<Activity> ProcessCache = new ArrayList<Activity>();
    private static Map<String, ProcessController> mProcessControllerCache = null;

    /**
     * -1 means nothing has been taken yet. getNexProcessAction can push the cursor to size(), one
     * past the last action, where getCurrentProcessAction returns null.
     */
    private static int ProcessedIndex = -1;

    public static void addCache(Activity activity) {
        ProcessCache.add(activity);
    }

    public static void removeCache(Activity activity) {
        ProcessCache.remove(activity);
    }

    public static void initProcess(List<ProcessAction> pas) {
        process = new com.teltalio.model.Process();
        if (pas != null) {
            process.pas = pas;
        } else {
            process.pas = new ArrayList<ProcessAction>();
        }
    }

    public static ProcessController createController(String key) {

        if (mProcessControllerCache == null) {
            mProcessControllerCache = new HashMap<String, ProcessController>();
        }

        ProcessController mc;

        if (mProcessControllerCache.containsKey(key)) {
            mc = mProcessControllerCache.get(key);
        } else {
            mc = new ProcessController();
            mProcessControllerCache.put(key, mc);
        }

        return mc;
    }

    /**
     * getController creates an entry when the key is missing, so exitProcess always runs here
     * before the key is removed.
     */
    public static void clearController(String key) {
        ProcessController controller = getController(key);
        if (controller != null) {
            ProcessController.exitProcess();
            mProcessControllerCache.remove(key);
        }
    }

    public static ProcessController getController(String key) {
        if (mProcessControllerCache == null) {
            return createController(key);
        } else {
            if (mProcessControllerCache.containsKey(key)) {
                return mProcessControllerCache.get(key);
            } else {
                return createController(key);
            }
        }
    }

    public static void addProcessAction(ProcessAction pa) {
        if (pa != null) {
            process.pas.add(pa);
        }
    }

    /**
     * Moves the cursor back by step, clamping at -1: from index 3, a step of 2 gives 1 and a step
     * of 5 gives -1.
     */
    public static void returnProcessAction(int step) {
        if (step > ProcessedIndex) {
            ProcessedIndex = -1;
        } else {
            ProcessedIndex -= step;
        }
    }

    /**
     * Takes actions from the cursor onward until one of type SEND or SWIPE, which is included and
     * ends the batch, or until none remain. Example: with actions A (neither type), B (SEND) and C
     * and the cursor at -1, the call returns A and B and leaves the cursor at 1.
     */
    public static List<ProcessAction> NextStep() {
        List<ProcessAction> pas = new ArrayList<ProcessAction>();
        for (int i = ProcessedIndex; i < process.pas.size(); i++) {
            ProcessAction pa = getNexProcessAction();

            if (pa == null) {
                break;
            } else {
                pas.add(pa);
                if (pa.getActionType().equals(Define.ACTION_TYPE.SEND)) {
                    break;
                } else if (pa.getActionType().equals(Define.ACTION_TYPE.SWIPE)) {
                    break;
                }
            }
        }
        return pas;
    }

    public static ProcessAction getNexProcessAction() {
        ProcessAction pa = null;
        if (process.pas != null && process.pas.size() > 0 && ProcessedIndex < process.pas.size()) {
            ProcessedIndex++;
            if (ProcessedIndex <= process.pas.size() - 1) {
                pa = process.pas.get(ProcessedIndex);
            }
        }
        return pa;
    }

    public static ProcessAction getCurrentProcessAction() {
        ProcessAction pa = null;
        if (ProcessedIndex >= 0 && process.pas != null && process.pas.size() > 0 && ProcessedIndex < process.pas.size()) {
            pa = process.pas.get(ProcessedIndex);
        }
        return pa;
    }

    public static void addProcessAction(List<ProcessAction> pas) {
        if (process.pas != null) {
            process.pas.addAll(pas);
        }
    }

    public static String getProcessSendString() {
        return process.toString();
    }

    /**
     * Finishes registered activities newest first and resets all flow state. process becomes null,
     * so initProcess must run again before any action is added or read.
     */
    public static void exitProcess() {
        for (int i = ProcessCache.size() - 1; i >= 0; i--) {
            Activity activity = ProcessCache.get(i);
            activity.finish();
        }
        ProcessCache.clear();
        result = null;
        param = null;
        pid = null;
        ProcessedIndex = -1;
        process = null;
    }
}
