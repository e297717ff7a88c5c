/*
 * A fixed-capacity list of DataType rows, filled in order through addDataType and read either by
 * position or by data id or View. Lookups by id or View store the last matched position in
 * currentIndex, so asking again for the same row skips the linear scan. The row count can never
 * pass the capacity given to the constructor; going past it throws IndexOutOfBoundsException.
 */
package com.jalleza.points2;

import android.view.View;

public class DataTypeCache {

    private DataType[] dataTypes = null;
    private int numDataTypes = 0;       // actual nr
    private int maxNumDataTypes = 0;    // size of array
    /**
     * Last position matched by an id or View lookup; shared by both kinds of lookup.
     */
    private int currentIndex=0;

    DataTypeCache(int max) {
        this.maxNumDataTypes = max;
        this.dataTypes = new DataType[max];
    }

    private synchronized int getDataTypeIndex(int dataId) {
        // The cached slot is read before any scan, so at least one row must have been added first.
        if (this.dataTypes[currentIndex].dataId != dataId) {
            // E.g. rows with ids 1, 2, 3 and currentIndex 0: looking up 3 scans to position 2, and
            // the next lookup of 3 returns 2 directly; an id with no match returns the previous
            // position unchanged.
            for (int i = 0; i < this.numDataTypes; i++) {
                if (this.dataTypes[i].dataId == dataId) {
                    currentIndex = i;
                    break;
                }
            }
        }
        return currentIndex;
    }

    // ------------------------------------------------------------------------------

    synchronized String getDataTypeLabel(int dataId) {
        return this.dataTypes[this.getDataTypeIndex(dataId)].label;
    }

    synchronized String getDataTypeLabel2(int dataId) {
        return this.dataTypes[this.getDataTypeIndex(dataId)].label2;
    }

    synchronized void setDataTypeLabel2(int dataId, String label2) {
        this.dataTypes[this.getDataTypeIndex(dataId)].label2 = label2;
    }

    synchronized String getDataTypeLabelByIndex(int index) {
        // Position-based getters return null for a position outside the filled rows.
        return ((index >= 0) && (index < this.numDataTypes)) ? this.dataTypes[index].label : null;
    }

    synchronized String getDataTypeLabel2ByIndex(int index) {
        return ((index >= 0) && (index < this.numDataTypes)) ? this.dataTypes[index].label2 : null;
    }

    synchronized String getDataTypeNullValue(int dataId) {
        return this.dataTypes[this.getDataTypeIndex(dataId)].nullValue;
    }

    synchronized DataType.eViewType getViewTypeByIndex(int index) {
        // An out-of-range position reads as a plain label.
        DataType.eViewType rval = DataType.eViewType.LABEL;
        if ((index >= 0) && (index < this.numDataTypes)) {
            rval = this.dataTypes[index].viewType;
        }
        return rval;
    }

    synchronized boolean getDividerByIndex(int index) {
        return ((index >= 0) && (index < this.numDataTypes)) ? this.dataTypes[index].divider : false;
    }

    synchronized int getId(View view) {
        // Returns 0 for a null View or one not attached to any row; a match found by scanning also
        // moves currentIndex.
        int id = 0;
        if (view != null) {
            if (this.dataTypes[this.currentIndex].view == view) {
                id = this.dataTypes[currentIndex].dataId;
            }
            else {
                for (int i = 0; i < this.numDataTypes; i++) {
                    if (this.dataTypes[i].view == view) {
                        id = this.dataTypes[i].dataId;
                        this.currentIndex = i;
                        break;
                    }
                }
            }
        }
        return id;
    }

    synchronized View getView(int dataId) {
        return this.dataTypes[getDataTypeIndex(dataId)].view;
    }

    synchronized void setViewByIndex(int index, View view) {
        // Out-of-range positions are ignored, so a View can only be attached to a row already
        // added.
        if ((index >= 0) && (index < this.numDataTypes)) {
            this.dataTypes[index].view = view;
        }
    }

    // ------------------------------------------------------------------------------

    int getNumDataTypes() {
        return this.numDataTypes;
    }

    // ------------------------------------------------------------------------------

    synchronized void addDataType(int id, String label, String nullValue, boolean divider) {
        // The limit is the capacity fixed at construction, since the array never grows.
        if (this.numDataTypes >= this.maxNumDataTypes) {
            throw new IndexOutOfBoundsException("dataType array not large enough.");
        }
        this.dataTypes[this.numDataTypes] = new DataType(id, label, null, nullValue, DataType.eViewType.LABEL, divider);
        numDataTypes++;
    }

    synchronized void addDataType(int id, String label, String nullValue, DataType.eViewType viewType, boolean divider) {
        if (this.numDataTypes >= this.maxNumDataTypes) {
            throw new IndexOutOfBoundsException("dataType array not large enough.");
        }
        this.dataTypes[this.numDataTypes] = new DataType(id, label, null, nullValue, viewType, divider);
        numDataTypes++;
    }

    synchronized void addDataType(int id, String label, String label2, String nullValue, DataType.eViewType viewType, boolean divider) {
        if (this.numDataTypes >= this.maxNumDataTypes) {
            throw new IndexOutOfBoundsException("dataType array not large enough.");
        }
        this.dataTypes[this.numDataTypes] = new DataType(id, label, label2, nullValue, viewType, divider);
        numDataTypes++;
    }

}
