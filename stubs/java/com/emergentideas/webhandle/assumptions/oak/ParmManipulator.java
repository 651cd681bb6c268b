// Stand-in for webhandle's ParmManipulator: sets an object's fields from request parameters.
package com.emergentideas.webhandle.assumptions.oak;

import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ParmManipulator {
	
	protected Map<String, Object> parameters;
	
	public ParmManipulator(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
	
	public void inject(Object target, String[] names) throws Exception {
		for(String name : names) {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, convert((String)parameters.get(name), field.getType()));
		}
	}
	
	public static Object convert(String value, Class<?> type) {
		if(type == boolean.class || type == Boolean.class) {
			return value != null && !"false".equals(value);
		}
		if(type == String.class) {
			return value;
		}
		if(StringUtils.isBlank(value)) {
			return null;
		}
		if(type == Integer.class) {
			return Integer.valueOf(value.trim());
		}
		if(type.isEnum()) {
			return Enum.valueOf((Class)type, value);
		}
		return new SimpleDateFormat("yyyy-MM-dd").parse(value, new ParsePosition(0));
	}
}
