package com.jalleza.points2;

/**
 * Data into and out of the settings list is passed to
 * the implementer of this interface.
 */
interface SettingsDataDelegate {
    /**
     * Selects which value an editor activity opened next should work on.
     */
    void setValueId(int valueId);
    String getStringValue(int valueId);
    void setStringValue(int valueId, String value);
    boolean getBooleanValue(int valueId);
    void setBooleanValue(int valueId, boolean value);
}
