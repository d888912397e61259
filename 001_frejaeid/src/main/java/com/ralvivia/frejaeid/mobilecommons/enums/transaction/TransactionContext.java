package com.ralvivia.frejaeid.mobilecommons.enums.transaction;

/**
 * Whether the user acts in a transaction for themselves or for an organisation.
 */
public enum TransactionContext {
    PERSONAL,
    ORGANISATIONAL
}
