/*
 * Marker interface with no methods; FavouriteMoveCallback receives its adapter through this type.
 */
package app.ui.favourites;

public interface MovableAdapter {

}
