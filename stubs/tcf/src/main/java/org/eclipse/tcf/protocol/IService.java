/*
 * Stand-in for Eclipse TCF (org.eclipse.tcf.core), which is not on Maven Central: only the members the
 * program's device code calls. IService is the base of every service a peer offers.
 */
package org.eclipse.tcf.protocol;

/**
 * A service offered by a peer, such as the device agent.
 */
public interface IService {

	/**
	 * @return the service name, for example "RunControl"
	 */
	String getName();
}
