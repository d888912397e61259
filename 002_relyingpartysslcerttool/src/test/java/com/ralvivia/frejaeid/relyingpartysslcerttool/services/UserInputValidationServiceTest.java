package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvivia.frejaeid.relyingpartysslcerttool.InputForm;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.UserInputValidationServiceException;

import org.junit.Test;

public class UserInputValidationServiceTest {

    private final UserInputValidationService service = new UserInputValidationService();

    @Test
    public void acceptsFormWithoutOptionalFields() throws Exception {
        service.validateUserInput(new InputForm("SE", "ACME AB", "556677-8888", "", "", "f", "", "k", "pw", "pw", 2048));
    }

    @Test
    public void listsInvalidCharactersThenMissingFields() {
        assertMessage(new InputForm(null, "", "5566.77", "Unit", "a@b;c", "f", "", "", "", "", 2048),
                "Invalid character @ in Common name\n"
                        + "Invalid character . in Organisation identifier\n"
                        + "Invalid character ; in Common name\n"
                        + "\nMissing parameters:\nCountry\nOrganisation name\nKeystore password\nKeystore file\n");
        assertMessage(new InputForm("SE", "A&B", "1", "R+D", "", "f", "", "k", "pw", "pw", 2048),
                "Invalid character & in Organisation name\nInvalid character + in Organisational unit\n");
    }

    private void assertMessage(InputForm form, String message) {
        try {
            service.validateUserInput(form);
            fail();
        } catch (UserInputValidationServiceException ex) {
            assertEquals(message, ex.getMessage());
        }
    }
}
