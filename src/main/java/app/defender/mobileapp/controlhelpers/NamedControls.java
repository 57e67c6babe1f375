/*
 * Keeps one process-wide registry that maps control ids to their controls, so code anywhere can
 * read a field's value, label or report flag by id. An unknown id gives a default rather than an
 * error: empty text, inclusion in the report, or null.
 */
package app.defender.mobileapp.controlhelpers;

import app.defender.mobileapp.controls.CustomControl;

import java.util.HashMap;
import java.util.Map;

public class NamedControls {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static NamedControls _instance = new NamedControls();
	private Map<String,CustomControl> _controls;
	
	private NamedControls() {
		_controls = new HashMap<String,CustomControl>();
	}
	
	public static NamedControls getInstance() {
		return _instance;
	}
	
	/**
	 * The first control registered under an id wins and later calls with that id are ignored;
	 * updateControl is the way to replace one.
	 */
	public void addControl(String controlID, CustomControl control) {
		if (!_controls.containsKey(controlID)) {
			_controls.put(controlID, control);
		}
	}
	
	public void updateControl(String controlID, CustomControl control) {
		_controls.put(controlID, control);
	}
	
	public String getValue(String controlID) {
		String ret = "";
		if (_controls.containsKey(controlID)){
			ret = _controls.get(controlID).getValue();
		}
		
		return ret;
	}
	
	public String getLabel(String controlID) {
		String ret = "";
		if (_controls.containsKey(controlID)){
			ret = _controls.get(controlID).getLabel();
		}
		
		return ret;
	}
	
	public boolean includeInFinalReport(String controlID) {
		boolean ret = true;
		if (_controls.containsKey(controlID)){
			ret = _controls.get(controlID).getIncludeInFinalReport();
		}
		
		return ret;
	}
	
	public CustomControl getCustomControl(String controlID) {
		CustomControl ret = null;
		if (_controls.containsKey(controlID)){
			ret = _controls.get(controlID);
		}
		
		return ret;
	}
	
	public void clearControlMap() {
		_controls.clear();
	}
}
