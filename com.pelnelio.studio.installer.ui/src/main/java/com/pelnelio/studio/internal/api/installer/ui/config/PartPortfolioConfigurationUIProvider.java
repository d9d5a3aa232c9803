/*
 * Declares an empty deprecated subclass of PartKitConfigurationUIProvider that adds no behaviour.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

@Deprecated
public class PartPortfolioConfigurationUIProvider extends PartKitConfigurationUIProvider
{
}
