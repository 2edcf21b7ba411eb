/*
 * Exposes four argument-free calls to the vendors/gamebox module, which show or hide the floater
 * and the gamebox. Each call passes only a function name to the inherited handler and gets no
 * reply.
 */
package com.torbenix.fenvevio.export.services;

import com.torbenix.fenvevio.lua.export.ISDK;

public class Gamebox extends Service {

	public Gamebox(ISDK instance) {
		super(instance);
	}

	public void showFloater() {
		handler.invoke("vendors/gamebox", "show_floater");
	}
	public void hideFloater() {
		handler.invoke("vendors/gamebox", "hide_floater");
	}
	public void showGamebox() {
		handler.invoke("vendors/gamebox", "show_gamebox");
	}
	public void hideGamebox() {
		handler.invoke("vendors/gamebox", "hide_gamebox");
	}

}
