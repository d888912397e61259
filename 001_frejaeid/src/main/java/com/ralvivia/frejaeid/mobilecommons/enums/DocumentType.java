package com.ralvivia.frejaeid.mobilecommons.enums;

/**
 * Identity documents an extended application can be based on.
 */
public enum DocumentType {
    PASSPORT,
    ID_CARD,
    DRIVING_LICENSE
}
