/*
 * Builds AedInfoRecord from hand-made JSON objects and checks how it turns time strings into
 * schedule fields, when it reports a schedule or a time range, and what it sets for fields that
 * are null or missing. record puts JSONObject.NULL for a null argument, so such a key is present
 * but null.
 */
package jp.co.dalvaren.aedsearch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AedInfoRecordTest {
    static AedInfoRecord record(String start, String end) throws Exception {
        return new AedInfoRecord(new JSONObject().put("Id", 3)
                .put("ScheduleDayStartTime", start == null ? JSONObject.NULL : start)
                .put("ScheduleDayEndTime", end == null ? JSONObject.NULL : end));
    }

    @Test
    public void timesBecomeHourMinuteSecond() throws Exception {
        AedInfoRecord record = record("1970-01-01T08:30:00.000Z", "08:30");
        // A full timestamp is reduced to HHmmss, giving "083000", while a value in another form
        // such as "08:30" is kept as given.
        assertEquals("083000", record.scheduleDayStartTime);
        assertEquals("08:30", record.scheduleDayEndTime);
    }

    @Test
    public void scheduleNeedsBothTimes() throws Exception {
        assertTrue(record("1970-01-01T08:30:00.000Z", "1970-01-01T17:00:00.000Z").hasSheduleTime());
        // If either time is null, hasSheduleTime is false.
        assertFalse(record("1970-01-01T08:30:00.000Z", null).hasSheduleTime());
        assertFalse(record(null, "1970-01-01T17:00:00.000Z").hasSheduleTime());
    }

    @Test
    public void rangeOfTimeIsStrictlyBetweenStartAndEnd() throws Exception {
        // A window from 00:00:00 to 23:59:59 counts as in range. Equal start and end times never
        // do, and neither does a missing start.
        assertTrue(record("1970-01-01T00:00:00.000Z", "1970-01-01T23:59:59.000Z").isRangeOfTime());
        assertFalse(record("1970-01-01T23:59:59.000Z", "1970-01-01T23:59:59.000Z").isRangeOfTime());
        assertFalse(record(null, "1970-01-01T23:59:59.000Z").isRangeOfTime());
    }

    @Test
    public void missingOrNullFieldsAreZeroOrEmpty() throws Exception {
        // A null Id becomes 0 and a null City becomes "". Latitude and perfecture, absent from the
        // JSON, become 0.0 and "".
        AedInfoRecord record = new AedInfoRecord(new JSONObject().put("Id", JSONObject.NULL).put("City", JSONObject.NULL));
        assertEquals(0, record.id);
        assertEquals(0.0, record.latitude, 0.0);
        assertEquals("", record.city);
        assertEquals("", record.perfecture);
    }
}
