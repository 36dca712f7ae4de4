/*
 * Checks the bluetooth JSON helpers through what they return: key matching on JSON arrays, value
 * collection, merging, wrapped pattern counting, parse failure and array capping. Each test builds
 * literal JSON strings, so the expected values also record the helpers' trimming and merge rules.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void matchesByTrimmedKeyAndMergesBySender() throws Exception {
        JSONArray arr = JsonUtils.parseJsonArray("[{\"sender\":\" a\",\"n\":1},{\"sender\":\"b\"},5]");
        // Values are compared after trimming, so "b " finds "b" at index 1. A value that trims to
        // empty matches nothing and gives -1.
        assertEquals(1, JsonUtils.indexOfMatch(arr, new JSONObject("{\"sender\":\"b \"}"), "sender"));
        assertEquals(-1, JsonUtils.indexOfMatch(arr, new JSONObject("{\"sender\":\" \"}"), "sender"));
        // collectValues returns the values untrimmed, so " a" keeps its space.
        assertEquals(new TreeSet<>(Set.of(" a", "b")), new TreeSet<>(JsonUtils.collectValues(arr, "sender")));
        assertTrue(JsonUtils.containsAnyMatch(arr.toString(), "[{\"sender\":\"a\"}]", "sender"));
        assertFalse(JsonUtils.containsAnyMatch(arr.toString(), "[{\"sender\":\"c\"}]", "sender"));

        // The second array's "a" replaces the first's "a " because they match after trimming. "c"
        // is appended and the object with no sender is dropped, which leaves two entries.
        JSONArray merged = new JSONArray(JsonUtils.mergeJsonArrays(
                "[{\"sender\":\"a \"}]", "[{\"sender\":\"a\"},{\"sender\":\"c\"},{\"x\":1}]"));
        assertEquals(2, merged.length());
        assertEquals("a", merged.getJSONObject(0).getString("sender"));
        assertEquals("c", merged.getJSONObject(1).getString("sender"));
        // If the second input cannot be parsed, the first array's text comes back unchanged.
        assertEquals("[1]", JsonUtils.mergeJsonArrays("[1]", "not json"));
    }

    @Test
    public void countsWrappedPatternsAndTruncatesLongArrays() throws Exception {
        // With "," as the wrapper the pattern is looked for as ",b,", which occurs in "a,b,c" but
        // not in "b,c", where b starts the string. A null wrapper searches for the bare patterns,
        // so b and c both count.
        assertEquals(1, JsonUtils.countMatches(Set.of("b"), ",", "a,b,c"));
        assertEquals(0, JsonUtils.countMatches(Set.of("b"), ",", "b,c"));
        assertEquals(2, JsonUtils.countMatches(Set.of("b", "c"), null, "b,c"));
        assertNull(JsonUtils.parseJsonObject("{"));

        JSONArray big = new JSONArray();
        for (int i = 0; i < 60; i++) {
            big.put(new JSONObject().put("i", i));
        }
        // A 60-item array with 10 comes back with 50 items starting at i = 10. A one-item array is
        // returned as the same instance.
        JSONArray cut = JsonUtils.truncateArray(big, 10);
        assertEquals(50, cut.length());
        assertEquals(10, cut.getJSONObject(0).getInt("i"));
        JSONArray small = new JSONArray("[{}]");
        assertSame(small, JsonUtils.truncateArray(small, 1));
    }
}
