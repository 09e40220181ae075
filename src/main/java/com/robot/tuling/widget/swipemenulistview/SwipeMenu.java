/*
 * Declares an empty type with no members.
 */
package com.robot.tuling.widget.swipemenulistview;

public class SwipeMenu {

}
