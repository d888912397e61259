package com.ralvivia.frejaeid.commons.beans.log;

/**
 * How a {@link SensitiveData} value is masked in the log.
 */
public enum MaskingOption {
    /**
     * The whole value is masked.
     */
    MASK_ALL,
    /**
     * The last characters are masked.
     */
    MASK_LAST_ONES,
    /**
     * All but the last characters are masked.
     */
    MASK_ALL_EXCEPT_LAST_ONES,
    /**
     * The e-mail domain is left unmasked, the rest is masked.
     */
    MASK_EMAIL
}
