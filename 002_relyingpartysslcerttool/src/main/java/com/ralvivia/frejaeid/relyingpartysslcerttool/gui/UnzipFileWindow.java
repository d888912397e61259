/*
 * Lets the user pick a zip archive and an output directory, confirm both, and extract the archive,
 * then moves on to ProcessResponseWindow with that directory. The chooser actions store the picks
 * in selectedZipFile and selectedDirectory. The unzip button checks both, asks for confirmation,
 * checks whether the extracted file already exists, and asks again before replacing it. A
 * ZipServiceException from either service call is shown in an error dialog and the window stays
 * open. Back returns to UnzipQuestionWindow with the same environment flag.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.ZipServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.ZipService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UnzipFileWindow extends JFrame {

    private static final String ZIP_EXTENSION = "zip";
    private static final String DEFAULT_DIRECTORY = "user.dir";

    /**
     * Starts at the working directory, so an output directory is already set even if the user
     * never picks one. It is also the starting folder passed to both choosers.
     */
    private File selectedDirectory = new File(System.getProperty(DEFAULT_DIRECTORY));
    private File selectedZipFile;
    /**
     * This flag is a field that lives across clicks, which is why unzipFileOnAction resets it to
     * false after reporting. Without the reset, one failed check would block every later attempt.
     */
    private boolean inputValidationCondition = false;
    private final boolean isTestServer;

    /**
     * Creates new form {@link UnzipFileWindow}.
     *
     * @param isTestServer if test server
     */
    public UnzipFileWindow(boolean isTestServer) {

        GuiService guiService = new GuiService();
        ZipService zipFileService = new ZipService();
        this.isTestServer = isTestServer;
        setTitle(GuiElement.UNZIP_FILE.getText());

        Box zipChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.ZIP_FILE.getFormattedText(), false);
        guiService.setToolTipHBox.accept(zipChooserHBox, "Choose your zip file that you received from Ralvivia. Example: <YOUR_ZIP>.zip");
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(zipChooserHBox, (ActionEvent e) -> {
            // The chooser is filtered to zip files. The returned file becomes the archive to
            // extract and replaces any earlier pick.
            selectedZipFile = guiService.fileChooserButtonOnAction(ZIP_EXTENSION, selectedDirectory, zipChooserHBox);
        });

        Box dirChooserHBox = guiService.fileDirectoryChooserFunction.apply(GuiElement.OUTPUT_DIRECTORY.getFormattedText(), true);
        guiService.setToolTipHBox.accept(dirChooserHBox, "Choose directory for unzipping. Example: Desktop");
        guiService.fileDirectoryChooserSetOnActionConsumer.accept(dirChooserHBox, (ActionEvent e) -> {
            // The chooser is called with no extension and the directory flag set in its row. Its
            // result becomes both the output directory and the start folder for later choosers. If
            // it ever yields null, unzipFileOnAction reports the output directory as missing.
            selectedDirectory = guiService.fileChooserButtonOnAction(null, selectedDirectory, dirChooserHBox);
        });

        JButton unzipFileButton = guiService.buttonFunction.apply(GuiElement.UNZIP_FILE.getFormattedText(), (ActionEvent e) -> {
            unzipFileOnAction(zipFileService);
        });
        guiService.setToolTipConsumer.accept(unzipFileButton, "When you input all parameters click here to unzip.");

        JButton backButton = guiService.buttonFunction.apply(GuiElement.BACK.getFormattedText(), (ActionEvent e) -> {
            this.dispose();
            new UnzipQuestionWindow(this.isTestServer);
        });
        guiService.setToolTipConsumer.accept(backButton, "Return to last window.");

        JPanel panel = new JPanel();
        panel.add(zipChooserHBox);
        panel.add(dirChooserHBox);
        panel.setLayout(guiService.gridLayoutFunction.apply(panel, false));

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
        secondPanel.add(unzipFileButton, gridBagConstraints);

        gridBagConstraints.gridy = 13;
        secondPanel.add(backButton, gridBagConstraints);

        guiService.setFramePanel.accept(secondPanel, this);
        requestFocusInWindow();
    }

    /**
     * Validates the inputs, confirms them, and extracts the archive. For example, if the user
     * clicks without picking anything, only the zip file is listed as missing, because
     * selectedDirectory already holds the working directory.
     */
    private void unzipFileOnAction(ZipService zipFileService) {
        try {
            String errorMessage = GuiElement.MISSING_PARAMETERS.getText() + "\n";
            if (selectedZipFile == null) {
                inputValidationCondition = true;
                errorMessage += GuiElement.ZIP_FILE.getText() + "\n";
            }
            if (selectedDirectory == null) {
                inputValidationCondition = true;
                errorMessage += GuiElement.OUTPUT_DIRECTORY.getText() + "\n";
            }
            if (inputValidationCondition) {
                inputValidationCondition = false;
                JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                StringBuilder contentTextBuilder = new StringBuilder();
                contentTextBuilder.append("File to unzip is ").append(selectedZipFile.getAbsolutePath()).append("\n");
                contentTextBuilder.append("Location for unzip is ").append(selectedDirectory.getPath()).append("\n");
                // Answering No, or closing the dialog, gives a value other than YES_OPTION, so
                // nothing happens and the selections are kept.
                int result = JOptionPane.showConfirmDialog(null, "Confirm data:\n" + contentTextBuilder.toString(), "Confirm data", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // The existence check gets the same two paths as unzipFile. The replace
                    // question is asked only when the service reports an existing file.
                    if (zipFileService.fileAlreadyExists(selectedZipFile.getAbsolutePath(), selectedDirectory.getPath())) {
                        String contentText = "Destination folder already contains processed file. Do you wish to replace the file?";
                        int confirmReplace = JOptionPane.showConfirmDialog(null, contentText, "Confirm data", JOptionPane.YES_NO_OPTION);
                        if (confirmReplace == JOptionPane.YES_OPTION) {
                            zipFileService.unzipFile(selectedZipFile.getAbsolutePath(), selectedDirectory.getPath());
                        } else {
                            // Nothing was unzipped; the window stays open with the selections kept.
                            return;
                        }
                    } else {
                        zipFileService.unzipFile(selectedZipFile.getAbsolutePath(), selectedDirectory.getPath());
                    }
                    // Reached only after unzipFile returns without throwing, whichever branch ran
                    // it.
                    JOptionPane.showMessageDialog(this, "Zip unzipped", "Info", JOptionPane.INFORMATION_MESSAGE);
                    this.dispose();
                    // The output directory, not the zip path, is handed on, so the next window
                    // works from the extracted contents.
                    new ProcessResponseWindow(isTestServer, selectedDirectory.getPath());
                }
            }
        } catch (ZipServiceException ex) {
            // Errors from fileAlreadyExists or unzipFile land here. The frame is not disposed, so
            // the user can change the selections and try again.
            JOptionPane.showMessageDialog(this, "Error\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
