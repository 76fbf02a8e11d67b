/*
 * Loads classpath properties files once per path, caches them in a concurrent map and serves typed
 * lookups from them. getInstance uses double-checked locking: a lock-free map read first, then a
 * second read under the class lock, so only one thread loads a given path. Every typed getter goes
 * through getStringValueFromProp and turns an empty result into false or zero.
 */
package zaltatra.load;

import zaltatra.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class MyTesterFileLoad {

	public static final String TYPE_TXT = "type_txt";

	public static final String TYPE_PROP = "type_prop";

	public static final String TYPE_XML = "type_xml";

	private static final Map<String, Properties> instances = new ConcurrentHashMap<String, Properties>();

	public static Properties getInstance(String propPath) {
		Properties instance = instances.get(propPath);
		if (instance == null) {
			synchronized (MyTesterFileLoad.class) {
				instance = instances.get(propPath);
				if (instance == null) {
					instance = new Properties();
					// A path starting with "/" is resolved from the classpath root, and one
					// without it is resolved relative to this class's package.
					InputStream in = MyTesterFileLoad.class.getResourceAsStream(propPath);
					try {
						instance.load(in);
					} catch (IOException e) {
						// On IOException the trace is printed and the possibly empty Properties is
						// still cached below, so later calls for this path do not retry the load.
						e.printStackTrace();
					}
					instances.put(propPath, instance);
				}
			}
		}
		return instance;
	}

	public static String getStringValueFromProp(String propPath, String key) {
		Properties properties = getInstance(propPath);
		if (properties == null) {
			return null;
		}
		// A missing key yields "" rather than null, which the typed getters below map to their
		// defaults.
		return properties.getProperty(key, "");
	}
	
	public static Boolean getBooleanValueFromProp(String propPath, String key) {
		String str = getStringValueFromProp(propPath, key);
		if (StringUtils.isEmpty(str)) {
			return false;
		}
		// Boolean.parseBoolean returns true only for "true" in any letter case; any other text,
		// such as "yes", gives false.
		return Boolean.parseBoolean(str);
	}
	
	public static Long getLongValueFromProp(String propPath, String key) {
		String str = getStringValueFromProp(propPath, key);
		if (StringUtils.isEmpty(str)) {
			return 0L;
		}
		// Non-numeric text, such as "12a", makes Long.parseLong throw NumberFormatException to the
		// caller.
		return Long.parseLong(str);
	}
	
	public static Integer getIntegerValueFromProp(String propPath, String key) {
		String str = getStringValueFromProp(propPath, key);
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		return Integer.parseInt(str);
	}
	
}
