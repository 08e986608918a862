/*
 * Asks for one password in a modal dialog owned by another dialog. It records which way the dialog
 * was closed, so the caller can tell OK from Cancel after its blocking show returns.
 */
package emas.sign;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog that asks for a password. getSelectedOption() tells which button closed it: "OK"
 * or "CANCEL", or "CLOSED" when the window was closed.
 */
public class PasswordDialog extends JDialog {

    private JPasswordField passwordField = new JPasswordField(20);
    /**
     * Only the buttons change this value, so closing the window from its frame leaves "CLOSED".
     */
    private String selectedOption = "CLOSED";

    public PasswordDialog(JDialog owner, String message) {
        // The true makes the dialog modal: showing it blocks the caller until close hides it.
        super(owner, message, true);
        JPanel fields = new JPanel(new FlowLayout());
        fields.add(new JLabel(message));
        fields.add(passwordField);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> close("OK"));
        cancelButton.addActionListener(e -> close("CANCEL"));
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the password field presses OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    private void close(String option) {
        selectedOption = option;
        setVisible(false);
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }
}
