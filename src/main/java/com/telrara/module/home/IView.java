/*
 * Declares a single hook that lets a view release what it holds.
 */
package com.telrara.module.home;

public interface IView {
	public void clear();
}
