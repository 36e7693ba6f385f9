/*
 * Process-wide holder for pending payment orders and the last result status, reached through a
 * lazily created single instance. Orders are stored in a map keyed by a string; the status lives
 * in a second map. destory clears and drops both, so the next getInstance call builds a fresh
 * manager.
 */
package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.model.TradeInfo;

import java.util.HashMap;
import java.util.Map;

public class LePayManager {

    private String lePayKey;
    private static LePayManager sInstance;
    private Map<String, LePayInfo> mLePayInfoMap;
    private Map<String, ResultStatus> mStatusMap;

    private LePayManager() {
        if (mLePayInfoMap == null) {
            mLePayInfoMap = new HashMap<String, LePayInfo>();
        }
        mStatusMap = new HashMap<String, ResultStatus>();
        // Uses the same process-id key format as LePayInfo, so the default key matches the getKey
        // of any LePayInfo made in this process.
        lePayKey = android.os.Process.myPid() + "_lepaykey";
    }

    public String getLePayKey() {
        return lePayKey;
    }

    public void setLePayKey(String lePayKey) {
        this.lePayKey = lePayKey;
    }

    public static LePayManager getInstance() {
        if (sInstance == null) {
            sInstance = new LePayManager();
        }
        return sInstance;
    }

    public void addLePayInfo(LePayInfo info) {
        mLePayInfoMap.put(info.getKey(), info);
    }

    public void addLePayInfo(String key, LePayInfo info) {
        mLePayInfoMap.put(key, info);
    }

    /**
     * Every status is stored under the fixed key "statusKey", so each call replaces the previous
     * one, and getResultStatus finds it only when passed that exact string.
     */
    public void addResultStatus(ResultStatus status) {
        mStatusMap.put("statusKey", status);
    }

    public ResultStatus getResultStatus(String key) {
        if (mStatusMap.containsKey(key)) {
            return mStatusMap.get(key);
        }
        return null;
    }

    public boolean checkLePayInfoIsExist(TradeInfo info) {
        return mLePayInfoMap.containsKey(info.getKey());
    }

    public void removeLePayInfo(TradeInfo info) {
        mLePayInfoMap.remove(info.getKey());
    }

    public LePayInfo getLePayInfo(String key) {
        if (mLePayInfoMap.containsKey(key)) {
            return mLePayInfoMap.get(key);
        } else {
            return null;
        }
    }

    /**
     * After this the old instance's maps are null, so callers have to fetch a new instance through
     * getInstance rather than reuse a reference they kept.
     */
    public void destory() {
        try {
            if (mLePayInfoMap != null) {
                mLePayInfoMap.clear();
            }
            if (mStatusMap != null) {
                mStatusMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStatusMap = null;
        mLePayInfoMap = null;
        sInstance = null;
    }

}
