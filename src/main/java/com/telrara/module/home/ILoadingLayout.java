package com.telrara.module.home;

public interface ILoadingLayout {

	/**
	 * Pull-to-refresh states that the header and footer layouts react to.
	 */
	public enum State {
		/**
		 * Initial state
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh function.
		 */
		RESET,

		/**
		 * When the UI is in a state where the user is moving the Header/Footer
		 * View, but hasn't sufficiently pulled enough to revert back to the
		 * refresh state.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is in a state where the user has pulled the Header/Footer
		 * View far enough to cause a revert to the refresh state when released.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		REFRESHING,

		@Deprecated
		LOADING, 
		
		/**
		 * No more data
		 */
		NO_MORE_DATA;
	}

	/**
	 * Get current state
	 */
	public State getState();

	/**
	 * Set current state
	 */
	public void setState(State state);
	
	/**
	 * When contentView Pull, then invoked
	 * 
	 * @param scale
	 *            1.0f : 100%
	 */
	public void onPull(float scale);

	/**
	 * Height in pixels of the loading content, which the pull logic can use as its threshold.
	 */
	public int getContentSize();

}
