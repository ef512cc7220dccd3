package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's custom-code action base class: the members the
 * project's installer actions override. The host (see {@link ActionRunner}) creates the
 * action, calls install with its proxy and reads back the variables the action set.
 */
public abstract class CustomCodeAction
{
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
