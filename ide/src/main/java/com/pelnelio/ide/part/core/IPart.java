package com.pelnelio.ide.part.core;

/**
 * An enabled part: one whose support is installed and in use. The part manager gives out the
 * descriptors of enabled parts as parts.
 */
public interface IPart extends IPartDescriptor {

}
