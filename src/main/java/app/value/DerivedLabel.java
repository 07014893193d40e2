/*
 * Package-private Label subclass that goes through Label's protected no-argument constructor, so
 * its value stays null.
 */
package app.value;

class DerivedLabel extends Label {
    protected DerivedLabel() {}
}
