/*
 * Builds the PlatformData sent to the XPlatform client from fixed model keys: it starts from a
 * model-supplied PlatformData or a new one, replaces whole lists, then adds single entries.
 */
package jcf.ux.xplatform.mvc.view;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;
import com.tobesoft.xplatform.data.VariableList;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Translate model attributes to PlatformData for XPlatform Client.
 */
public class XPlatformView extends AbstractXPlatformView {

	protected PlatformData getPlatformData(Map model, HttpServletRequest request, HttpServletResponse response) {

		if (logger.isDebugEnabled()) {
			logger.debug(model.keySet());
		}

		Object value;
		
		// use the PlatformData in the model if present.
		PlatformData platformData;
		// Each key is read by exact name, and a value of another type fails its cast with
		// ClassCastException.
		value = model.get("platformData");
		if (value != null) {
			platformData = (PlatformData)value;
		} else {
			platformData = new PlatformData();
		}

		// Setting the lists replaces any lists the supplied platformData held, so this step must
		// come before the single adds below, or they would be lost.
		value = model.get("dataSetList");
		if (value != null) {
			platformData.setDataSetList((DataSetList)value);
		}
		
		value = model.get("variableList");
		if (value != null) {
			platformData.setVariableList((VariableList)value);
		}
		
		value = model.get("dataSet");
		if (value != null) {
			platformData.addDataSet((DataSet)value);
		}
		
		value = model.get("variable");
		if (value != null) {
			platformData.addVariable((Variable)value);
		}
		
		return platformData;
	}
	
}
