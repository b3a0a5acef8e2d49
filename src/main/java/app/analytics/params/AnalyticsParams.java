/*
 * Collects analytics parameters in a HashMap keyed by strings, with ParamKey giving the key text
 * that each put helper writes. The put helpers skip null values, so a null leaves any earlier
 * entry for that key unchanged. The lookup and removal overrides return the miss result for a key
 * that is not a String instead of passing it to the map.
 */
package app.analytics.params;

import java.util.HashMap;

/**
 * 分析パラメーターの管理クラス.
 *
 * <p>分析パラメーターを保持し、パラメーターkeyを定義してセットしやすくします.
 */
public final class AnalyticsParams extends HashMap<String, Object> {

    /**
     * 分析パラメーターkeyenum.
     */
    public enum ParamKey {
        EDY_NO("edy_no"),
        CALLER_APP("caller_app"),
        /**
         * The constant name and its key text differ here: AB_TEST is stored under the key esq.
         */
        AB_TEST("esq"),
        ;

        private final String key;

        ParamKey(String key) {
            this.key = key;
        }

        public final String getKey() {
            return this.key;
        }
    }

    public final void putEdyNo(String edyNo) {
        if (edyNo != null) {
            this.put(ParamKey.EDY_NO.getKey(), edyNo);
        }
    }

    public final void putCallerApp(String callerApp) {
        if (callerApp != null) {
            this.put(ParamKey.CALLER_APP.getKey(), callerApp);
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        // A non-String key, such as an Integer, gives false without a map lookup.
        return !(key instanceof String) ? false : super.containsKey((String) key);
    }

    @Override
    public final Object get(Object key) {
        return !(key instanceof String) ? null : super.get((String) key);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        return !(key instanceof String) ? defaultValue : super.getOrDefault((String) key, defaultValue);
    }

    @Override
    public final Object remove(Object key) {
        return !(key instanceof String) ? null : super.remove((String) key);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Unlike the one-argument remove, a null value also gives false, so an entry is removed
        // only for a String key and a non-null value.
        return key instanceof String && value != null ? super.remove((String) key, value) : false;
    }

}
