/*
 * Carries launch settings from argument parsing to the splash screen; the constructor fixes every
 * field except the dock icon, which stays null unless setDockIcon is called.
 */
package com.qualario.assists.startup;

/**
 * The launcher's command-line parameters, as read by SplashScreen.getParameters.
 */
public class ParameterContainer {

	private String application;
	private String image;
	private String background;
	private String title;
	private String dockIcon;
	/**
	 * Heap sizes in megabytes, stored unchecked, so zero, negative or min-above-max values pass
	 * through unchanged.
	 */
	private int memMin;
	private int memMax;

	public ParameterContainer(String application, String image, String background, String title, int memMin, int memMax) {
		this.application = application;
		this.image = image;
		this.background = background;
		this.title = title;
		this.memMin = memMin;
		this.memMax = memMax;
	}

	public void setDockIcon(String dockIcon) {
		this.dockIcon = dockIcon;
	}

	public String getApplication() {
		return application;
	}

	public String getImage() {
		return image;
	}

	public String getBackground() {
		return background;
	}

	public String getTitle() {
		return title;
	}

	public String getDockIcon() {
		return dockIcon;
	}

	public int getMemMin() {
		return memMin;
	}

	public int getMemMax() {
		return memMax;
	}
}
