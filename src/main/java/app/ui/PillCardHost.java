package app.ui;

/**
 * The activity that hosts the cards. The cards keep a reference to it when their activity is one.
 */
public interface PillCardHost {
}
