package sdk.core.base.common;

import java.util.Map;

/**
 * Handed in by the merchant app through AlipayPlusClient.logService; receives the sheet's
 * behaviour logs.
 */
public interface LogService {
    /**
     * type names the behaviour, and behavior holds its fields as string pairs.
     */
    void logBehavior(String type, Map<String, String> behavior);
}
