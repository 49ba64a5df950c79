/*
 * Directions a fling can be classed as; FLICK_NONE means no direction.
 */
package unnamed;

public enum FlickDirection {
  FLICK_NONE,
  FLICK_LEFT,
  FLICK_RIGHT,
  FLICK_UP,
  FLICK_DOWN
}
