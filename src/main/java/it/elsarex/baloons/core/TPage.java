/*
 * Pairs a page's name with the method that builds its Group of widgets.
 */
package it.elsarex.baloons.core;

import tripleplay.ui.Group;

/**
 * A page of the TriplePlay interface.
 */
public interface TPage {
	String name();

	Group createInterface();
}
