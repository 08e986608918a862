/*
 * Drives the Swing dialogs from a second thread. It polls the open windows for a component, then
 * changes or clicks it on the event dispatch thread. Meanwhile the test thread blocks in the
 * applet's open until the modal dialog is disposed. It then calls finish, which joins the helper
 * and rethrows anything the helper threw.
 */
package emas;

import emas.sign.PasswordDialog;
import emas.sign.Websigner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Works the real dialogs from its own thread, as a user does, while the test's thread waits in
 * the applet's open(...).
 */
public class DialogUser {

    public interface Steps {
        void run() throws Exception;
    }

    private final Thread thread;
    /**
     * Set by the helper thread and read by finish on the test thread.
     */
    private volatile Throwable failure;

    /** What the steps print on System.err. */
    public static String errorOutput(Steps steps) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream flushes on each write, and the real stream is put back in finally even when
        // the steps throw.
        System.setErr(new PrintStream(printed, true));
        try {
            steps.run();
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    public DialogUser(Steps steps) {
        thread = new Thread(() -> {
            try {
                steps.run();
            } catch (Throwable t) {
                failure = t;
            }
        });
        thread.start();
    }

    public void finish() throws Throwable {
        // Waits at most 30 seconds, then rethrows any failure the steps recorded.
        thread.join(30000);
        if (failure != null) {
            throw failure;
        }
    }

    /** Loads the PKCS#12 file through the dialog and presses OK on its first certificate. */
    public static void pickFromP12(File file, String password) throws Exception {
        click(Websigner.class, "PKCS#12 file");
        JFileChooser chooser = find(Window.class, JFileChooser.class, c -> true);
        // Selecting and approving run on the event dispatch thread; approval closes the chooser,
        // so loadP12File can go on to ask for the password.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        typePassword(password);
        // Waits until the loaded store's rows are in the table before selecting the first one.
        JTable table = find(Websigner.class, JTable.class, t -> t.getRowCount() > 0);
        SwingUtilities.invokeLater(() -> table.setRowSelectionInterval(0, 0));
        click(Websigner.class, "OK");
    }

    public static void typePassword(String password) throws Exception {
        PasswordDialog dialog = find(PasswordDialog.class, PasswordDialog.class, d -> true);
        JPasswordField field = find(PasswordDialog.class, JPasswordField.class, f -> true);
        SwingUtilities.invokeLater(() -> field.setText(password));
        click(PasswordDialog.class, "OK");
        // Polls for up to 10 seconds (200 times 50 ms) until the dialog hides, so a second
        // typePassword does not find the same dialog again.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    public static void click(Class<? extends Window> windowType, String text) throws Exception {
        JButton button = find(windowType, JButton.class, b -> text.equals(b.getText()));
        // invokeLater returns at once, so this thread is not held while the click opens a modal
        // dialog on the event thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing window of windowType that holds a component of the type that passes test. */
    public static <T extends Component> T find(Class<? extends Window> windowType, Class<T> type, Predicate<T> test)
            throws InterruptedException {
        // Tries 200 rounds of 50 ms, about 10 seconds, before giving up with an AssertionError.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && windowType.isInstance(window)) {
                    T found = search(window, type, test);
                    if (found != null) {
                        return found;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown in a " + windowType.getSimpleName());
    }

    private static <T extends Component> T search(Component component, Class<T> type, Predicate<T> test) {
        // Searches depth-first: the component itself is tested before its children, and the first
        // match wins.
        if (type.isInstance(component) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = search(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
