/*
 * Common contract for items carrying an id, a SearchCategory and show and notify flags.
 */
package com.obvetec.model;

import app.model2.SearchCategory;

public interface Configurable {
	public boolean isNotifying();
	public boolean isShowing();
	public String getId();
	public SearchCategory getType();
	public void setNotify(boolean val);
	public void setShow(boolean val);
}
