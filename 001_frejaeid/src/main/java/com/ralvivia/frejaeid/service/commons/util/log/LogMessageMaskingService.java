package com.ralvivia.frejaeid.service.commons.util.log;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.spi.LoggingEvent;

public class LogMessageMaskingService {

    protected static final String MASK = "******";

    /**
     * Mask all occurrences in a string based on logging event logger.
     *
     * @param originalMessage
     *            :contains original message that will be masked
     * @param maskingRules
     *            :contains rules that classes logging the content will be masked
     */
    public String getMessageToLog(String originalMessage, LoggingEvent event, Map<String, List<Pattern>> maskingRules) {
        String messageToLog = originalMessage;
        // Rules are looked up by the exact logger name of the event, so a logger without an entry
        // gets the message back unchanged.
        String loggerClassName = event.getLoggerName();
        for (int i = 0; i < maskingRules.size(); i++) {
            if (maskingRules.containsKey(loggerClassName)) {
                List<Pattern> patterns = maskingRules.get(loggerClassName);
                for (Pattern pattern : patterns) {
                    // Each pattern is matched against the original text, not the partly masked
                    // one, so earlier replacements never stop a later pattern from matching.
                    Matcher patternMatcher = pattern.matcher(originalMessage);
                    // if the whole original message matches the pattern
                    if (patternMatcher.matches()) {
                        // Every occurrence of a captured group's text is replaced anywhere in the
                        // message. For example, a group that captured "1234" masks all "1234"
                        // substrings.
                        for (int j = 1; j <= patternMatcher.groupCount(); j++) {
                            // replace each captured group with the mask; an optional group that
                            // took no part, or captured nothing, has nothing to mask
                            if (StringUtils.isNotEmpty(patternMatcher.group(j))) {
                                messageToLog = messageToLog.replace(patternMatcher.group(j), MASK);
                            }
                        }
                    }
                }
            }
        }
        return messageToLog;
    }
}
