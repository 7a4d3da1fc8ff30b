/*
 * Converts between map-shaped messages and small typed objects for a settings API with an apply
 * call and an isEnabled query. errorMap turns any Throwable into message, code and details
 * entries. EnabledMessage.toMap and EnableRequest.fromMap each carry a single "enabled" Boolean.
 */
package d.settings;

import java.util.HashMap;
import java.util.Map;

public class ErrorMapper {
    /**
     * Example: new IllegalStateException("x") maps to message "java.lang.IllegalStateException:
     * x", code "IllegalStateException" and details null.
     */
    static Map<String, Object> errorMap(Throwable error) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", error.toString());
        errorMap.put("code", error.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }

    public static class EnabledMessage {
        private Boolean enabled;

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // An unset enabled is still written, as the key "enabled" mapped to null.
            toMapResult.put("enabled", enabled);
            return toMapResult;
        }
    }

    public interface SettingsApi {
        void apply(EnableRequest request);

        EnabledMessage isEnabled();
    }

    public static class EnableRequest {
        private Boolean enabled;

        public Boolean getEnabled() {
            return enabled;
        }

        static EnableRequest fromMap(Map<String, Object> map) {
            EnableRequest fromMapResult = new EnableRequest();
            Object enabled = map.get("enabled");
            // A missing key yields null, while a value that is not a Boolean throws
            // ClassCastException.
            fromMapResult.enabled = (Boolean) enabled;
            return fromMapResult;
        }
    }
}
