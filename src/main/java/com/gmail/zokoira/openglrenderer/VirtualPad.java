/*
 * Keeps one static list of registered buttons; update calls each button's update once, and
 * deleteAll empties the list.
 */
package com.gmail.zokoira.openglrenderer;

import java.util.ArrayList;

public class VirtualPad {

private		static ArrayList<VirtualButton> smButton = new ArrayList<VirtualButton>();

public static void add(VirtualButton pButton) {
	smButton.add(pButton);
}

public static void update() {
	int size = smButton.size();
	for (int i = 0; i < size; i++) {
		smButton.get(i).update();
	}
}

public static void deleteAll() {
	smButton.clear();
}
}
