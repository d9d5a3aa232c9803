/*
 * Empty deprecated subclass; every behaviour comes from PartKitConfigurationProvider.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

@Deprecated
public class PartPortfolioConfigurationProvider extends PartKitConfigurationProvider {

}
