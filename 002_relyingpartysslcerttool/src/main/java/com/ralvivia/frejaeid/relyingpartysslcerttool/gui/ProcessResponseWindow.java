/*
 * Swing form that turns an issued certificate, a PEM chain and an existing keystore into a
 * finished keystore, then hands it to a connection test. Each chooser lambda stores its pick in a
 * field; a chain file with the default name in the given directory is preselected. When the
 * process button is clicked, generateKeystoreOnAction lists any missing inputs; otherwise it calls
 * CryptoService to build the keystore, verify the certificate against the chain, and verify the
 * keystore's key and certificate. On success the window closes and a TestConnectionWindow opens
 * with the chosen keystore; any CryptoServiceException is shown and the form stays open.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.CryptoService;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProcessResponseWindow extends JFrame {
    /**
     * These chooser results stay null until picked, and generateKeystoreOnAction treats null as
     * missing.
     */
    private File selectedKeyStoreFile;
    private File selectedCertificateFile;
    /**
     * Fixed starting directory for all three file choosers.
     */
    private final File selectedDirectory;
    private File selectedPemFile;
    private final boolean isTestServer;

    /**
     * Extension filters handed to the chooser, written without the dot.
     */
    private static final String KEYSTORE_EXTENSION = "pfx";
    private static final String CERTIFICATE_EXTENSION = "cer";
    private static final String PEM_EXTENSION = "pem";
    /**
     * Looked up in defaultDirectory at construction to prefill the chain file.
     */
    private static final String DEFAULT_PEM_FILE = "Freja eID Production Certificates.pem";

    public ProcessResponseWindow(boolean isTestServer, String defaultDirectory) {
        GuiService guiService = new GuiService();
        CryptoService cryptoService = new CryptoService();
        this.isTestServer = isTestServer;
        this.selectedDirectory = new File(defaultDirectory);
        setTitle(GuiElement.PROCESS_CERTIFICATION_RESPONSE.getText());

        Box certificateChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.CLIENT_CERTIFICATE_FILE.getFormattedText(), false);
        guiService.setToolTipHBox.accept(certificateChooserHBox, "Your relying party issued certificate. Example: <YOUR CERTIFICATE>.cer");
        // Each chooser lambda reassigns its field, so a later click of the process button uses the
        // latest pick.
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(certificateChooserHBox, e -> selectedCertificateFile = guiService.fileChooserButtonOnAction(CERTIFICATE_EXTENSION, selectedDirectory, certificateChooserHBox));
        Box pemFileChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.CERTIFICATE_CHAIN_FILE.getFormattedText(), false);
        guiService.setToolTipHBox.accept(pemFileChooserHBox, "Choose Freja eID certificate chain. Contains booth root and CA certificates. Example: Freja eID Production Certificates.pem");
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(pemFileChooserHBox, e -> selectedPemFile = guiService.fileChooserButtonOnAction(PEM_EXTENSION, selectedDirectory, pemFileChooserHBox));
        Box keystoreChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.KEYSTORE_FILE.getFormattedText(), false);
        guiService.setToolTipHBox.accept(keystoreChooserHBox, "Choose your KeyStore that was made by this program. Example: <YOUR_KEYSTORE>.pfx");
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(keystoreChooserHBox, e -> selectedKeyStoreFile = guiService.fileChooserButtonOnAction(KEYSTORE_EXTENSION, selectedDirectory, keystoreChooserHBox));
        Box keystorePasswordHBox = guiService.passwordFieldFunction.apply(GuiElement.KEYSTORE_PASSWORD.getFormattedText());
        guiService.setToolTipHBox.accept(keystorePasswordHBox, "Password that will be used to encrypt your private key. Remember it.");

        JButton generateKeystoreButton = guiService.buttonFunction.apply(GuiElement.PROCESS_CERTIFICATION_RESPONSE.getFormattedText(), e -> generateKeystoreOnAction(guiService, keystorePasswordHBox, cryptoService));
        guiService.setToolTipConsumer.accept(generateKeystoreButton, "When you input all parameters click here to generate keystore.");

        JButton backButton = guiService.buttonFunction.apply(GuiElement.BACK.getFormattedText(), e -> {
            dispose();
            new WelcomeWindow(isTestServer);
        });
        // If the default chain file exists, it is preselected and its absolute path is shown, so
        // the chain chooser can be skipped. This needs pemFileChooserHBox to exist already.
        File defaultPemFile = new File(defaultDirectory, DEFAULT_PEM_FILE);
        if (defaultPemFile.exists()){
            selectedPemFile = defaultPemFile;
            JTextField pemFileChooserTextField = guiService.getTextFieldFunction.apply(pemFileChooserHBox);
            pemFileChooserTextField.setText(selectedPemFile.getAbsolutePath());
        }
        guiService.setToolTipConsumer.accept(backButton, "Return to main window.");

        //Panel0
        JPanel panel = new JPanel();
        panel.add(certificateChooserHBox);
        panel.add(pemFileChooserHBox);
        panel.add(keystoreChooserHBox);
        panel.add(keystorePasswordHBox);
        panel.setLayout(guiService.gridLayoutFunction.apply(panel, false));

        //Panel1
        JPanel secondPanel = new JPanel();
        secondPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        secondPanel.add(panel, gridBagConstraints);
        gridBagConstraints.gridy = 11;
        secondPanel.add(new JPanel(), gridBagConstraints);
        gridBagConstraints.gridy = 12;
        secondPanel.add(generateKeystoreButton, gridBagConstraints);
        gridBagConstraints.gridy = 13;
        secondPanel.add(backButton, gridBagConstraints);

        //Adding panel to frame
        guiService.setFramePanel.accept(secondPanel, this);
        requestFocusInWindow();
    }

    /**
     * Checks that all three files were chosen and the password is non-empty. It then runs keystore
     * generation and two verifications in sequence.
     */
    private void generateKeystoreOnAction(GuiService guiService, Box keystorePasswordHBox, CryptoService cryptoService) {
        try {
            boolean inputValidationCondition = false;
            // A heading followed by one line per missing item. For example, no certificate and an
            // empty password give the heading plus two lines.
            String errorMessage = GuiElement.MISSING_PARAMETERS.getFormattedText() + "\n";
            String password = guiService.getTextFieldFunction.apply(keystorePasswordHBox).getText();
            if (selectedCertificateFile == null) {
                inputValidationCondition = true;
                errorMessage += (GuiElement.CLIENT_CERTIFICATE_FILE.getText() + "\n");
            }
            if (selectedPemFile == null) {
                inputValidationCondition = true;
                errorMessage += (GuiElement.CERTIFICATE_CHAIN_FILE.getText() + "\n");
            }
            if (selectedKeyStoreFile == null) {
                inputValidationCondition = true;
                errorMessage += (GuiElement.KEYSTORE_FILE.getText() + "\n");
            }
            if (password.isEmpty()) {
                inputValidationCondition = true;
                errorMessage += (GuiElement.KEYSTORE_PASSWORD.getText() + "\n");
            }
            if (inputValidationCondition) {
                inputValidationCondition = false;
                JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                // The password goes into both password arguments. If either verification below
                // throws, generateKeystore has already run on the chosen keystore file.
                cryptoService.generateKeystore(selectedCertificateFile.getPath(), selectedKeyStoreFile.getPath(), password,
                        password, selectedPemFile.getPath());

                // The certificate is checked against the chain, then the keystore's private key is
                // checked against its certificate.
                cryptoService.verifyCertificate(selectedCertificateFile.getPath(), selectedPemFile.getPath());
                cryptoService.verifyGeneratedPrivateKeyAndCertificate(selectedKeyStoreFile.getPath(), password);
                JOptionPane.showMessageDialog(this, "Keystore generated", "Info", JOptionPane.INFORMATION_MESSAGE);
                // Only a fully successful run leaves this window, passing the chosen keystore file
                // to the connection test.
                this.dispose();
                new TestConnectionWindow(isTestServer, selectedKeyStoreFile);
            }
        } catch (CryptoServiceException ex) {
            // Shows the service's message; the window stays open with its selections so the user
            // can retry.
            JOptionPane.showMessageDialog(this, "Error\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
