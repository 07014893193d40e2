package app.ui;

/**
 * A card whose month pages load the day readings (periods, notes, temperatures) of their month.
 */
public interface ReadingsLoaderCallbacks {
}
