/*
 * A Circle subclass that adds no members of its own.
 */
package app.moments.circle;

import app.circle.model.Circle;

public class CircleStatusItem extends Circle {


}
