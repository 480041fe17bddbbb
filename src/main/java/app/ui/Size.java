/*
 * Holds a width, a height and a count in package-visible fields.
 */
package app.ui;

public class Size {
   int width;
   int height;
   int count;
}
