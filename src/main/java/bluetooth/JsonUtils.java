/*
 * Helpers over org.json arrays of objects: lenient parsing, comparing objects by a key's trimmed
 * string value or by their whole JSON text, counting substring matches, merging arrays by their
 * sender field, and keeping the tail of long arrays. Parse errors are swallowed and yield null,
 * false, -1 or the unchanged input instead of exceptions.
 */
package bluetooth;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	@Deprecated
	public static boolean containsAnyMatch(String jsonArrayTarget, String jsonArrayPatterns, String keyPattern) {
		if (jsonArrayTarget != null && jsonArrayPatterns != null) {
			try {
				JSONArray jsonArr = new JSONArray(jsonArrayTarget);
				JSONArray patterns = new JSONArray(jsonArrayPatterns);
				for (int i = 0; i < patterns.length(); ++i) {
					try {					
						JSONObject jsonObj = patterns.getJSONObject(i);
						if (indexOfMatch(jsonArr, jsonObj, keyPattern) >= 0) {
							return true;
						}
					} catch (JSONException e) {
						continue;
					}
				}
			} catch (JSONException e) {}
		}
		
		return false;
	}
	
	/**
	 * Returns null for null or unparsable text.
	 */
	public static JSONArray parseJsonArray(String jsonString) {
		JSONArray jsonArr = null;
		if (jsonString != null) {
			try {
				jsonArr = new JSONArray(jsonString);
			} catch (JSONException e) {}
		}

		return jsonArr;		
	}
	
	/**
	 * Returns null when the text is not a valid JSON object.
	 */
	public static JSONObject parseJsonObject(String jsonString) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonString);
		} catch (JSONException e) {}
		return jsonObj;
	}

	/**
	 * Entries that are not objects, or that lack the key, are skipped; duplicate values collapse
	 * into one entry of the set.
	 */
	public static Set<String> collectValues(JSONArray jsonArr, String keyPattern) {
		Set<String> values = new HashSet<String>();
		
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); ++i) {
				try {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					values.add(keyPattern == null ? jsonObj.toString() : jsonObj.getString(keyPattern));
				} catch (JSONException e) {}
			}
		}
		
		return values;
	}
	
	/**
	 * Compares the trimmed key value, or the whole JSON text when keyPattern is null, and returns
	 * the first equal index; a missing or blank value in jsonObj gives -1. For example, sender " a
	 * " matches an entry whose sender is "a".
	 */
	public static int indexOfMatch(JSONArray jsonArr, JSONObject jsonObj, String keyPattern) {
		String objValue = null;
		if (keyPattern == null) {
			objValue = jsonObj.toString();
		} else {
			try {
				objValue = jsonObj.getString(keyPattern);
			} catch (JSONException e) {}
		}
		
		if (objValue != null) {
			objValue = objValue.trim();
			if (objValue.length() == 0) {
				return -1;
			}
			
			for (int i = 0, len = jsonArr.length(); i < len; ++i) {
				try {
					JSONObject obj = jsonArr.getJSONObject(i);
					String objStr = (keyPattern == null) ? obj.toString() : obj.getString(keyPattern);
					if (objStr != null) {
						objStr = objStr.trim();
					}
					if (objValue.equals(objStr)) {
						return i;
					}
				} catch (JSONException e) {}
			}
		}
		
		return -1;
	}

	/**
	 * Counts the patterns found as substrings of target, each wrapped in sep when sep is given:
	 * with sep "," and target ",a,b,", patterns {a, c} give 1.
	 */
	public static int countMatches(Set<? extends String> patterns, String sep, String target) {
		if (target == null || target.length() <= 0) {
			return 0;
		}
		int count = 0;
		for (String s : patterns) {
			String str = (sep == null) ? s : sep + s + sep;
			if (target.indexOf(str) >= 0) {
				count ++;
			}
		}
		return count;
	}

	/**
	 * A null side returns the other; if either string fails to parse, the first string is returned
	 * unchanged.
	 */
	public static String mergeJsonArrays(String jsonArr1, String jsonArr2) {
		if (jsonArr1 == null) {
			return jsonArr2;
		}
		if (jsonArr2 == null) {
			return jsonArr1;
		}
		
		try {
			JSONArray json1 = new JSONArray(jsonArr1);
			JSONArray json2 = new JSONArray(jsonArr2);
			mergeBySender(json1, json2, true);
			return json1.toString();
		} catch (JSONException e) {}
		
		return jsonArr1;
	}
	
	/**
	 * Appends each pattern object whose sender has no match in jsonArr; on a match, modifySender
	 * copies the pattern's untrimmed sender into the existing object, so " a" replaces "a".
	 * jsonArr is changed in place and returned.
	 */
	public static JSONArray mergeBySender(JSONArray jsonArr, JSONArray patternArr, boolean modifySender) {
		if (jsonArr == null) {
			return patternArr;
		}
		if (patternArr == null) {
			return jsonArr;
		}
		
		for (int i = 0; i < patternArr.length(); ++i) {
			try {
				JSONObject obj = patternArr.getJSONObject(i);
				if (obj.getString("sender") != null) {
					int index = indexOfMatch(jsonArr, obj, "sender");
					if (index < 0) {
						jsonArr.put(obj);
					} else {
						if (modifySender) {
							if (obj.has("sender")) {
								String sender = obj.getString("sender");
								JSONObject objInArr = jsonArr.getJSONObject(index);
								objInArr.put("sender", sender);
							}
						}
					}
				}
			} catch (JSONException e) {}
		}
		
		return jsonArr;		
	}

	/**
	 * Arrays of 50 or fewer entries come back unchanged; longer ones are copied from start onward,
	 * stopping at the first non-object entry. For 60 entries and start 10, the result holds
	 * entries 10 to 59.
	 */
	public static JSONArray truncateArray(JSONArray jsonArr, int start) {
		int len = jsonArr.length();
		if (len > 50) {
			JSONArray newArr = new JSONArray();
			for (int i = start; i < len; ++i) {
				try {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					newArr.put(jsonObj);
				} catch (JSONException e) {
					break;
				}
			}
			return newArr;
		}
		
		return jsonArr;
	}
}
