package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's proxy handed to a custom-code action at uninstall; the
 * project's actions do nothing with it.
 */
public class UninstallerProxy
{
}
