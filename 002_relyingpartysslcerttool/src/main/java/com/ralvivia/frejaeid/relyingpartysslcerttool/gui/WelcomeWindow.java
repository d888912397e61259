/*
 * Main menu of the tool, shown after the environment is chosen. Each of its four buttons disposes
 * this frame and opens one next window: request generation, response processing through
 * UnzipQuestionWindow, connection testing, or back to ServerChooserWindow. The environment flag is
 * forwarded to the first three. Going back drops it, because the server chooser asks for it again.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WelcomeWindow extends JFrame {

    /**
     * Creates new form {@link WelcomeWindow}.
     *
     * @param isTestServer if test server
     */
    public WelcomeWindow(boolean isTestServer) {
        // A fresh GuiService is created for each window.
        GuiService guiService = new GuiService();
        setTitle("Freja eID SSL Certificate Tool");

        JButton newCSR = guiService.buttonFunction.apply(GuiElement.GENERATE_KEY_AND_CSR.getText(), (ActionEvent e) -> {
            this.dispose();
            new CsrGenerationWindow(isTestServer);
        });
        guiService.setToolTipConsumer.accept(newCSR, "Window for creating certificate request.");

        JButton unzipFile = guiService.buttonFunction.apply(GuiElement.PROCESS_CERTIFICATION_RESPONSE.getText(), (ActionEvent e) -> {
            this.dispose();
            new UnzipQuestionWindow(isTestServer);
        });
        guiService.setToolTipConsumer.accept(unzipFile, "Window for processing the response, unzipping and generating keystore.");

        JButton testConnection = guiService.buttonFunction.apply(GuiElement.TEST_CONNECTION.getText(), (ActionEvent e) -> {
            this.dispose();
            // Null means no keystore is preselected, so the test window starts with an empty
            // chooser and the user must pick one.
            new TestConnectionWindow(isTestServer, null);
        });
        guiService.setToolTipConsumer.accept(testConnection, "Window for testing the connection to the server using your keystore and root certificate.");

        JButton backButton = guiService.buttonFunction.apply(GuiElement.BACK.getText(), (ActionEvent e) -> {
            this.dispose();
            // No flag is passed. The chooser starts again with the test option selected, whatever
            // was chosen before.
            new ServerChooserWindow();
        });
        guiService.setToolTipConsumer.accept(backButton, "Return to window for choosing server type.");

        JPanel panel = new JPanel();
        panel.add(newCSR);
        panel.add(unzipFile);
        panel.add(testConnection);
        panel.add(backButton);
        // The layout is set after all four buttons are added. They appear in the order they were
        // added.
        panel.setLayout(guiService.gridLayoutFunction.apply(panel, false));

        guiService.setFramePanel.accept(panel, this);
        requestFocusInWindow();
    }
}
