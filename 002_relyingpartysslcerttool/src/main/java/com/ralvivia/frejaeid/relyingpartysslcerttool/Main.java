package com.ralvivia.frejaeid.relyingpartysslcerttool;

import com.ralvivia.frejaeid.relyingpartysslcerttool.gui.ServerChooserWindow;

import javax.swing.SwingUtilities;

/**
 * Starts the tool: the environment chooser opens on the Swing event thread, and every later window
 * opens from there.
 */
public class Main {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(ServerChooserWindow::new);
    }
}
