package com.ralvivia.frejaeid.relyingpartysslcerttool.enums;

/**
 * Words the windows show. getText() is for messages, where the words are joined with other text;
 * getFormattedText() is for labels, buttons and window titles, which hold one line each, so it
 * gives the same words.
 */
public enum GuiElement {
    ALREADY_UNZIPPED("Already unzipped"),
    BACK("Back"),
    BROWSE("Browse"),
    CERTIFICATE_CHAIN_FILE("Certificate chain file"),
    CLIENT_CERTIFICATE_FILE("Client certificate file"),
    COMMON_NAME("Common name"),
    COUNTRY("Country"),
    GENERATE("Generate"),
    GENERATE_KEY_AND_CSR("Generate key and CSR"),
    KEYSTORE_FILE("Keystore file"),
    KEYSTORE_PASSWORD("Keystore password"),
    KEY_SIZE("Key size"),
    MISSING_PARAMETERS("Missing parameters:"),
    ORGANISATIONAL_UNIT("Organisational unit"),
    ORGANISATION_IDENTIFIER("Organisation identifier"),
    ORGANISATION_NAME("Organisation name"),
    OUTPUT_DIRECTORY("Output directory"),
    PROCESS_CERTIFICATION_RESPONSE("Process response"),
    PRODUCTION_ENVIRONMENT("Production environment"),
    TEST_CONNECTION("Test connection"),
    TEST_ENVIRONMENT("Test environment"),
    UNZIP_FILE("Unzip file"),
    USE_FOR_SESSION("Use for this session"),
    ZIP_FILE("Zip file");

    private final String text;

    GuiElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getFormattedText() {
        return text;
    }
}
