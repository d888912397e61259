/*
 * Enumerates three logging output formats: simple, short simple, and JSON.
 */
package com.ralvivia.frejaeid.service.commons.enums;

/**
 * Available logging patterns.
 *
 */
public enum LoggingPattern {
    SIMPLE_PATTERN,
    SIMPLE_SHORT_PATTERN,
    JSON_PATTERN
}
