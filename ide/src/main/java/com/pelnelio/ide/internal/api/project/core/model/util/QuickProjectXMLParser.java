/*
 * Parses a project file with a SAX handler into a new MDescriptor without building any other
 * model. The root element's attributes go into the descriptor's fields, and each property child's
 * key and value go into its property map. A depth counter, raised on each start tag and lowered on
 * each end tag, tells the root from its direct children. Anything deeper is ignored.
 */
package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads what describes a project from a project file (".slsproj") without loading its model: the
 * "id", "name", "label" and "description" attributes of the root element and its "property"
 * children (attributes "key" and "value"), e.g.
 * 
 * <pre>
 * &lt;project name="blinky" label="Blinky"&gt;
 *   &lt;property key="partCompatibility" value="com.pelnelio.mcu.si32.efm32.efm32gg_g"/&gt;
 *   &lt;property key="kitCompatibility" value="com.pelnelio.kit.si32.efm32.efm32gg.stk3700"/&gt;
 *   &lt;property key="initiallyOpenedResource" value="src/main.c"/&gt;
 * &lt;/project&gt;
 * </pre>
 */
public class QuickProjectXMLParser {

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(QuickProjectXMLParser.class));

	/**
	 * @return a descriptor model with the project file's fields and properties
	 * @throws CoreException
	 *             if the file cannot be read or is not well formed
	 */
	public MDescriptor parseSlsProj(File file) throws CoreException {
		final MDescriptor desc = IDEModelFactory.eINSTANCE.createMDescriptor();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {

				private int depth;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					depth++;
					// A missing attribute leaves its field null, since SAX getValue returns null
					// for it.
					if (depth == 1) {
						desc.setId(attributes.getValue("id")); //$NON-NLS-1$
						desc.setName(attributes.getValue("name")); //$NON-NLS-1$
						desc.setLabel(attributes.getValue("label")); //$NON-NLS-1$
						desc.setDescription(attributes.getValue("description")); //$NON-NLS-1$
					} else if (depth == 2 && "property".equals(qName) && attributes.getValue("key") != null) { //$NON-NLS-1$ //$NON-NLS-2$
						desc.getProperties().put(attributes.getValue("key"), attributes.getValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					depth--;
				}
			});
		} catch (Exception e) {
			// Every failure, whether I/O, parser setup or malformed XML, becomes a CoreException
			// that names the file and keeps the cause.
			throw reporter.newCoreException("Could not read project file " + file, e); //$NON-NLS-1$
		}
		return desc;
	}

}
