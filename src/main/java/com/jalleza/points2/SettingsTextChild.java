/*
 * A text settings entry that appends a colon to its name when one is missing, and holds an
 * editable flag and an editor class.
 */
package com.jalleza.points2;

class SettingsTextChild extends SettingsChild {
	boolean editable = true;
	Class<?> editorActivity = null;
	
	SettingsTextChild(String _name, int _valueId, boolean _editable, Class<?> _editor) {
		super(_name, _valueId);
		if (!name.endsWith(":")) {
			name += ":";
		}
		editable = _editable;
		editorActivity = _editor;
	}
}
