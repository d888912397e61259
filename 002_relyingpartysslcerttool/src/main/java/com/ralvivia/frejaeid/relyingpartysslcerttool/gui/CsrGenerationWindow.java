/*
 * Swing form that collects certificate subject details, a keystore password and an output
 * directory, then generates a key, keystore and CSR and zips the CSR. On Generate, submitOnAction
 * reads the fields into an InputForm and runs UserInputValidationService on it. Failures are
 * collected into errorMessage and shown; otherwise a confirmation dialog appears and
 * MyCsrSwingWorker runs generation and zipping off the event thread while a loading dialog waits.
 * The fields inputForm, csrFileName and zipDirectory are written by the event handlers and read by
 * the worker. On success the window closes and a WelcomeWindow opens with the same environment
 * flag; on failure the form stays filled in.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.InputForm;
import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.Country;
import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.RsaKeySize;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.UserInputValidationServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.ZipServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.CryptoService;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.UserInputValidationService;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.ZipService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class CsrGenerationWindow extends JFrame {

    /**
     * A system property key, not a path: System.getProperty turns it into the process working
     * directory.
     */
    private static final String DEFAULT_DIRECTORY = "user.dir";
    private static final String DEFAULT_FILE_PATH = "";
    private static final String DEFAULT_CSR_FILE_NAME_EXTENSION = ".csr";
    /**
     * Key size placed in every InputForm built at submit.
     */
    private static final int DEFAULT_KEY_SIZE = RsaKeySize.DEFAULT_KEY_SIZE.getKeySize();
    private static final boolean MULTIPLE_KEY_SIZES = false;
    /**
     * Together with NEW_LINE, this formats each confirmation line as "<label> is <value>\n".
     */
    private static final String IS_INFIX = " is ";
    private static final String NEW_LINE = "\n";

    /**
     * Output directory for the zip. It starts at the working directory, is replaced by each
     * chooser result, and is read at submit, where null becomes an empty path.
     */
    private File zipDirectory;
    /**
     * Set at each submit and read by the worker to find, zip and then delete "<csrFileName>.csr".
     * That relative path resolves against the working directory.
     */
    private String csrFileName;
    private final boolean isTestServer;
    private final UserInputValidationService userInputValidationService;

    /**
     * Parallel arrays in Country declaration order: countryOptions[i] is the displayed name and
     * countryCodes[i] its code. Both are filled by countryNames.
     */
    private final String[] countryOptions;
    private String[] countryCodes;

    /**
     * Holds the last submitted form; the worker's background thread reads it after submitOnAction
     * has built and validated it.
     */
    private InputForm inputForm;
    /**
     * errorMessage collects the validation text and inputValidationCondition flags the failure
     * between the catch block and the error dialog. Both are reset after the dialog is shown, so
     * one submit's errors do not carry into the next.
     */
    private String errorMessage = "";
    private boolean inputValidationCondition = false;

    public CsrGenerationWindow(boolean isTestServer) {
        zipDirectory = new File(System.getProperty(DEFAULT_DIRECTORY));
        GuiService guiService = new GuiService();
        ZipService zipService = new ZipService();
        CryptoService cryptoService = new CryptoService();
        this.isTestServer = isTestServer;
        this.userInputValidationService = new UserInputValidationService();
        setTitle(GuiElement.GENERATE_KEY_AND_CSR.getFormattedText());

        Country[] countries = Country.values();
        // countryNames also fills countryCodes, so it must run before any findCountryCode lookup.
        countryOptions = countryNames(countries);
        RsaKeySize[] rsaKeys = RsaKeySize.values();
        String[] keySizeOptions = keySizeNames(rsaKeys);
        Box countryHBox = guiService.comboBoxFunction.apply(countryOptions, GuiElement.COUNTRY.getFormattedText());
        guiService.setToolTipHBox.accept(countryHBox, "The country the company operates in. Example: Sweden");
        Box organisationNameHBox = guiService.textFieldFunction.apply(GuiElement.ORGANISATION_NAME.getFormattedText());
        guiService.setToolTipHBox.accept(organisationNameHBox, "Legal name of the organisation, as registered with the company register of the country it operates in. Example: ACME AB");
        Box organisationIdentifierHBox = guiService.textFieldFunction.apply(GuiElement.ORGANISATION_IDENTIFIER.getFormattedText());
        guiService.setToolTipHBox.accept(organisationIdentifierHBox, "Organisational number, as registered with the company register of the country it operates in. Example: 556677-8888");
        Box commonNameHBox = guiService.textFieldFunction.apply(GuiElement.COMMON_NAME.getFormattedText());
        guiService.setToolTipHBox.accept(commonNameHBox, "(Optional) Function qualifier, if required. Example: Document signing service");
        Box organisationalUnitHBox = guiService.textFieldFunction.apply(GuiElement.ORGANISATIONAL_UNIT.getFormattedText());
        guiService.setToolTipHBox.accept(organisationalUnitHBox, "(Optional) Internal organisational qualifier, if required. Example: Production");
        Box keystorePasswordHBox = guiService.passwordFieldFunction.apply(GuiElement.KEYSTORE_PASSWORD.getFormattedText());
        guiService.setToolTipHBox.accept(keystorePasswordHBox, "Password that will be used to protect your KeyStore file. Remember it.");
        Box keySizeComboBoxHBox = guiService.comboBoxFunction.apply(keySizeOptions, GuiElement.KEY_SIZE.getFormattedText());
        guiService.setToolTipHBox.accept(keySizeComboBoxHBox, "What will be the key size for RSA algorithm. Hint: higher number is more secure.");

        Box dirChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.OUTPUT_DIRECTORY.getFormattedText(), true);
        guiService.setToolTipHBox.accept(dirChooserHBox, "What will be the directory for all output files. Example: Desktop");
        // The lambda reassigns zipDirectory with whatever the chooser returns, so a later submit
        // uses the latest choice.
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(dirChooserHBox, e -> zipDirectory = guiService.fileChooserButtonOnAction(null, zipDirectory, dirChooserHBox));

        // The boxes are passed in rather than read here, so submitOnAction reads their values at
        // click time.
        JButton submitButton = guiService.buttonFunction.apply(GuiElement.GENERATE.getFormattedText(), e -> submitOnAction(guiService, organisationNameHBox, organisationIdentifierHBox, organisationalUnitHBox, commonNameHBox, keystorePasswordHBox, countryHBox, keySizeComboBoxHBox, cryptoService, zipService));
        guiService.setToolTipConsumer.accept(submitButton, "When you input all parameters click here to check the inputs and start generating files.");

        // Back discards the form and opens a fresh WelcomeWindow for the same environment.
        JButton backButton = guiService.buttonFunction.apply(GuiElement.BACK.getFormattedText(), e -> {
            dispose();
            new WelcomeWindow(isTestServer);
        });
        guiService.setToolTipConsumer.accept(backButton, "Return to main window.");

        JPanel panel = new JPanel();
        panel.add(countryHBox);
        panel.add(organisationNameHBox);
        panel.add(organisationIdentifierHBox);
        panel.add(commonNameHBox);
        panel.add(organisationalUnitHBox);
        panel.add(keystorePasswordHBox);
        panel.add(dirChooserHBox);
        panel.setLayout(guiService.gridLayoutFunction.apply(panel, MULTIPLE_KEY_SIZES));

        JPanel secondPanel = new JPanel();
        // The GridBag stacks the form, an empty spacer panel, Generate and Back in rows 10 to 13
        // of one column.
        secondPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        secondPanel.add(panel, gridBagConstraints);
        gridBagConstraints.gridy = 11;
        secondPanel.add(new JPanel(), gridBagConstraints);
        gridBagConstraints.gridy = 12;
        secondPanel.add(submitButton, gridBagConstraints);
        gridBagConstraints.gridy = 13;
        secondPanel.add(backButton, gridBagConstraints);

        guiService.setFramePanel.accept(secondPanel, this);
        requestFocusInWindow();
    }

    /**
     * Environment tag embedded in the generated file names.
     */
    private String getEnvironmentText() {
        return isTestServer ? "test" : "prod";
    }

    /**
     * Uses the organisation name verbatim, spaces included. For example, "ACME AB" against the
     * test server at millis 123 gives "ACME AB_test_CSR_123".
     */
    private String generateCsrFileName(String organisationName) {
        return organisationName + "_" + getEnvironmentText() + "_CSR_" + System.currentTimeMillis();
    }

    /**
     * Same pattern as the CSR name with "_keystore_". The clock is read again, so the two
     * timestamps can differ by a few milliseconds.
     */
    private String generateKeyStoreName(String organisationName) {
        return organisationName + "_" + getEnvironmentText() + "_keystore_" + System.currentTimeMillis();
    }

  /**
   * Reads every field and builds inputForm, then validates it. A NullPointerException or a
   * validation exception marks the attempt as failed and shows the collected message. Otherwise
   * the user confirms the data, the worker is started, and the method blocks on the loading dialog
   * until the worker finishes. It closes the window only if the worker reports success.
   */
  private void submitOnAction(GuiService guiService, Box organisationNameHBox, Box organisationIdentifierHBox,
      Box organisationalUnitHBox, Box commonNameHBox, Box keystorePasswordHBox,
      Box countryComboBoxHBox, Box keySizeComboBoxHBox, CryptoService cryptoService,
      ZipService zipService) {
    try {
      String organisationName = guiService.getTextFieldFunction
          .apply(organisationNameHBox).getText();
      String organisationIdentifier = guiService.getTextFieldFunction
          .apply(organisationIdentifierHBox).getText();
      String organisationalUnit = guiService.getTextFieldFunction
          .apply(organisationalUnitHBox).getText();
      String fileName = generateCsrFileName(organisationName);
      // Stored in the field because the worker builds the .csr path from csrFileName.
      csrFileName = fileName;
      String commonName = guiService.getTextFieldFunction.apply(commonNameHBox).getText();
      // The combo selection is a Country constant name; findCountryCode maps it to its code and
      // falls back to the text itself.
      String country = findCountryCode(
          guiService.getComboBoxFunction.apply(countryComboBoxHBox).toString());
      int keySize = DEFAULT_KEY_SIZE;
      String keystoreFileName = generateKeyStoreName(organisationName);
      // The password box is read through the same text-field getter, and the value fills both
      // password slots of InputForm.
      String password = guiService.getTextFieldFunction
          .apply(keystorePasswordHBox).getText();
      // A null directory becomes an empty path instead of failing here.
      String locationOfZip = zipDirectory == null ? "" : zipDirectory.getPath();

      inputForm = new InputForm(country, organisationName,
          organisationIdentifier, organisationalUnit, commonName,
          fileName, locationOfZip, keystoreFileName, password,
          password, keySize);

      // Throws UserInputValidationServiceException when the form is invalid. The catch below also
      // takes a NullPointerException from any field read above.
      userInputValidationService.validateUserInput(inputForm);
    } catch (NullPointerException | UserInputValidationServiceException ex) {
      inputValidationCondition = true;
      // A null or empty message still marks the failure but adds no text, so the dialog can appear
      // blank.
      if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
        errorMessage += ex.getMessage();
      }
    }
    if (inputValidationCondition) {
      // The flag and message are cleared here, so the next submit starts with no earlier errors.
      inputValidationCondition = false;
      JOptionPane.showMessageDialog(null, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
      errorMessage = "";
    } else {
      // The summary shows the country name as displayed, while inputForm holds the country code.
      String inputtedText = generateSubmitString(inputForm, guiService.getComboBoxFunction.apply(countryComboBoxHBox).toString());
      int result = JOptionPane.showConfirmDialog(null, "Confirm data:\n" + inputtedText, "Confirm data", JOptionPane.YES_NO_OPTION);
      if (result == JOptionPane.YES_OPTION) {
          // The dialog is created before the worker so the worker's done() can dispose it.
          JDialog loadingDialog = guiService.loadingDialogFunction.apply("CSR is being built, please wait", this);
          MyCsrSwingWorker mySwingWorker = new MyCsrSwingWorker(cryptoService, loadingDialog, zipService, csrFileName);
          // The worker must start before setVisible, because setVisible does not return until
          // done() disposes the dialog; started afterwards, nothing would ever close it.
          mySwingWorker.execute();
          loadingDialog.setVisible(true);

          //This wont be executed until loadingDialog will be disposed. On a failure the window
          // stays open with the entered data.
          if (mySwingWorker.succeeded) {
              dispose();
              new WelcomeWindow(isTestServer);
          }
      }
    }
  }

    /**
     * Builds one "<label> is <value>" line per field. Common name and organisational unit are
     * omitted when empty. The password appears only as its length, for example "secret1" becomes
     * "... is 7 characters long".
     */
    private String generateSubmitString(InputForm userInputForm, String country) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!userInputForm.getCommonName().isEmpty()) {
            stringBuilder.append(GuiElement.COMMON_NAME.getText()).append(IS_INFIX).append(userInputForm.getCommonName()).append(NEW_LINE);
        }
        stringBuilder.append(GuiElement.COUNTRY.getText()).append(IS_INFIX).append(country).append(NEW_LINE);
        if (userInputForm.getLocationOfZip() != null) {
            stringBuilder.append(GuiElement.OUTPUT_DIRECTORY.getText()).append(IS_INFIX).append(userInputForm.getLocationOfZip()).append(NEW_LINE);
        }
        stringBuilder.append(GuiElement.ORGANISATION_IDENTIFIER.getText()).append(IS_INFIX).append(userInputForm.getOrganisationIdentifier()).append(NEW_LINE);
        stringBuilder.append(GuiElement.ORGANISATION_NAME.getText()).append(IS_INFIX).append(userInputForm.getOrganisationName()).append(NEW_LINE);
        if (!userInputForm.getOrganisationalUnit().isEmpty()) {
            stringBuilder.append(GuiElement.ORGANISATIONAL_UNIT.getText()).append(IS_INFIX).append(userInputForm.getOrganisationalUnit()).append(NEW_LINE);
        }
        stringBuilder.append(GuiElement.KEYSTORE_PASSWORD.getText()).append(IS_INFIX).append(userInputForm.getKeystorePassword().length()).append(" characters long").append(NEW_LINE);
        return stringBuilder.toString();
    }

    /**
     * Returns the enum constant names in declaration order and, as a side effect, fills
     * countryCodes at the same indexes.
     */
    private String[] countryNames(Country[] countries) {
        String[] countryNames = new String[countries.length];
        countryCodes = new String[countries.length];

        for (int i = 0; i < countries.length; i++) {
            countryNames[i] = countries[i].name();
            countryCodes[i] = countries[i].getCountryCode();
        }
        return countryNames;
    }

    /**
     * Case-insensitive linear search over the displayed names. A match at index i returns
     * countryCodes[i]; text matching no name is returned unchanged.
     */
    private String findCountryCode(String country) {
        for (int i = 0; i < countryOptions.length; i++) {
            if (country.compareToIgnoreCase(countryOptions[i]) == 0) {
                return countryCodes[i];
            }
        }
        return country;
    }

    /**
     * Labels come from each constant's toString, in declaration order.
     */
    private static String[] keySizeNames(RsaKeySize[] rsaKeys) {
        String[] keySizeNames = new String[rsaKeys.length];
        for (int i = 0; i < rsaKeys.length; i++) {
            keySizeNames[i] = rsaKeys[i].toString();
        }
        return keySizeNames;
    }

    /**
     * Raw SwingWorker: doInBackground runs the slow generation off the event thread, and done()
     * reports the result on the event thread.
     */
    private class MyCsrSwingWorker extends SwingWorker {

        final CryptoService cryptoService;
        final ZipService zipService;
        final JDialog loadingDialog;
        final String fileName;
        /**
         * Written in done() and read by submitOnAction once the loading dialog returns; it stays
         * false on any failure.
         */
        boolean succeeded;

        public MyCsrSwingWorker(CryptoService cryptoService, JDialog loadingDialog, ZipService zipService, String fileName) {
            this.cryptoService = cryptoService;
            this.loadingDialog = loadingDialog;
            this.zipService = zipService;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground() throws ZipServiceException, IOException, UserInputValidationServiceException, CryptoServiceException { // This runs in background thread
            // Generates from the shared inputForm. The next two steps expect "<csrFileName>.csr"
            // to exist in the working directory afterwards.
            cryptoService.runCryptoGenerator(inputForm);
            zipService.zipFile(csrFileName + DEFAULT_CSR_FILE_NAME_EXTENSION, inputForm.getLocationOfZip());
            // Deletes the loose CSR once it is in the archive. A failure here reaches done() as an
            // IOException.
            Files.delete(new File(csrFileName + DEFAULT_CSR_FILE_NAME_EXTENSION).toPath());
            return null;
        }

        @Override
        protected void done() {
            try {
                // Disposing releases the wait in submitOnAction. That code resumes only after
                // done() returns, so succeeded is already set when it is read.
                loadingDialog.dispose();
                get(); // If this try is successful - no exceptions or error
                succeeded = true;
                JOptionPane.showMessageDialog(null, "CSR has been generated and placed in a zip archive. Please email the archive to Freja eID support. ", "Info", JOptionPane.INFORMATION_MESSAGE);

            } catch (InterruptedException ex) {
                JOptionPane.showMessageDialog(null, "Interrupted error", "Error", JOptionPane.ERROR_MESSAGE);
            } catch (ExecutionException ex) {
                Throwable throwable = ex.getCause();
                if (throwable instanceof IOException) {
                    // Any IOException cause, including ones from zipping or deleting, is reported
                    // with this same missing-file text.
                    JOptionPane.showMessageDialog(null, "File " + DEFAULT_CSR_FILE_NAME_EXTENSION + " doesn't exist", "Error", JOptionPane.ERROR_MESSAGE);
                }
                // These checked causes show their own message. A cause of any other type produces
                // no dialog, and succeeded stays false.
                if (throwable instanceof UserInputValidationServiceException || throwable instanceof CryptoServiceException || throwable instanceof ZipServiceException) {
                    JOptionPane.showMessageDialog(null, throwable.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
