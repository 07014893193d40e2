/*
 * Final class with no members, so it holds no state or behaviour.
 */
package com.zenrelix.periodlite.view;

public final class ViewMarker {
}
