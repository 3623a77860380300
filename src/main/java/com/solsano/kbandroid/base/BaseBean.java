package com.solsano.kbandroid.base;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every bean. A bean's properties are its fields, named after the lowercase JSON keys of the
 * server's replies; a key matches a field of the bean or its superclasses whatever the case.
 */
public abstract class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fills the bean from the keys of json. A value is converted to the field's type (String,
	 * Integer, Long, Float, Double, Boolean); JSON null, unknown keys and values that do not
	 * convert are skipped.
	 */
	public void setJsonObject(JSONObject json) {
		Map<String, Field> fields = fields();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Field field = fields.get(key.toLowerCase());
			Object value = json.opt(key);
			if (field == null || value == null || value == JSONObject.NULL) {
				continue;
			}
			value = convert(value, field.getType());
			if (value != null) {
				try {
					field.set(this, value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The bean's non-null properties as JSON with lowercase keys, as sent with a request.
	 */
	public JSONObject getJsonObject() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Field> e : fields().entrySet()) {
				Object value = e.getValue().get(this);
				if (value != null) {
					json.put(e.getKey(), value);
				}
			}
		} catch (IllegalAccessException | JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** Instance fields by lowercase name; a subclass field hides a superclass field. */
	private Map<String, Field> fields() {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Class<?> c = getClass(); c != BaseBean.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String name = f.getName().toLowerCase();
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !fields.containsKey(name)) {
					f.setAccessible(true);
					fields.put(name, f);
				}
			}
		}
		return fields;
	}

	/** value as an instance of type, or null when it does not convert. */
	private static Object convert(Object value, Class<?> type) {
		if (type == String.class) {
			return value.toString();
		}
		String text = value.toString().trim();
		if (type == Boolean.class || type == boolean.class) {
			return value instanceof Boolean ? value
					: "true".equalsIgnoreCase(text) || "1".equals(text) ? Boolean.TRUE
					: "false".equalsIgnoreCase(text) || "0".equals(text) ? Boolean.FALSE : null;
		}
		BigDecimal number;
		try {
			number = new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return number.intValue();
		} else if (type == Long.class || type == long.class) {
			return number.longValue();
		} else if (type == Float.class || type == float.class) {
			return number.floatValue();
		} else if (type == Double.class || type == double.class) {
			return number.doubleValue();
		}
		return null;
	}
}
