package app.picker;

/**
 * The favourites grid used as a station picker: FavouritesFragment inflates its child layout and
 * keeps it out of the favourites tab slot when it is of this class.
 */
public class FavoritesPickerFragment extends FavouritesFragment {
}
