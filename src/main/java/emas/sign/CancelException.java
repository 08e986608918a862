package emas.sign;

/**
 * Thrown when the user cancels a dialog.
 */
public class CancelException extends Exception {
}
