/*
 * Plain JUnit checks on ErrorMapper. errorMap puts the exception's simple class name under code
 * and its toString under message, and adds a details entry holding null. An EnabledMessage map
 * must round-trip through EnableRequest.fromMap, while an empty map gives a null enabled value.
 */
package d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class ErrorMapperTest {

    @Test
    public void errorMapHoldsCodeMessageAndNullDetails() {
        Map<String, Object> map = ErrorMapper.errorMap(new IllegalStateException("boom"));
        assertEquals("IllegalStateException", map.get("code"));
        assertEquals("java.lang.IllegalStateException: boom", map.get("message"));
        // containsKey tells a present null details entry apart from a missing key, which get alone
        // cannot.
        assertTrue(map.containsKey("details"));
        assertNull(map.get("details"));
    }

    @Test
    public void enableRequestReadsWhatEnabledMessageWrites() {
        ErrorMapper.EnabledMessage message = new ErrorMapper.EnabledMessage();
        message.setEnabled(true);
        assertEquals(Boolean.TRUE, ErrorMapper.EnableRequest.fromMap(message.toMap()).getEnabled());
        assertNull(ErrorMapper.EnableRequest.fromMap(Collections.emptyMap()).getEnabled());
    }
}
