package com.ralvivia.frejaeid.relyingpartysslcerttool;

/**
 * What the user entered for one key and CSR generation. The country holds the two-letter code,
 * the file names carry no extension.
 */
public class InputForm {

    private final String country;
    private final String organisationName;
    private final String organisationIdentifier;
    private final String organisationalUnit;
    private final String commonName;
    private final String fileName;
    private final String locationOfZip;
    private final String keystoreFileName;
    private final String keystorePassword;
    private final String privateKeyPassword;
    private final int keySize;

    public InputForm(String country, String organisationName, String organisationIdentifier,
            String organisationalUnit, String commonName, String fileName, String locationOfZip,
            String keystoreFileName, String keystorePassword, String privateKeyPassword, int keySize) {
        this.country = country;
        this.organisationName = organisationName;
        this.organisationIdentifier = organisationIdentifier;
        this.organisationalUnit = organisationalUnit;
        this.commonName = commonName;
        this.fileName = fileName;
        this.locationOfZip = locationOfZip;
        this.keystoreFileName = keystoreFileName;
        this.keystorePassword = keystorePassword;
        this.privateKeyPassword = privateKeyPassword;
        this.keySize = keySize;
    }

    public String getCountry() {
        return country;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getOrganisationIdentifier() {
        return organisationIdentifier;
    }

    public String getOrganisationalUnit() {
        return organisationalUnit;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocationOfZip() {
        return locationOfZip;
    }

    public String getKeystoreFileName() {
        return keystoreFileName;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public int getKeySize() {
        return keySize;
    }
}
