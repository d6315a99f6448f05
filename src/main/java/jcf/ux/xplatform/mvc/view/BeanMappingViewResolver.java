package jcf.ux.xplatform.mvc.view;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

/**
 * View resolver for AbstractXPlatformView of java bean approach.
 * each view attached to specified bean object.
 */
public class BeanMappingViewResolver implements ViewResolver {
	
	/**
	 * view returned when no view is mapped to the view name
	 */
	private View defaultView;

	public void setDefaultView(View defaultView) {
		this.defaultView = defaultView;
	}

	private Map viewMap = new HashMap();

	public void setViewMap(Map viewMap) {
		this.viewMap = viewMap;
	}

	public View resolveViewName(String viewName, Locale locale) throws Exception {
		View view = (View)viewMap.get(viewName);
		if (view == null) {
			view = defaultView;
		}
		return view;
	}

}
