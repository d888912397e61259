/*
 * Builds the Swing pieces of the tool's input form and reads values back out of them. Each input
 * row is a horizontal Box with its label at index 0, its field at index 1 and, for chooser rows, a
 * browse button at index 2. The getters, the tooltip setter and the browse-button wiring all look
 * components up by those fixed indices. fileChooserButtonOnAction opens a dialog and writes the
 * chosen path into a row's field. setFramePanel packs, centres and shows the finished window, and
 * loadingDialogFunction supplies a modal progress dialog.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.GuiElement;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class GuiService {

    /**
     * This is a system property key, not a path: System.getProperty turns it into the working
     * directory. That directory is the chooser rows' default text and the fallback dialog
     * location.
     */
    private static final String DEFAULT_DIRECTORY = "user.dir";
    public static final int LABEL_LENGTH = 220;
    public static final int FIELD_WIDTH = 400;
    private static final String LOGO = "resources/logo.png";

    /**
     * Every label, button and field is forced to this height, so all rows line up at 30 pixels.
     */
    private static final int TEXT_FIELD_HEIGHT = 30;

    /**
     * The add order fixes the label at index 0 and the input at index 1, which
     * getTextFieldFunction, getComboBoxFunction and setToolTipHBox depend on.
     */
    public BiFunction<JComponent, JComponent, Box> hBoxTwoComponentFunction = (label, txtInput) -> {
        final Box hBox = Box.createHorizontalBox();
        hBox.add(label);
        hBox.add(txtInput);
        return hBox;
    };

    /**
     * Setting preferred, maximum and minimum sizes together stops the Box layout from stretching
     * or shrinking the component. Buttons are sized with this too, so they match label width.
     */
    private Consumer<JComponent> setSizeLabel = text -> {
        text.setPreferredSize(new Dimension(LABEL_LENGTH, TEXT_FIELD_HEIGHT));
        text.setMaximumSize(new Dimension(LABEL_LENGTH, TEXT_FIELD_HEIGHT));
        text.setMinimumSize(new Dimension(LABEL_LENGTH, TEXT_FIELD_HEIGHT));
    };

    private Consumer<JComponent> setSizeField = text -> {
        text.setPreferredSize(new Dimension(FIELD_WIDTH, TEXT_FIELD_HEIGHT));
        text.setMaximumSize(new Dimension(FIELD_WIDTH, TEXT_FIELD_HEIGHT));
        text.setMinimumSize(new Dimension(FIELD_WIDTH, TEXT_FIELD_HEIGHT));
    };

    public BiFunction<String, ActionListener, JButton> buttonFunction = (str, actionListener) -> {
        final JButton button = new JButton(str);
        setSizeLabel.accept(button);
        button.addActionListener(actionListener);
        return button;
    };

    /**
     * The label is 220 and the field 400, so a text row is 620 pixels wide.
     */
    public Function<String, Box> textFieldFunction = str -> {
        final JTextField textField = new JTextField();
        setSizeField.accept(textField);

        final JLabel labelTextField = new JLabel(str);
        setSizeLabel.accept(labelTextField);

        return hBoxTwoComponentFunction.apply(labelTextField, textField);
    };

    public BiFunction<String[], String, Box> comboBoxFunction = (
            strArr, str) -> {

        // An empty option array makes setSelectedIndex(0) throw. Otherwise the first option is
        // selected, so getComboBoxFunction never returns null until the selection is cleared.
        final JComboBox comboBox = new JComboBox<>(strArr);

        comboBox.setSelectedIndex(0);
        setSizeField.accept(comboBox);

        final JLabel lblCombobox = new JLabel(str);
        setSizeLabel.accept(lblCombobox);

        return hBoxTwoComponentFunction.apply(lblCombobox, comboBox);
    };

    public Function<String, Box> passwordFieldFunction = str -> {
        final JPasswordField passwordField = new JPasswordField();
        setSizeField.accept(passwordField);

        final JLabel labelPasswordField = new JLabel(str);
        setSizeLabel.accept(labelPasswordField);

        return hBoxTwoComponentFunction.apply(labelPasswordField, passwordField);
    };

    public BiFunction<String, Boolean, Box> fileDirectoryChooserFunction = (str, setDefaultDirectory) -> {
        final JLabel outputDirectoryLabel = new JLabel(str);
        setSizeLabel.accept(outputDirectoryLabel);

        final JTextField outputDirectoryTextField = new JTextField();
        setSizeField.accept(outputDirectoryTextField);
        // The field is read-only, so a path can only get here through fileChooserButtonOnAction or
        // the default below.
        outputDirectoryTextField.setEditable(false);

        if (setDefaultDirectory) {
            outputDirectoryTextField.setText(System.getProperty(DEFAULT_DIRECTORY));
        }

        // The button is created with no listener. The caller attaches one afterwards with
        // fileDirectoryChooserSetOnActionConsumer, which finds it at index 2.
        final JButton outputFileBrowseButton = buttonFunction.apply(GuiElement.BROWSE.getText(), null);

        // With the label, field and a label-width button, this row is 220 + 400 + 220 = 840 pixels
        // wide.
        final Box hBox = Box.createHorizontalBox();
        hBox.add(outputDirectoryLabel);
        hBox.add(outputDirectoryTextField);
        hBox.add(outputFileBrowseButton);
        return hBox;
    };

    public BiConsumer<Box, ActionListener> fileDirectoryChooserSetOnActionConsumer = (hBox, action) -> {
        JButton button = (JButton) hBox.getComponent(2);
        button.addActionListener(action);
    };

    /**
     * Only files with the given extension are listed. For example, "p12" gives the filter
     * description "*.p12".
     */
    private BiFunction<String, File, JFileChooser> fileChooserFunction = (fileType, file) -> {
        final String filterDescription = "*." + fileType;
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("File chooser");
        fileChooser.setFileFilter(new FileNameExtensionFilter(filterDescription, fileType));
        fileChooser.setCurrentDirectory(file);
        return fileChooser;
    }; 

    private Function<File, JFileChooser> directoryChooserFunction = file -> {
        final JFileChooser fileChooser = new JFileChooser();

        fileChooser.setCurrentDirectory(file);

        fileChooser.setDialogTitle("Directory chooser");

        // In directory mode the all-files filter is turned off, so only folders can be selected.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        return fileChooser;
    };

    /**
     * Get Content from HBox containing Label and JTextField. Cast JTextField and then
     * return it.
     */
    public Function<Box, JTextField> getTextFieldFunction = hBox -> (JTextField) hBox.getComponent(1);

    /**
     * Get Content from HBox containing Label and JComboBox. Cast JComboBox and then
     * return its selected item.
     */
    public Function<Box, Object> getComboBoxFunction = hBox -> {
        final JComboBox comboBox = (JComboBox) hBox.getComponent(1);
        return comboBox.getSelectedItem();
    };

    public BiFunction<JPanel, Boolean, GridLayout> gridLayoutFunction = (panel, typeHorizontal) -> {
        // The row count is taken when this runs, so components added to the panel later are not
        // counted. A panel of five rows gives a 5×1 grid.
        final int rows = panel.getComponents().length;
        final GridLayout gridLayout = new GridLayout(rows, 1);
        gridLayout.addLayoutComponent("panel", panel);
        return gridLayout;
    };

    public BiConsumer<JPanel, JFrame> setFramePanel = (panel, frame) -> {
        frame.setResizable(false);
        frame.setIconImage(new ImageIcon(LOGO)
                .getImage());

        // Closing the window ends the whole JVM, not just this frame.
        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        // This adds 10 pixels of padding above and below, and 50 on each side.
        panel.setBorder(new EmptyBorder(10, 50, 10, 50));

        frame.add(panel);
        // pack must run before the centring below, because the frame's width and height are only
        // known after it.
        frame.pack();

        // Place frame in center of screen
        Dimension dim = Toolkit.getDefaultToolkit()
                .getScreenSize();
        int w = frame.getSize().width;
        int h = frame.getSize().height;
        // For example, on a 1920×1080 screen an 840×400 frame gets x = 960 − 420 = 540 and y = 540
        // − 200 = 340.
        int x = (dim.width / 2) - w / 2;
        int y = (dim.height / 2) - h / 2;
        frame.setLocation(x, y);

        frame.setVisible(true);
    };

    public Supplier<ButtonGroup> buttonGroupSupplier = ButtonGroup::new;

    public JRadioButton generateRadioButton(String label, ButtonGroup buttonGroup, Boolean selected) {
        final JRadioButton radioButton = new JRadioButton(label);
        // Adding the button to the group makes selection exclusive: selecting one deselects the
        // others in the same group.
        buttonGroup.add(radioButton);
        radioButton.setSelected(selected);
        return radioButton;
    }

    public BiConsumer<JButton, String> setToolTipConsumer = (button, toolTip) -> {
        button.setToolTipText(toolTip);
    };

    public BiConsumer<Box, String> setToolTipHBox = (hBox, toolTip) -> {
        // The tooltip goes only on the label and the input. On a chooser row the browse button at
        // index 2 does not get it.
        final JComponent c = (JComponent) hBox.getComponent(0);
        c.setToolTipText(toolTip);

        final JComponent c1 = (JComponent) hBox.getComponent(1);
        c1.setToolTipText(toolTip);
    };

    public File fileChooserButtonOnAction(String extension, File currentDirectory, Box hBox) {
        final JFileChooser fileChooser;

        // A null extension chooses directory mode. Any other value becomes a single-extension file
        // filter.
        if (extension == null) {
            fileChooser = directoryChooserFunction.apply(currentDirectory);
        } else {
            fileChooser = fileChooserFunction.apply(extension, currentDirectory);
        }

        // A start directory that no longer exists is replaced by the working directory. A null
        // directory is left for JFileChooser to handle.
        if (currentDirectory != null && !currentDirectory.exists()) {
            fileChooser.setCurrentDirectory(new File(System.getProperty(DEFAULT_DIRECTORY)));
        }

        File selectedFile = null;
        // A null parent puts the dialog on the screen rather than over the frame, and the call
        // blocks until the user closes it.
        final int returnVal = fileChooser.showOpenDialog(null);

        // Only an approved choice updates the row's field. Cancelling leaves the field unchanged
        // and returns null.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            final JTextField fileChooserTextField = getTextFieldFunction.apply(hBox);
            fileChooserTextField.setText(selectedFile.getAbsolutePath());
        }
        return selectedFile;
    }

    public BiFunction<String, JFrame, JDialog> loadingDialogFunction = (title, parentFrame) -> {
        JLabel progressLabel = new JLabel(title);

        JDialog loadingDialog = new JDialog(parentFrame);
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(progressLabel);
        loadingDialog.getContentPane()
                .add(panel);
        loadingDialog.setSize(300, 100);
        loadingDialog.setLocationRelativeTo(parentFrame);
        // The user cannot close the dialog from its title bar. The code that shows it must hide or
        // dispose it when the work finishes.
        loadingDialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Because the dialog is modal, showing it blocks the calling thread until it is hidden, so
        // any long-running work must run on another thread.
        loadingDialog.setModal(true);
        return loadingDialog;
    };
}
