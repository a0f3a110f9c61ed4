package com.selnerix;

/** The type of ActivityPreferenceBase.Res; it has no members. */
public class ResourcesHelper {
}
