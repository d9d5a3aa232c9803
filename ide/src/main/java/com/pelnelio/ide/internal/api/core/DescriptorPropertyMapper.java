/*
 * Looks up declared properties by key for a scope and converts their string values to typed
 * values. Declarations are read once from the extension registry into a static map that all
 * lookups share. findProperty tries an exact property id first, then a key prefixed with this
 * mapper's group, then the key in the scope and each scope it includes. Property.fromString makes
 * a Boolean, Integer, URI, list, Class or Version by the declared type, and toRawString and
 * splitList convert between lists and their comma-separated form.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * Maps property keys as written in data files to the ids of the properties declared for a
 * property scope. Properties are declared by bundles in the extension point
 * {@value #EXTENSION_POINT_ID}:
 * 
 * <pre>
 * &lt;scope id="my.scope" group="Group" includes="other.scope"&gt;
 *    &lt;property key="icon" type="uri" default="..."/&gt;
 * &lt;/scope&gt;
 * </pre>
 * 
 * A property's id is the scope id and its key joined by a '.'. Types are string (the default),
 * boolean, integer, uri, list (comma separated), class and version. A scope also knows the
 * properties of the scopes it includes.
 */
public class DescriptorPropertyMapper {

	public static final String EXTENSION_POINT_ID = "com.pelnelio.ide.core.properties"; //$NON-NLS-1$

	private static final String LIST_SEPARATOR = ","; //$NON-NLS-1$

	/**
	 * Filled lazily by getScopes under the class lock and keyed by scope id.
	 */
	private static Map<String, Scope> scopes;

	private final String scope;

	private final String group;

	/**
	 * Off by default, so group-prefixed keys match only as exact ids until
	 * setHandleIncludingGroups(true) is called.
	 */
	private boolean handleIncludingGroups;

	/**
	 * @param scope
	 *            the property scope of the keys
	 * @param group
	 *            the group name that may prefix keys, e.g. "Package" in "Package.license"
	 */
	public DescriptorPropertyMapper(String scope, String group) {
		this.scope = scope;
		this.group = group;
	}

	/**
	 * @param handle
	 *            if true, keys prefixed with the group name of the scope or of an included scope
	 *            are found too
	 */
	public void setHandleIncludingGroups(boolean handle) {
		this.handleIncludingGroups = handle;
	}

	/**
	 * @return the declared property for the key, which may also be a full property id, or null if
	 *         none is declared
	 */
	public IProperty findProperty(String key) {
		// An exact id wins: key "other.scope.icon" returns the icon property of other.scope even
		// when this scope does not include it.
		Property prop = getDeclaredProperty(key);
		if (prop != null) {
			return prop;
		}
		// Example: group "Package" and key "Package.license" strip to "license", which is looked
		// up in this scope and its includes.
		if (handleIncludingGroups && group != null && key.startsWith(group + '.')) {
			prop = resolveProperty(scope, key.substring(group.length() + 1));
			if (prop != null) {
				return prop;
			}
		}
		// Each scope in include order may strip its own group prefix, so an included scope with
		// group "Lib" matches "Lib.name" as "name"; other keys are tried unchanged.
		for (Scope s : getScopeWithIncludes(scope)) {
			String k = key;
			if (handleIncludingGroups && s.group != null && key.startsWith(s.group + '.')) {
				k = key.substring(s.group.length() + 1);
			}
			prop = s.properties.get(k);
			if (prop != null) {
				return prop;
			}
		}
		return null;
	}

	/**
	 * @return the property declared with exactly this id, or null
	 */
	static Property getDeclaredProperty(String id) {
		// Splits at the last dot because scope ids contain dots themselves; an id with no dot or
		// only a leading dot cannot name a property.
		int dot = id.lastIndexOf('.');
		if (dot <= 0) {
			return null;
		}
		Scope s = getScopes().get(id.substring(0, dot));
		return s == null ? null : s.properties.get(id.substring(dot + 1));
	}

	/**
	 * @return the property with that key declared in the scope or in a scope it includes, or null
	 */
	static Property resolveProperty(String scopeId, String key) {
		for (Scope s : getScopeWithIncludes(scopeId)) {
			Property prop = s.properties.get(key);
			if (prop != null) {
				return prop;
			}
		}
		return null;
	}

	private static Collection<Scope> getScopeWithIncludes(String scopeId) {
		Set<Scope> result = new LinkedHashSet<Scope>();
		if (scopeId != null) {
			addScope(getScopes(), scopeId, result);
		}
		return result;
	}

	private static void addScope(Map<String, Scope> all, String scopeId, Set<Scope> result) {
		Scope s = all.get(scopeId);
		// add returns false for a scope already collected, which stops recursion on repeated or
		// cyclic includes such as a includes b includes a; unknown include ids are skipped.
		if (s != null && result.add(s)) {
			for (String include : s.includes) {
				addScope(all, include, result);
			}
		}
	}

	private static synchronized Map<String, Scope> getScopes() {
		if (scopes != null) {
			return scopes;
		}
		Map<String, Scope> read = new HashMap<String, Scope>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// Without a registry the empty map is returned but not stored, so a later call reads the
		// registry again.
		if (registry == null) {
			return read;
		}
		for (IConfigurationElement scopeEl : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			String id = scopeEl.getAttribute("id"); //$NON-NLS-1$
			if (id == null) {
				continue;
			}
			// Several elements may share an id; they merge into one Scope, and the group of the
			// first element read is kept.
			Scope s = read.get(id);
			if (s == null) {
				s = new Scope(scopeEl.getAttribute("group")); //$NON-NLS-1$
				read.put(id, s);
			}
			String includes = scopeEl.getAttribute("includes"); //$NON-NLS-1$
			if (includes != null) {
				// Includes are whitespace separated; trimming first avoids an empty leading token,
				// and the isEmpty check covers an all-blank attribute.
				for (String include : includes.trim().split("\\s+")) { //$NON-NLS-1$
					if (!include.isEmpty()) {
						s.includes.add(include);
					}
				}
			}
			for (IConfigurationElement propEl : scopeEl.getChildren("property")) { //$NON-NLS-1$
				String key = propEl.getAttribute("key"); //$NON-NLS-1$
				if (key != null) {
					s.properties.put(key, new Property(id + '.' + key, propEl.getAttribute("type"), //$NON-NLS-1$
							propEl.getAttribute("default"))); //$NON-NLS-1$
				}
			}
		}
		// The map is stored only once complete, and since getScopes is synchronized no caller sees
		// it half read.
		scopes = read;
		return scopes;
	}

	/**
	 * Splits the string form of a list property.
	 */
	static List<String> splitList(String value) {
		List<String> list = new ArrayList<String>();
		// Example: " a, ,b " gives [a, b]; blank entries are dropped, and an empty string gives an
		// empty list.
		for (String entry : value.split(LIST_SEPARATOR)) {
			entry = entry.trim();
			if (!entry.isEmpty()) {
				list.add(entry);
			}
		}
		return list;
	}

	/**
	 * @return the string form stored in a descriptor model for the value
	 */
	static String toRawString(Object value) {
		// Inverse of splitList for collections: [a, b] becomes "a,b", entries written by
		// String.valueOf with no escaping; a null value gives "null".
		if (value instanceof Collection<?>) {
			StringBuilder sb = new StringBuilder();
			for (Object entry : (Collection<?>) value) {
				if (sb.length() > 0) {
					sb.append(LIST_SEPARATOR);
				}
				sb.append(entry);
			}
			return sb.toString();
		}
		if (value instanceof Class<?>) {
			return ((Class<?>) value).getName();
		}
		return String.valueOf(value);
	}

	/**
	 * Finds a class by name in the bundle that provides it.
	 * 
	 * @throws IllegalArgumentException
	 *             with a {@link ClassNotFoundException} cause if no bundle has the class
	 */
	static Class<?> loadClass(String className) {
		// Without OSGi, or when this bundle has no context, the bundle search is skipped and
		// Class.forName is used.
		Bundle self = FrameworkUtil.getBundle(DescriptorPropertyMapper.class);
		BundleContext context = self == null ? null : self.getBundleContext();
		try {
			if (context != null) {
				String entry = className.replace('.', '/') + ".class"; //$NON-NLS-1$
				for (Bundle bundle : context.getBundles()) {
					// getEntry looks only at a bundle's own contents, so the first bundle that
					// holds the class file loads the class.
					if (bundle.getEntry(entry) != null) {
						return bundle.loadClass(className);
					}
				}
			}
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Class not found: " + className, e); //$NON-NLS-1$
		}
	}

	private static class Scope {

		final String group;

		final List<String> includes = new ArrayList<String>();

		final Map<String, Property> properties = new LinkedHashMap<String, Property>();

		Scope(String group) {
			this.group = group;
		}

	}

	/**
	 * A declared property with its type and default.
	 */
	static class Property implements IProperty {

		private final String id;

		private final String type;

		private final String defaultValue;

		Property(String id, String type, String defaultValue) {
			this.id = id;
			// A missing type attribute means string, which fromString returns unchanged.
			this.type = type == null ? "string" : type; //$NON-NLS-1$
			this.defaultValue = defaultValue;
		}

		@Override
		public String getId() {
			return id;
		}

		/**
		 * @return the default as a typed value; an empty list for a list without default
		 */
		Object getDefault(URI baseURI) {
			if (defaultValue == null) {
				// A list with no default gets a new empty list on each call, so callers may change
				// it; every other type gets null.
				return "list".equals(type) ? new ArrayList<String>() : null; //$NON-NLS-1$
			}
			return fromString(defaultValue, baseURI);
		}

		String getDefaultString() {
			return defaultValue;
		}

		/**
		 * Resolves the relative URI against the base; against an archive entry (jar:&lt;archive&gt;!/&lt;entry&gt;,
		 * an opaque URI that {@link URI#resolve(URI)} leaves alone) it resolves against the entry's path.
		 */
		private static URI resolve(URI baseURI, URI uri) {
			String base = baseURI.toString();
			int entry = base.indexOf("!/"); //$NON-NLS-1$
			// Example: base "jar:file:/a.jar!/dir/x.xml" and "icon.png" resolve the entry part
			// "/dir/x.xml" to "/dir/icon.png", giving "jar:file:/a.jar!/dir/icon.png".
			if (baseURI.isOpaque() && entry >= 0) {
				return URI.create(base.substring(0, entry + 1) + URI.create(base.substring(entry + 1)).resolve(uri));
			}
			return baseURI.resolve(uri);
		}

		/**
		 * Converts the string form to the declared type; a relative URI is resolved against the
		 * base URI.
		 * 
		 * @throws IllegalArgumentException
		 *             if the string is not of the declared type
		 */
		Object fromString(String value, URI baseURI) {
			switch (type) {
				case "boolean": //$NON-NLS-1$
					return Boolean.valueOf(value.trim());
				case "integer": //$NON-NLS-1$
					return Integer.valueOf(value.trim());
				case "uri": //$NON-NLS-1$
					URI uri = URI.create(value.trim());
					// Only a relative URI with a base is resolved; an absolute URI, or any URI
					// when baseURI is null, is returned as written.
					return baseURI != null && !uri.isAbsolute() ? resolve(baseURI, uri) : uri;
				case "list": //$NON-NLS-1$
					return splitList(value);
				case "class": //$NON-NLS-1$
					return loadClass(value.trim());
				case "version": //$NON-NLS-1$
					return Version.parseVersion(value.trim());
				default:
					return value;
			}
		}

	}

}
