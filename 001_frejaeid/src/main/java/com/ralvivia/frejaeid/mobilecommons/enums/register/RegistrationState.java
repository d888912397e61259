package com.ralvivia.frejaeid.mobilecommons.enums.register;

/**
 * Registration levels of a user, from the lowest: an e-mail only account, a checked identity
 * document, then an identity checked in person.
 */
public enum RegistrationState {
    BASIC,
    EXTENDED,
    PLUS
}
