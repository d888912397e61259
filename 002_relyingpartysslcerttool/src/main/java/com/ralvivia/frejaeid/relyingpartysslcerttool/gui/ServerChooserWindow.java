/*
 * Lets the user choose the test or production environment and passes that choice to WelcomeWindow
 * as a boolean. The two radio buttons share one button group, so only one can be selected, and the
 * test option starts out selected. The single button closes this frame and opens the next one,
 * passing whether the test option is selected at the moment of the click. Later windows take the
 * same flag as a constructor argument.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.gui;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;
import com.ralvivia.frejaeid.relyingpartysslcerttool.services.GuiService;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ServerChooserWindow extends JFrame {

    /**
     * True stands for the test environment. The action passes this value or its negation, so
     * WelcomeWindow receives true only when the test radio button is selected.
     */
    private static final boolean IS_TEST_SERVER = true;

    /**
     * Creates new form {@link ServerChooserWindow}.
     */
    public ServerChooserWindow() {
        GuiService guiService = new GuiService();
        setTitle("Freja eID SSL Certificate Tool");
        //Environment radio buttons
        ButtonGroup buttonGroup = guiService.buttonGroupSupplier.get();
        // The third argument, true, preselects the test option. If the user changes nothing, the
        // session uses the test server.
        JRadioButton testRadioButton = guiService.generateRadioButton(GuiElement.TEST_ENVIRONMENT.getText(), buttonGroup, true);
        JRadioButton productionRadioButton = guiService.generateRadioButton(GuiElement.PRODUCTION_ENVIRONMENT.getText(), buttonGroup, false);

        // The frame is disposed before the next one is built, so only one window of the flow is
        // open at a time. The radio state is read when the button is clicked, not when this frame
        // is built.
        JButton environmentType = guiService.buttonFunction.apply(GuiElement.USE_FOR_SESSION.getText(), (ActionEvent e) -> {
            this.dispose();
            if (testRadioButton.isSelected()) {
                new WelcomeWindow(IS_TEST_SERVER);
            } else {
                new WelcomeWindow(!IS_TEST_SERVER);
            }
        });
        guiService.setToolTipConsumer.accept(environmentType, "This server will be used for testing connection, if you want only to make certificate request or make keystore this isn't important.");

        //Grouping button
        JPanel radioPanel = new JPanel();
        radioPanel.add(testRadioButton);
        radioPanel.add(productionRadioButton);

        JPanel secondPanel = new JPanel();
        secondPanel.add(environmentType);

        //Overall Panel
        JPanel panel = new JPanel();
        panel.setLayout(guiService.gridLayoutFunction.apply(panel, false));
        panel.add(radioPanel);
        panel.add(secondPanel);

        guiService.setFramePanel.accept(panel, this);
        requestFocusInWindow();
    }
}
