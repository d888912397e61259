/*
 * Collects a keystore file and its password, then runs a connection test against the environment
 * chosen earlier without blocking the Swing event thread. The constructor builds a file chooser
 * row, a password row and two buttons. The chooser's action stores the picked file in
 * selectedKeyStoreFile; the test button later checks that field and the background worker reads
 * it. While the test runs in MyTestConnectionSwingWorker, a loading dialog is shown, and done()
 * closes it and reports success or the failure cause. Back returns to WelcomeWindow with the same
 * environment flag.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.SslServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.SslService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class TestConnectionWindow extends JFrame {

    /**
     * This is the name of a system property, not a path. Reading it makes the chooser start in the
     * process working directory.
     */
    private static final String DEFAULT_DIRECTORY = "user.dir";
    private static final String KEYSTORE_EXTENSION = "pfx";
    /**
     * Starting folder for the keystore chooser. The field is final, so every chooser opening
     * starts from this same directory.
     */
    private final File selectedDirectory = new File(System.getProperty(DEFAULT_DIRECTORY));
    /**
     * Stays null until a keystore is picked or passed in. testConnectionSetOnAction reports null
     * as a missing parameter, and the worker dereferences the field, so the worker must only be
     * started after that check.
     */
    private File selectedKeyStoreFile;
    private final boolean isTestServer;

    /**
     * Creates new form {@link  TestConnectionWindow}.
     *
     * @param isTestServer if the test server is chosen
     * @param keystoreFile keystore
     */
    public TestConnectionWindow(boolean isTestServer, File keystoreFile) {
        this.isTestServer = isTestServer;
        setTitle(GuiElement.TEST_CONNECTION.getText());
        GuiService guiService = new GuiService();
        // The service is built with the environment flag, so the test targets the server chosen in
        // ServerChooserWindow.
        SslService sslService = new SslService(this.isTestServer);
        Box keystorePasswordHBox = guiService.passwordFieldFunction.apply(GuiElement.KEYSTORE_PASSWORD.getFormattedText());
        guiService.setToolTipHBox.accept(keystorePasswordHBox, "Password for decrypting your keystore.");
        Box keystoreChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.KEYSTORE_FILE.getFormattedText(), false);
        guiService.setToolTipHBox.accept(keystoreChooserHBox, "Choose your keystore that was made by this program. Example: <YOUR_KEYSTORE>.pfx");
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(keystoreChooserHBox, (ActionEvent e) -> {
            // The chooser is filtered to the pfx extension. Whatever it returns replaces any
            // earlier pick and is the file the next test uses.
            selectedKeyStoreFile = guiService.fileChooserButtonOnAction(KEYSTORE_EXTENSION, selectedDirectory, keystoreChooserHBox);
        });

        JButton testConnectionButton = guiService.buttonFunction.apply(GuiElement.TEST_CONNECTION.getFormattedText(), (ActionEvent e) -> {
            testConnectionSetOnAction(guiService, keystorePasswordHBox, sslService);
        });
        guiService.setToolTipConsumer.accept(testConnectionButton, "When you input all parameters click here to test the connection with server.");

        JButton backButton = guiService.buttonFunction.apply(GuiElement.BACK.getFormattedText(), (ActionEvent e) -> {
            this.dispose();
            new WelcomeWindow(this.isTestServer);
        });
        guiService.setToolTipConsumer.accept(backButton, "Return to main window.");

        //Set keystore file from previous window
        if (keystoreFile != null) {
            // A keystore handed in by the caller is preselected, and its absolute path is shown in
            // the chooser's text field, so the user only has to type the password. WelcomeWindow
            // passes null, which leaves both the field and the text empty.
            selectedKeyStoreFile = keystoreFile;
            JTextField keystoreChooserTextField = guiService.getTextFieldFunction.apply(keystoreChooserHBox);
            keystoreChooserTextField.setText(selectedKeyStoreFile.getAbsolutePath());
        }

        JPanel panel = new JPanel();
        panel.add(keystoreChooserHBox);
        panel.add(keystorePasswordHBox);
        panel.setLayout(guiService.gridLayoutFunction.apply(panel, false));

        JPanel secondPanel = new JPanel();
        secondPanel.setLayout(new GridBagLayout());

        // One constraints object is reused and only gridy changes. All four components therefore
        // stack in a single column spanning two cells, in the order 10 to 13. Only the relative
        // order of these values matters.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        secondPanel.add(panel, gridBagConstraints);

        gridBagConstraints.gridy = 11;

        // The empty panel in row 11 works as a spacer between the input rows and the buttons.
        secondPanel.add(new JPanel(), gridBagConstraints);

        gridBagConstraints.gridy = 12;
        secondPanel.add(testConnectionButton, gridBagConstraints);

        gridBagConstraints.gridy = 13;
        secondPanel.add(backButton, gridBagConstraints);

        guiService.setFramePanel.accept(secondPanel, this);
        requestFocusInWindow();
    }

    /**
     * Runs on the event thread. Each missing input is appended to one message, so a user who
     * supplied neither file nor password sees both lines in a single error dialog, and no worker
     * is started.
     */
    private void testConnectionSetOnAction(GuiService guiService, Box keystorePasswordHBox, SslService sslService) {
        JDialog loadingDialog;
        String password;
        SwingWorker mySwingWorker;
        password = guiService.getTextFieldFunction.apply(keystorePasswordHBox).getText();
        // This flag is local and starts false on every click, so an earlier failed attempt does
        // not affect the next one.
        boolean inputValidationCondition = false;
        String errorMessage = GuiElement.MISSING_PARAMETERS.getText() + "\n";
        if (selectedKeyStoreFile == null) {
            inputValidationCondition = true;
            errorMessage += GuiElement.KEYSTORE_FILE.getText() + "\n";
        }
        if (password.isEmpty()) {
            inputValidationCondition = true;
            errorMessage += GuiElement.KEYSTORE_PASSWORD.getText() + "\n";
        }
        if (inputValidationCondition) {
            JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            loadingDialog = guiService.loadingDialogFunction.apply("Testing connection, please wait", this);
            // A new worker is created on each click, because a SwingWorker instance can be
            // executed only once.
            mySwingWorker = new MyTestConnectionSwingWorker(sslService, password, loadingDialog);
            mySwingWorker.execute();
            // The worker is started before the dialog is shown, so the test is already running
            // whatever setVisible does here. done() is what disposes the dialog.
            loadingDialog.setVisible(true);
        }
    }

    /**
     * Reads selectedKeyStoreFile from the enclosing window when it runs, rather than capturing the
     * file when it is created.
     */
    private class MyTestConnectionSwingWorker extends SwingWorker {

        final SslService sslService;
        final String password;
        final JDialog loadingDialog;

        public MyTestConnectionSwingWorker(SslService sslService, String password, JDialog loadingDialog) {
            this.sslService = sslService;
            this.password = password;
            this.loadingDialog = loadingDialog;
        }

        @Override
        protected Void doInBackground() throws SslServiceException {
            // An SslServiceException thrown here is wrapped by SwingWorker and shows up in done()
            // as the cause of an ExecutionException.
            sslService.testConnection(selectedKeyStoreFile.getPath(), password);
            return null;
        }

        @Override
        protected void done() {
            try {
                // The dialog is disposed as the first statement, so it closes on success and on
                // both failure paths.
                loadingDialog.dispose();
                get();
                // Reached only if get() returns normally, which means testConnection threw
                // nothing.
                JOptionPane.showMessageDialog(null, "Connection successful", "Info", JOptionPane.INFORMATION_MESSAGE);
            } catch (InterruptedException ex) {
                // An interruption is only logged, and no dialog is shown to the user.
                Logger.getLogger(TestConnectionWindow.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                // For an SslServiceException the dialog shows its message. Any other cause is
                // shown through its toString(), which includes the exception class name.
                if (ex.getCause() instanceof SslServiceException) {
                    JOptionPane.showMessageDialog(null, "Please contact Freja eID support\n" + ex.getCause().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null, "Error\n" + ex.getCause(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
