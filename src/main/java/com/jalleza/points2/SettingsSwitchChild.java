/*
 * A boolean settings entry that keeps two fixed-size lists of other settings entries. When an
 * enable sibling is added, its enabled flag is set from this entry's current state. Radio siblings
 * are only stored. Each capacity is fixed in the constructor, and a capacity of zero or less
 * leaves that array null.
 */
package com.jalleza.points2;

class SettingsSwitchChild extends SettingsChild {
	boolean state = false;
	SettingsChild [] enableSiblings = null;
	int numEnableSiblings = 0;
	int maxNumEnableSiblings = 0;
	SettingsChild [] radioSiblings = null;
	int numRadioSiblings = 0;
	int maxNumRadioSiblings = 0;

	SettingsSwitchChild(String _name, int _valueId, boolean _state, int _maxEnableSiblings, int _maxRadioSiblings) {
		super(_name, _valueId);
		state = _state;

		if (_maxEnableSiblings > 0) {
			enableSiblings = new SettingsChild[_maxEnableSiblings];
			maxNumEnableSiblings = _maxEnableSiblings;
		}
		if (_maxRadioSiblings > 0) {
			radioSiblings = new SettingsChild[_maxRadioSiblings];
			maxNumRadioSiblings = _maxRadioSiblings;
		}
	}

	void addEnableSibling(SettingsChild sib) {
		// Adding past the capacity, including a capacity of zero, throws IndexOutOfBoundsException
		// because the array never grows.
		if (numEnableSiblings < maxNumEnableSiblings) {
			enableSiblings[numEnableSiblings++] = sib;
			sib.enabled = state;
		} else throw new IndexOutOfBoundsException ("enableSiblings array not large enough.");
	}

	void addRadioSibling(SettingsChild sib) {
		if (numRadioSiblings < maxNumRadioSiblings) {
			radioSiblings[numRadioSiblings++] = sib;
		} else throw new IndexOutOfBoundsException ("radioSiblings array not large enough.");
	}
}
