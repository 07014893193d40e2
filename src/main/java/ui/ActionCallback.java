package ui;

/**
 * The home screen as the receiver of the actions of its cards and dialogs.
 */
public interface ActionCallback {
}
