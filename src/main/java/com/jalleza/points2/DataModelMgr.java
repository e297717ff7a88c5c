/*
 * Keeps the app's settings as strings in arrays indexed by the E_DT_ ids, loaded through a
 * KeyValueMgr when the singleton is first built and missing keys seeded with defaults. Setters
 * update the values in memory and set per-id change flags, and saveValues writes back only the
 * flagged entries. As the app-state and exit delegate it stops or starts the position sensor on
 * suspend, resume and cleanup, saving the settings on cleanup.
 */
package com.jalleza.points2;

// ------------------------------------------------------------------------------
// ------------------------------------------------------------------------------

public class DataModelMgr implements SettingsDataDelegate, ExitAppDelegate, AppStateDelegate {

    static final int E_DT_LAT1 = 1;
    static final int E_DT_LON1 = 2;
    static final int E_DT_RANGE = 3;
    static final int E_DT_BRG = 4;
    static final int E_DT_LAT2 = 6;
    static final int E_DT_LON2 = 7;
    static final int E_DT_DMS = 8;
    static final int E_DT_METRIC_UNITS = 9;
    static final int E_DT_US_UNITS = 10;
    static final int E_DT_UK_UNITS = 11;
    /**
     * Array length; ids 0 and 5 are never assigned, so those slots stay unused while ids run up to
     * 11.
     */
    static final int E_DT_NR_OF_TYPES = 12;


    /**
     * Passed as the second argument when the KeyValueMgr is created.
     */
    static final int E_MAX_NR_OF_SINGLE_KEY_VALUES = 5;

    private static DataModelMgr instance = null;

    private int singleKeyValueType = 0;

    private String[] keys = new String[E_DT_NR_OF_TYPES];
    private String[] keyValues = new String[E_DT_NR_OF_TYPES];
    private boolean[] keyValueChanged = new boolean[E_DT_NR_OF_TYPES];

    /**
     * Boolean settings are stored as these two strings, and only an exact match of yes reads as
     * true.
     */
    private String yes = "YES";
    private String no = "NO";
    private KeyValueMgr kvm = null;

    private DataModelMgr() {
        // The app name is read from AndroidUtils here, so it has to be set before the first
        // getInstance call.
        this.kvm = new KeyValueMgr(AndroidUtils.getInstance().getAppName(), DataModelMgr.E_MAX_NR_OF_SINGLE_KEY_VALUES);
        loadValues();
    }


    // ------------------------------------------------------------------------------

    public Units.DistanceUnit getRangeUnit() {
        Units.DistanceUnit rangeUnit = Units.DistanceUnit.METRIC;   // default
        // US is checked before UK, so if both are YES the result is USA; METRIC is returned
        // whenever neither is set, whatever the METRIC flag holds.
        if (getBooleanValue(E_DT_US_UNITS)) {
            rangeUnit = Units.DistanceUnit.USA;
        }
        else if (getBooleanValue(E_DT_UK_UNITS)) {
            rangeUnit = Units.DistanceUnit.UK;
        }
        return rangeUnit;
    }

    // ------------------------------------------------------------------------------
    // SettingsDataDelegate implementation section


    @Override
    public void setValueId(int id) {
        this.singleKeyValueType = id;
    }

    @Override
    public String getStringValue(int id) {
        return this.keyValues[id];
    }

    @Override
    public void setStringValue(int id, String value) {
        if (value != null) {
            // Null is ignored, and the change flag is raised only when the text really differs, so
            // storing the same value again causes no write on save.
            if ((this.keyValues[id] == null) || (this.keyValues[id].compareTo(value) != 0)) {
                this.keyValues[id] = value;
                this.keyValueChanged[id] = true;
            }
        }
    }

    @Override
    public boolean getBooleanValue(int id) {
        return (this.keyValues[id].compareTo(this.yes) == 0);
    }

    @Override
    public synchronized void setBooleanValue(int id, boolean value) {
        // Unlike setStringValue, this always marks the value changed, even when it already held
        // the same answer.
        this.keyValues[id] = value ? this.yes : this.no;
        this.keyValueChanged[id] = true;
    }

    // ------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------

    private void loadValue(int id, String key, String defaultValue) {
        String readValue = this.kvm.getMostRecentValueForKey(key);
        this.keys[id] = key;
        this.keyValueChanged[id] = false;
        // A missing key is written to the store at once with its default, while the flag stays
        // false so saveValues does not write it again.
        if (readValue == null) {        // no such value found
            this.keyValues[id] = defaultValue;
            this.kvm.setValueForKey(key, defaultValue, 0, false);
        }
        else {
            this.keyValues[id] = readValue;
        }
    }

    private synchronized void loadValues() {
        loadValue(E_DT_LAT1, "LAT1", "0");
        loadValue(E_DT_LON1, "LON1", "0");
        loadValue(E_DT_RANGE, "RANG", "0");
        loadValue(E_DT_BRG, "FBRG", "0");
        loadValue(E_DT_LAT2, "LAT2", "0");
        loadValue(E_DT_LON2, "LON2", "0");
        loadValue(E_DT_DMS, "DMSF", this.no);
        loadValue(E_DT_METRIC_UNITS, "MEUN", this.yes);
        loadValue(E_DT_US_UNITS, "USUN", this.no);
        loadValue(E_DT_UK_UNITS, "UKUN", this.no);
    }

    synchronized void saveValues() {
        // Starts at 1 because no setting uses id 0; the unloaded slot 5 keeps a false flag and is
        // skipped.
        for (int i=1 ; i<E_DT_NR_OF_TYPES ; i++) {
            if (this.keyValueChanged[i]) {   // only changed values are written
                // Each changed value is handed to the store with whether that key and value pair
                // already exists, and its flag is then cleared.
                this.kvm.setValueForKey(this.keys[i], this.keyValues[i], 1, this.kvm.valueExists(this.keys[i], this.keyValues[i]));
                this.keyValueChanged[i] = false;
            }
        }
    }

    // ------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------

    protected static synchronized DataModelMgr getInstance() {
        if (instance == null) {
            instance = new DataModelMgr();
        }
        return instance;
    }

    // ------------------------------------------------------------------------------
    // Application state delegate implementation


    @Override
    public synchronized void appCleanup() {
        // The sensor is stopped before the values are saved.
        PositionSensor.getInstance(false).stop();
        this.saveValues();
    }

    @Override
    public void appSuspend() {
        AndroidUtils.getInstance().displayAlertMsg(R.string.suspend_gps, true);
        PositionSensor.getInstance(false).stop();
    }

    @Override
    public void appResume() {
        AndroidUtils.getInstance().displayAlertMsg(R.string.resume_gps, true);
        PositionSensor.getInstance(false).start();
    }

}
