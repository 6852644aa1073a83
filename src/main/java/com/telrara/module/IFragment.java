/*
 * Declares one method, a no-argument refresh with no result, for implementers to provide.
 */
package com.telrara.module;

public interface IFragment {
	
	public void refresh();
}
