/*
 * Configuration response carrying log masking rules, bound from JSON by the annotated constructor.
 * It holds a map of value rules from key to a single string and a map of message rules from key to
 * a list of strings. Equality treats each message rule list without regard to the order of its
 * elements.
 */
package com.ralvivia.frejaeid.service.commons.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LogSettings implements ConfigurationResponse {

    public static final String PATH = "/logging";

    private final Map<String, String> maskValueRules;

    private final Map<String, List<String>> maskMessageRules;

    /**
     * Both maps are stored as given, not copied, so later changes to the caller's maps show
     * through the getters.
     */
    @JsonCreator
    public LogSettings(@JsonProperty("maskValueRules") Map<String, String> maskValueRules, @JsonProperty("maskMessageRules") Map<String, List<String>> maskMessageRules) {
        this.maskValueRules = maskValueRules;
        this.maskMessageRules = maskMessageRules;
    }

    public Map<String, String> getMaskValueRules() {
        return maskValueRules;
    }

    public Map<String, List<String>> getMaskMessageRules() {
        return maskMessageRules;
    }

    @Override
    public int hashCode() {
        // Only the message rule keys: equals compares the rule lists regardless of order.
        return Objects.hash(maskValueRules, maskMessageRules == null ? null : maskMessageRules.keySet());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        LogSettings other = (LogSettings) obj;
        if (!Objects.equals(maskValueRules, other.maskValueRules)) {
            return false;
        }

        // Message rule lists are compared regardless of element order, over the same keys
        if (maskMessageRules == null || other.maskMessageRules == null) {
            // Equal only when both sides are null; a null on one side alone fails.
            return maskMessageRules == other.maskMessageRules;
        }
        if (maskMessageRules.size() != other.maskMessageRules.size()) {
            return false;
        }
        Iterator<Map.Entry<String, List<String>>> i = maskMessageRules.entrySet().iterator();
        // Only keys present in this map are visited; with equal sizes, the other map holds no more.
        while (i.hasNext()) {
            Map.Entry<String, List<String>> e = i.next();
            String key = e.getKey();
            List<String> value = e.getValue();
            if (value == null) {
                // A null list matches only a key that the other map holds explicitly with a null
                // value, because get alone cannot tell an absent key from a null value.
                if (other.maskMessageRules.get(key) == null && other.maskMessageRules.containsKey(key)) {
                    continue;
                } else {
                    return false;
                }
            } else {
                List<String> otherValue = other.maskMessageRules.get(key);

                if (value == otherValue) {
                    continue;
                }
                if (otherValue == null) {
                    return false;
                }
                // Lists of different length never match, even if they share elements.
                if (value.size() != otherValue.size()) {
                    return false;
                }
                // Each element of the other list must occur somewhere in this one. So [a, b]
                // equals [b, a], while [a, b] against [a, c] returns false at c.
                for (int index = 0; index < value.size(); ++index) {
                    if (!value.contains(otherValue.get(index))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
