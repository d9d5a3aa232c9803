/*
 * Implements the writeable descriptor on top of an EMF model object. Plain fields go straight to
 * the model, while properties pass through resolveId, which turns a short key into a scoped
 * property id. setProperty stores the string form in the model and keeps the original object in a
 * side map. getProperty returns that object only while the model still holds the matching string;
 * otherwise it parses the model's string with the declared converter.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IPropertyAccess;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper.Property;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.Version;

/**
 * Descriptor backed by an {@link MDescriptor} model. Id, name, label and description live in the
 * model. Properties are stored in the model's property map under their ids (scope '.' key) in
 * string form, and the values given to {@link #setProperty(String, Object)} are kept as they are.
 * A stored string is converted to the type declared for the property (see
 * {@link DescriptorPropertyMapper}) when it is read. List values are handed out as copies.
 */
public abstract class BaseDescriptor implements IWriteableDescriptor, IDescriptorInternal, Cloneable {

	/**
	 * These keys go through resolveId like any caller's key, so they are read in the default
	 * scope.
	 */
	private static final String VERSION = "version"; //$NON-NLS-1$

	private static final String HIDDEN = "hidden"; //$NON-NLS-1$

	private static final String INSTALLATION_PATH = "installationPath"; //$NON-NLS-1$

	/**
	 * Protected so that subclasses can work on the model directly; getProperty copes with such
	 * edits by comparing strings.
	 */
	protected MDescriptor mdesc;

	/**
	 * Values as set, by property id; valid while the model holds their string form.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Passed to the declared properties' converters so that relative URI values resolve against
	 * it; null when unset.
	 */
	private URI baseURI;

	private String providingBundleId;

	private IRegistry<? extends IDescriptor> registry;

	public BaseDescriptor() {
		this(IDEModelFactory.eINSTANCE.createMDescriptor());
	}

	public BaseDescriptor(MDescriptor desc) {
		this.mdesc = desc;
	}

	public MDescriptor getModel() {
		return mdesc;
	}

	/**
	 * @return the scope of property keys given without one; by default the model's property scope
	 */
	protected String getDefaultPropertyScope() {
		return mdesc.getPropertyScope();
	}

	/**
	 * @return the id, or the name if no id is set
	 */
	@Override
	public String getId() {
		String id = mdesc.getId();
		// Falls back to the name, as getName falls back to the id, so a descriptor with only one
		// of the two set reports it for both.
		return id != null ? id : mdesc.getName();
	}

	@Override
	public void setId(String id) {
		mdesc.setId(id);
	}

	/**
	 * @return the name, or the id if no name is set
	 */
	@Override
	public String getName() {
		String name = mdesc.getName();
		return name != null ? name : mdesc.getId();
	}

	@Override
	public void setName(String name) {
		mdesc.setName(name);
	}

	@Override
	public String getLabel() {
		return mdesc.getLabel();
	}

	@Override
	public void setLabel(String label) {
		mdesc.setLabel(label);
	}

	@Override
	public String getDescription() {
		return mdesc.getDescription();
	}

	@Override
	public void setDescription(String description) {
		mdesc.setDescription(description);
	}

	@Override
	public Object getProperty(String key) {
		// Lookup order: the cached object, then the raw string under the resolved id, then the raw
		// string under the key as written, and last the declared default.
		String id = resolveId(key);
		Property prop = DescriptorPropertyMapper.getDeclaredProperty(id);
		Map<String, String> raw = mdesc.getProperties().map();
		String rawValue = raw.get(id);
		Object value = values.get(id);
		// The cache counts only while the model string still equals the cached object's string
		// form. If a list is set and the raw map entry is then changed to another string, that
		// string is parsed instead.
		if (value != null && Objects.equals(rawValue, DescriptorPropertyMapper.toRawString(value))) {
			// Lists are copied so that a caller cannot change the cached value behind the model's
			// back.
			return value instanceof List<?> ? new ArrayList<Object>((List<?>) value) : value;
		}
		// Covers values stored under the key as written rather than under its resolved id.
		if (rawValue == null && !id.equals(key)) {
			rawValue = raw.get(key);
		}
		if (rawValue == null) {
			// An unset undeclared property gives null; an unset declared one gives its default,
			// resolved against baseURI.
			return prop == null ? null : prop.getDefault(baseURI);
		}
		return prop == null ? rawValue : prop.fromString(rawValue, baseURI);
	}

	/**
	 * Stores the value, or removes the property for null. A collection is stored as a list; a string
	 * is converted to the declared type of the property.
	 * 
	 * @throws IllegalArgumentException
	 *             if a string does not convert to the declared type
	 */
	@Override
	public void setProperty(String key, Object value) {
		String id = resolveId(key);
		// Null clears both stores, so a later read falls through to the default.
		if (value == null) {
			values.remove(id);
			mdesc.getProperties().removeKey(id);
			return;
		}
		Property prop = DescriptorPropertyMapper.getDeclaredProperty(id);
		if (value instanceof Collection<?>) {
			// Copied so that later changes to the caller's collection do not reach the cache.
			value = new ArrayList<Object>((Collection<?>) value);
		} else if (value instanceof String && prop != null) {
			// Only declared properties convert strings; a string for an undeclared property is
			// kept as given.
			value = prop.fromString((String) value, baseURI);
		}
		values.put(id, value);
		// Both stores are written together, which is what lets the string comparison in
		// getProperty succeed for this value.
		mdesc.getProperties().put(id, DescriptorPropertyMapper.toRawString(value));
	}

	@Override
	public List<String> gatherListProperty(String key) {
		Object value = getProperty(key);
		List<String> list = new ArrayList<String>();
		if (value instanceof Collection<?>) {
			for (Object entry : (Collection<?>) value) {
				list.add(String.valueOf(entry));
			}
		} else if (value instanceof String) {
			// A single string may hold several entries, split by the mapper's list rule.
			list.addAll(DescriptorPropertyMapper.splitList((String) value));
		} else if (value != null) {
			list.add(value.toString());
		}
		return list;
	}

	/**
	 * The id of a key: the key itself if it is a declared id, otherwise the id of the key (with the
	 * default scope dropped if it has it) declared in the default scope or a scope it includes, else
	 * the key in the default scope.
	 */
	private String resolveId(String key) {
		String scope = getDefaultPropertyScope();
		// A null scope, or a key that is already a declared id, leaves the key unchanged.
		if (scope == null || DescriptorPropertyMapper.getDeclaredProperty(key) != null) {
			return key;
		}
		// Trace with default scope "pkg": the key "pkg.version" drops to "version", which resolves
		// to the id declared from scope "pkg" or, if there is none, becomes "pkg.version" again.
		if (key.startsWith(scope + '.')) {
			key = key.substring(scope.length() + 1);
		}
		Property prop = DescriptorPropertyMapper.resolveProperty(scope, key);
		return prop != null ? prop.getId() : scope + '.' + key;
	}

	@Override
	public IPropertyAccess getPropertyAccess() {
		// A new view on each call; it holds no state and reads the live model every time.
		return new PropertyAccess();
	}

	@Override
	public Version getVersion() {
		Object version = getProperty(VERSION);
		if (version instanceof Version) {
			return (Version) version;
		}
		// Accepts a converted Version or a string, and any other type gives null.
		// Version.parseVersion throws IllegalArgumentException on a malformed string.
		return version instanceof String ? Version.parseVersion((String) version) : null;
	}

	@Override
	public boolean isHidden() {
		Object hidden = getProperty(HIDDEN);
		if (hidden instanceof Boolean) {
			return (Boolean) hidden;
		}
		// A string counts as true only when it reads "true", ignoring case.
		return hidden instanceof String && Boolean.parseBoolean((String) hidden);
	}

	@Override
	public IPath getInstallationPath() {
		Object path = getProperty(INSTALLATION_PATH);
		try {
			// A URI is resolved to a local path, and one that cannot be resolved gives null. A
			// File becomes its absolute path, and a string is taken as a path.
			if (path instanceof URI) {
				return URIUtils.resolveURIToPath((URI) path);
			}
		} catch (IOException e) {
			return null;
		}
		if (path instanceof IPath) {
			return (IPath) path;
		}
		if (path instanceof File) {
			return new Path(((File) path).getAbsolutePath());
		}
		return path instanceof String ? new Path((String) path) : null;
	}

	/**
	 * @return the URI that relative URI properties are resolved against, or null
	 */
	public URI getBaseURI() {
		return baseURI;
	}

	public void setBaseURI(URI baseURI) {
		this.baseURI = baseURI;
	}

	@Override
	public String getProvidingBundleId() {
		return providingBundleId;
	}

	public void setProvidingBundleId(String providingBundleId) {
		this.providingBundleId = providingBundleId;
	}

	@Override
	public IRegistry<? extends IDescriptor> getRegistry() {
		return registry;
	}

	public void setRegistry(IRegistry<? extends IDescriptor> registry) {
		this.registry = registry;
	}

	/**
	 * @return a copy of this descriptor with a copy of its model and properties
	 */
	@Override
	public IDescriptor copy() {
		try {
			// clone copies fields shallowly, so the model and the cache are replaced below, while
			// baseURI, the bundle id and the registry stay shared with the source.
			BaseDescriptor copy = (BaseDescriptor) clone();
			copy.mdesc = EcoreUtil.copy(mdesc);
			copy.values = new HashMap<String, Object>();
			for (Entry<String, Object> ent : values.entrySet()) {
				Object value = ent.getValue();
				// List values are copied so that the two descriptors share no mutable list; other
				// values are shared.
				copy.values.put(ent.getKey(), value instanceof List<?> ? new ArrayList<Object>((List<?>) value) : value);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so clone does not throw here; the catch only
			// satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Orders by id, then by name.
	 */
	@Override
	public int compareTo(IDescriptor other) {
		int result = compare(getId(), other.getId());
		return result != 0 ? result : compare(getName(), other.getName());
	}

	private static int compare(String a, String b) {
		if (a == null || b == null) {
			// Nulls sort before any string, and two nulls compare as equal.
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return a.compareTo(b);
	}

	/**
	 * Descriptors of the same class with the same id and name are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class must match, so instances of different subclasses are never equal, even
		// with the same id and name.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BaseDescriptor other = (BaseDescriptor) obj;
		return Objects.equals(getId(), other.getId()) && Objects.equals(getName(), other.getName());
	}

	@Override
	public int hashCode() {
		// Hashing only the id stays consistent with equals, since equal descriptors share an id.
		return Objects.hashCode(getId());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + '[' + getName() + ']';
	}

	private class PropertyAccess implements IPropertyAccess {

		@Override
		public boolean isValueNonDefault(String key) {
			// Checks only the resolved id, whereas getValueString also looks under the key as
			// written.
			return mdesc.getProperties().containsKey(resolveId(key));
		}

		@Override
		public String getValueString(String key) {
			String id = resolveId(key);
			Map<String, String> raw = mdesc.getProperties().map();
			String value = raw.get(id);
			// Follows getProperty's fallback order but returns strings: the resolved id, the key
			// as written, then the declared default's string, else null.
			if (value == null) {
				value = raw.get(key);
			}
			if (value == null) {
				Property prop = DescriptorPropertyMapper.getDeclaredProperty(id);
				value = prop == null ? null : prop.getDefaultString();
			}
			return value;
		}

		@Override
		public Map<String, String> getRawPropertyMap() {
			// The model's own map view; writes through it bypass the cache, which getProperty
			// detects by comparing strings.
			return mdesc.getProperties().map();
		}

	}

}
