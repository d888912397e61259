/*
 * Asks whether the response archive still needs extracting and routes the user accordingly. The
 * choices lead to UnzipFileWindow, straight to ProcessResponseWindow using the working directory,
 * or back to WelcomeWindow. Each button disposes this frame before opening the next one and
 * forwards the environment flag unchanged. A grid bag lays out the window: the question spans two
 * columns at the top, the two choices sit side by side below it, and Back spans both columns at
 * the bottom.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UnzipQuestionWindow extends JFrame {

    /**
     * This is the name of a system property, not a path. It is read when the user says the archive
     * is already unzipped.
     */
    private static final String DEFAULT_DIRECTORY = "user.dir";

    /**
     * Creates new form {@link UnzipQuestionWindow}.
     *
     * @param isTestServer if test server
     */
    public UnzipQuestionWindow(boolean isTestServer) {
        GuiService guiService = new GuiService();
        setTitle("Do you wish to unzip file");

        JLabel questionText = new JLabel("<html><p>When you receive the response email from Freja eID support it will contain a zip file that<br/>"
                + " needs to be unzipped. Do you wish to unzip?<p></html>");

        JButton unzipButton = guiService.buttonFunction.apply(GuiElement.UNZIP_FILE.getText(), (ActionEvent e) -> {
            this.dispose();
            new UnzipFileWindow(isTestServer);
        });
        guiService.setToolTipConsumer.accept(unzipButton, "Choose this option if you want to unzipped a zip.");

        JButton processResponseButton = guiService.buttonFunction.apply(GuiElement.ALREADY_UNZIPPED.getText(), (ActionEvent e) -> {
            this.dispose();
            // Skipping the unzip step means no directory was chosen, so the process working
            // directory is assumed to hold the extracted files.
            new ProcessResponseWindow(isTestServer, System.getProperty(DEFAULT_DIRECTORY));
        });
        guiService.setToolTipConsumer.accept(processResponseButton, "Choose this option if you have already unzipped a zip.");
        
        JButton backButton = guiService.buttonFunction.apply(GuiElement.BACK.getText(), (ActionEvent e) -> {
            this.dispose();
            new WelcomeWindow(isTestServer);
        });
        guiService.setToolTipConsumer.accept(backButton, "Return to main window.");

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // The constraints object is reused, so gridwidth is set again for each row. A leftover
        // value of 2 would make the two choice buttons span both columns.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        panel.add(questionText, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 1;
        panel.add(unzipButton, gridBagConstraints);

        // Only gridx changes here, so this button shares row 3 with the unzip button.
        gridBagConstraints.gridx = 1;
        panel.add(processResponseButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        panel.add(backButton, gridBagConstraints);

        guiService.setFramePanel.accept(panel, this);
        requestFocusInWindow();
    }
}
