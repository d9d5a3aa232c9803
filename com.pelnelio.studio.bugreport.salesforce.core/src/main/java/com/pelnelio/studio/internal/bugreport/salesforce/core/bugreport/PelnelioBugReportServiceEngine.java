/*
 * Bug report service that keeps a description, a username and password pair, and the SWT Browser
 * given through setController; execute reports the status produced by the private save step, which
 * is OK.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.browser.Browser;

public class PelnelioBugReportServiceEngine implements IBugReportService {
	
	private String description = "";
	private String username;
	private String password;
	
	private Browser browser;
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setUserAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
		

	@Override
	public void setController(Object controller) {
		// instanceof already rejects null, so any argument that is not a Browser raises
		// IllegalArgumentException; a caller must pass the page's Browser before using the engine.
		if (controller != null && controller instanceof Browser)
			this.browser = (Browser)controller;
		else
			throw new IllegalArgumentException("Acme bug report engine recieve invalid controller");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor) {
		IStatus result = null;
		
		result = new Status(IStatus.ERROR, "com.pelnelio.studio.bugreport.salesforce.ui", "No Bug Report executed. Invalid URL.");
		
		// The error status assigned just above is overwritten here, so execute returns
		// Status.OK_STATUS from executeSaveReportData.
		result = executeSaveReportData(monitor);
		
		return result;
	}
	
	private IStatus executeSaveReportData(IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		
		
		return result;
	}
	
	
}
