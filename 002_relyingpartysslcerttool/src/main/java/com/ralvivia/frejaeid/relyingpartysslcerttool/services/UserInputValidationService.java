/*
 * Validates a filled-in InputForm before the tool uses it. Forbidden characters in the four name
 * fields and missing required values are gathered into one message, so the user sees every problem
 * at once. An exception is thrown only after all checks have run.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import com.ralvivia.frejaeid.relyingpartysslcerttool.InputForm;
import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.UserInputValidationServiceException;

/**
 * UserInputValidator. Validating user inputs which can produce errors.
 */
public class UserInputValidationService {

    /**
     * These characters are rejected in common name, organisation identifier, organisation name and
     * organisational unit. Other fields are not checked for them.
     */
    private static final String[] INVALID_CHARACTERS = new String[] { "<", ">", "~", "!", "@", "#", "$", "%", "^", "*", "/",
            "\\", "(", ")", "?", ".", ",", "&", ";", "+" };
    private static final String PARAMETER_PLACEHOLDER = "#PARAMETER#";
    private static final String INVALID_CHARACTER_PLACEHOLDER = "#INVALID_CHARACTER#";
    /**
     * Placeholders are replaced in a fixed order: the character first, then the field name.
     * Replacing "#" for its placeholder leaves "#PARAMETER#" intact, so that second replace still
     * works.
     */
    private static final String ERROR_MESSAGE = "Invalid character " + INVALID_CHARACTER_PLACEHOLDER + " in "
            + PARAMETER_PLACEHOLDER + "\n";

    public void validateUserInput(final InputForm userInputForm) throws UserInputValidationServiceException {
        boolean validationFailed = false;

        final StringBuilder validationStringMessage = new StringBuilder();

        // The outer loop runs over characters, so messages are grouped by character and then by
        // field. For example, a common name "a<b." yields a "<" line and later a "." line.
        for (String invalidCharacter : INVALID_CHARACTERS) {
            if (userInputForm.getCommonName()
                    .contains(invalidCharacter)) {
                validationFailed = true;
                // One line is added per character per field. A character that appears several
                // times in one field still produces only a single line.
                validationStringMessage
                        .append(ERROR_MESSAGE.replace(INVALID_CHARACTER_PLACEHOLDER, invalidCharacter)
                                .replace(PARAMETER_PLACEHOLDER, GuiElement.COMMON_NAME.getText()));
            }
            if (userInputForm.getOrganisationIdentifier()
                    .contains(invalidCharacter)) {
                validationFailed = true;
                validationStringMessage.append(ERROR_MESSAGE.replace(INVALID_CHARACTER_PLACEHOLDER, invalidCharacter)
                        .replace(PARAMETER_PLACEHOLDER, GuiElement.ORGANISATION_IDENTIFIER.getText()));
            }

            if (userInputForm.getOrganisationName()
                    .contains(invalidCharacter)) {
                validationFailed = true;
                validationStringMessage.append(ERROR_MESSAGE.replace(INVALID_CHARACTER_PLACEHOLDER, invalidCharacter)
                        .replace(PARAMETER_PLACEHOLDER, GuiElement.ORGANISATION_NAME.getText()));
            }

            if (userInputForm.getOrganisationalUnit()
                    .contains(invalidCharacter)) {
                validationFailed = true;
                validationStringMessage.append(ERROR_MESSAGE.replace(INVALID_CHARACTER_PLACEHOLDER, invalidCharacter)
                        .replace(PARAMETER_PLACEHOLDER, GuiElement.ORGANISATIONAL_UNIT.getText()));
            }
        }

        // Missing values go into a separate list under their own heading, after all the character
        // errors.
        final StringBuilder missingParameters = new StringBuilder();
        // Country is checked for null because it comes from a selection. The other required fields
        // are checked for empty strings.
        if (userInputForm.getCountry() == null) {
            validationFailed = true;
            missingParameters.append(GuiElement.COUNTRY.getText())
                    .append("\n");
        }
        if (userInputForm.getOrganisationName()
                .isEmpty()) {
            validationFailed = true;
            missingParameters.append(GuiElement.ORGANISATION_NAME.getText())
                    .append("\n");
        }
        if (userInputForm.getOrganisationIdentifier()
                .isEmpty()) {
            validationFailed = true;
            missingParameters.append(GuiElement.ORGANISATION_IDENTIFIER.getText())
                    .append("\n");
        }
        if (userInputForm.getPrivateKeyPassword()
                .isEmpty()) {
            validationFailed = true;
            missingParameters.append(GuiElement.KEYSTORE_PASSWORD.getText())
                    .append("\n");
        }
        if (userInputForm.getKeystoreFileName()
                .isEmpty()) {
            validationFailed = true;
            missingParameters.append(GuiElement.KEYSTORE_FILE.getText())
                    .append("\n");
        }

        if (!missingParameters.toString()
                .isEmpty()) {

            // A blank line is inserted only when character errors already exist, so a message with
            // only missing fields does not start with an empty line.
            if (!validationStringMessage.toString()
                    .isEmpty()) {
                validationStringMessage.append("\n");
            }
            validationStringMessage.append(GuiElement.MISSING_PARAMETERS.getText())
                    .append("\n")
                    .append(missingParameters);
        }

        // The flag is set by every failing check, so the exception carries the full combined text.
        if (validationFailed) {
            throw new UserInputValidationServiceException(validationStringMessage.toString());
        }
    }
}
