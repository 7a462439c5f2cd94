package com.galnelix.common;

/**
 * Activity lifecycle steps that the managers pass on to their providers.
 */
public enum ProviderUpdateAction {
    PAUSE,
    RESUME,
    DESTROY
}
