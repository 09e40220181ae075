/*
 * One-method callback interface whose create receives a SwipeMenu to set up.
 */
package com.robot.tuling.widget.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
